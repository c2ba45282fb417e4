/*
 * Compound view that inflates a layout with an icon and a title into itself and configures both
 * from cmb_ XML attributes. Construction runs init once. It reads the styled attributes into the
 * fields, recycles the TypedArray, then applies size, color and text to the title and a drawable,
 * visibility and tint to the icon. Afterwards, setTitle and setIconColor change the title and the
 * tint at runtime.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.dalnobex.event.R

class CardMeetingButtonsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mTitle: String? = null
    private var mLeftIconDrawable: Drawable? = null
    private var mLeftTintColor: Int = 0
    /**
     * Title size in pixels from cmb_titleSize; 0 means the attribute was absent and the layout's
     * own size is kept.
     */
    private var titleSize = 0

    /**
     * Title color, defaulting to md_grey_700; a value of 0 leaves the layout's color untouched.
     */
    private var titleColor = 0

    init {
        init(context, attrs)
    }

    private val TAG = CardMeetingButtonsView::class.java.simpleName
    private lateinit var textTitle: TextView
    private lateinit var imgIcon: AppCompatImageView
    fun init(context: Context, attrs: AttributeSet?) {
        val view = View.inflate(context, R.layout.meeting_buttons_view, this)
        // This id is taken from a different package's R class, so the inflated layout must contain
        // a view with that id.
        imgIcon = view.findViewById<View>(com.dalnobex.derma032019.R.id.img_icon) as AppCompatImageView
        textTitle = view.findViewById(R.id.txtMeetingType)
        val array = context.obtainStyledAttributes(attrs, R.styleable.CardMeetingButtonsView)
        mLeftTintColor = array.getColor(R.styleable.CardMeetingButtonsView_cmb_leftIconColor, ContextCompat.getColor(context, R.color.md_grey_700))
        mTitle = array.getString(R.styleable.CardMeetingButtonsView_cmb_title)
        titleColor = array.getColor(R.styleable.CardMeetingButtonsView_cmb_titleColor, ContextCompat.getColor(context, R.color.md_grey_700))
        titleSize = array.getDimensionPixelSize(R.styleable.CardMeetingButtonsView_cmb_titleSize, 0)
        // From Lollipop on, the TypedArray resolves the drawable itself. Below that, the resource
        // id is loaded through AppCompatResources, which can inflate vector drawables. The -1
        // default for a missing attribute yields null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLeftIconDrawable = array.getDrawable(R.styleable.CardMeetingButtonsView_cmb_leftIcon)
        } else {
            val drawableResId = array.getResourceId(R.styleable.CardMeetingButtonsView_cmb_leftIcon, -1)
            mLeftIconDrawable = if (drawableResId > 0) AppCompatResources.getDrawable(context, drawableResId) else null
        }
        // The cached fields are read after this point, never the array again.
        array.recycle()
        setTitleSize()
        setTitleColor();
        setTitle(mTitle)
        // INVISIBLE rather than GONE keeps the icon's space in the layout when no drawable was
        // given.
        imgIcon.visibility = if (mLeftIconDrawable != null) View.VISIBLE else View.INVISIBLE
        imgIcon.setImageDrawable(mLeftIconDrawable)
        setLeftIconColor(mLeftTintColor)
    }

    private fun setLeftIconColor(color: Int) {
        mLeftTintColor = color
        ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(color))
    }

    fun setIconColor(color: Int) {
        setLeftIconColor(color)
    }

    /**
     * A null or empty title hides the text view with GONE; any other string makes it visible
     * again.
     */
    fun setTitle(title: String?) {
        mTitle = title
        textTitle.text = title
        textTitle.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
    }

    private fun setTitleSize() {
        Log.d(TAG, "setTitleSize: " + titleSize);
        // Only positive sizes apply. COMPLEX_UNIT_PX is used because getDimensionPixelSize already
        // converted the value; 16sp at density 2 arrives as 32 and is set as 32px, not scaled
        // again.
        if (titleSize > 0) {
            textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
        }
    }

    private fun setTitleColor() {
        Log.d(TAG, "setTitleColor: " + titleColor + "/2131099839/2131099831/2131099844");


        // Any exception from setTextColor is printed and otherwise ignored, so construction
        // continues.
        if (titleColor != 0) {
            try {
                textTitle.setTextColor(titleColor);
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
