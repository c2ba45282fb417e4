// Stand-in for VectorChildFinder's VectorDrawableCompat (not served by any registry): draws the
// <path> elements of a vector drawable resource (groups are flattened, their transforms ignored)
// with fill colours that can be changed one path at a time.
package com.devs.vectorchildfinder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.PathParser
import org.xmlpull.v1.XmlPullParser
import kotlin.math.roundToInt

class VectorDrawableCompat private constructor() : Drawable() {

    class VFullPath(val name: String?, internal val path: Path, color: Int, private val owner: Drawable?) {
        var fillColor: Int = color
            set(value) {
                field = value
                owner?.invalidateSelf()
            }
    }

    internal val paths = mutableListOf<VFullPath>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var viewportWidth = 24f
    private var viewportHeight = 24f
    private var intrinsicW = -1
    private var intrinsicH = -1

    override fun getIntrinsicWidth() = intrinsicW
    override fun getIntrinsicHeight() = intrinsicH

    /**
     * Only fills are painted: stroke attributes and fillAlpha are never read, whereas the library
     * also strokes paths and applies fill alpha.
     */
    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight)
        for (p in paths) {
            paint.color = p.fillColor
            canvas.drawPath(p.path, paint)
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    companion object {
        private const val ANDROID = "http://schemas.android.com/apk/res/android"

        fun create(context: Context, resId: Int): VectorDrawableCompat {
            val d = VectorDrawableCompat()
            val density = context.resources.displayMetrics.density
            fun dp(v: String?) = v?.takeWhile { it.isDigit() || it == '.' }?.toFloatOrNull()?.let { (it * density).roundToInt() } ?: -1
            fun color(v: String?): Int = when {
                v == null -> Color.TRANSPARENT
                v.startsWith("@") -> ContextCompat.getColor(context, v.substring(1).toInt())
                else -> Color.parseColor(v)
            }
            val parser = context.resources.getXml(resId)
            parser.use {
                while (it.next() != XmlPullParser.END_DOCUMENT) {
                    if (it.eventType != XmlPullParser.START_TAG) continue
                    when (it.name) {
                        "vector" -> {
                            // Any unit counts as dp here, so "24px" gives 24 × density pixels. A
                            // missing width gives -1, and "0dp" gives 0. The library converts each
                            // unit and rejects a width or viewport that is not above zero.
                            d.intrinsicW = dp(it.getAttributeValue(ANDROID, "width"))
                            d.intrinsicH = dp(it.getAttributeValue(ANDROID, "height"))
                            it.getAttributeValue(ANDROID, "viewportWidth")?.toFloatOrNull()?.let { w -> d.viewportWidth = w }
                            it.getAttributeValue(ANDROID, "viewportHeight")?.toFloatOrNull()?.let { h -> d.viewportHeight = h }
                        }
                        "path" -> d.paths += VFullPath(
                            it.getAttributeValue(ANDROID, "name"),
                            PathParser.createPathFromPathData(it.getAttributeValue(ANDROID, "pathData")),
                            color(it.getAttributeValue(ANDROID, "fillColor")), d
                        )
                    }
                }
            }
            return d
        }
    }
}
