package com.dalnobex.event.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import com.rd.utils.DensityUtils

object DrawableUtil {

    @JvmStatic
    fun getShapeDrawable(radius: Float, color: Int): Drawable = GradientDrawable().apply {
        cornerRadius = radius
        setColor(color)
    }

    @JvmStatic
    fun getCircleDrawable(color: Int): Drawable = GradientDrawable().apply {
        // In a non-square view the oval is stretched to an ellipse.
        shape = GradientDrawable.OVAL
        setColor(color)
    }

    /** Sets the corner radius of a shape background (0 makes it square). */
    @JvmStatic
    @JvmOverloads
    fun applyRadius(drawable: Drawable?, radius: Float = 0f) {
        (drawable?.mutate() as? GradientDrawable)?.cornerRadius = radius
    }

    /** Clips [view] to a rectangle with corners of [radius] dp. */
    @JvmStatic
    fun applyRadius(view: View, radius: Float) {
        // The radius is cut to whole dp first, so 2.5 gives 2 dp.
        val px = DensityUtils.dpToPx(radius.toInt()).toFloat()
        view.outlineProvider = object : ViewOutlineProvider() {
            // The outline is asked for again as the view changes, so it follows the view's size.
            override fun getOutline(v: View, outline: Outline) = outline.setRoundRect(0, 0, v.width, v.height, px)
        }
        // Without clipping, the outline only shapes the shadow.
        view.clipToOutline = true
    }

    /** Sets (and returns) a rounded filled background in [color]; the view's text turns white. */
    @JvmStatic
    fun setButtonFilledDrawable(view: View, color: Int): Drawable {
        (view as? TextView)?.setTextColor(Color.WHITE)
        // The corners are 4 dp, and the text turns white whatever the color is.
        return getShapeDrawable(DensityUtils.dpToPx(4).toFloat(), color).also { view.background = it }
    }

    /** Sets (and returns) a rounded outline in [color] on a transparent background. */
    @JvmStatic
    fun setButtonStrokeDrawable(view: View, color: Int): Drawable {
        (view as? TextView)?.setTextColor(color)
        return GradientDrawable().apply {
            cornerRadius = DensityUtils.dpToPx(4).toFloat()
            setColor(Color.TRANSPARENT)
            // A 1 dp stroke in the color; the inside stays transparent.
            setStroke(DensityUtils.dpToPx(1), color)
        }.also { view.background = it }
    }

    @JvmStatic
    fun applyDrawableColor(drawable: Drawable?, color: Int): Drawable? = drawable?.let {
        // Use the returned drawable: the tint is set on the wrapper, and mutate() keeps it off
        // other users.
        DrawableCompat.wrap(it.mutate()).apply { DrawableCompat.setTint(this, color) }
    }

    /** Tints the background and the compound drawables of [textView]. */
    @JvmStatic
    fun changeDrawableColor(textView: TextView, color: Int) {
        // SRC_IN paints the color over the background's shape, keeping its alpha.
        textView.background?.mutate()?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        textView.compoundDrawableTintList = ColorStateList.valueOf(color)
    }
}
