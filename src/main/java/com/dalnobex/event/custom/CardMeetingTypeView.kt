/*
 * Compound view that inflates a card layout with a left icon, a title and a right icon, configured
 * from cmt_ XML attributes. init reads the attributes into fields, recycles the TypedArray and
 * sets the title. It then sets each icon's drawable and visibility before passing both colors to
 * the tint setters. Public methods let callers replace the title, retint the left icon, apply the
 * attribute title size after construction, or hide either icon.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.dalnobex.event.R

class CardMeetingTypeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mTitle: String? = null
    private var mLeftIconDrawable: Drawable? = null
    private var mLeftTintColor: Int = 0
    private var mRightIconDrawable: Drawable? = null
    /**
     * Right icon color from cmt_rightIconColor, defaulting to md_black_30.
     */
    private var mRightTintColor: Int = 0
    /**
     * Pixel size from cmt_titleSize, or 0 when absent; init reads it, but it is applied only when
     * setTitleSize is called.
     */
    private var titleSize = 0

    init {
        init(context, attrs)
    }

    private lateinit var textTitle: TextView
    private lateinit var imgIcon: AppCompatImageView
    private lateinit var rightIcon: AppCompatImageView
    fun init(context: Context, attrs: AttributeSet?) {
        val view = View.inflate(context, R.layout.card_meeting_type_view, this)
        // The left icon id comes from another package's R class, so the layout must define a view
        // with that id.
        imgIcon = view.findViewById<View>(com.dalnobex.derma032019.R.id.img_icon) as AppCompatImageView
        rightIcon = view.findViewById<View>(R.id.img_right_icon) as AppCompatImageView
        textTitle = view.findViewById(R.id.txtMeetingType)
        val array = context.obtainStyledAttributes(attrs, R.styleable.CardMeetingTypeView)
        mLeftTintColor = array.getColor(R.styleable.CardMeetingTypeView_cmt_leftIconColor, ContextCompat.getColor(context, R.color.md_grey_700))
        mRightTintColor = array.getColor(R.styleable.CardMeetingTypeView_cmt_rightIconColor, ContextCompat.getColor(context, R.color.md_black_30))
        mTitle = array.getString(R.styleable.CardMeetingTypeView_cmt_title)
        titleSize = array.getDimensionPixelSize(R.styleable.CardMeetingTypeView_cmt_titleSize, 0)

        // On Lollipop and later the drawable is read directly; older versions resolve the resource
        // id through AppCompatResources so vector drawables load. The -1 default for a missing
        // attribute gives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLeftIconDrawable = array.getDrawable(R.styleable.CardMeetingTypeView_cmt_leftIcon)
        } else {
            val drawableResId = array.getResourceId(R.styleable.CardMeetingTypeView_cmt_leftIcon, -1)
            mLeftIconDrawable = if (drawableResId > 0) AppCompatResources.getDrawable(context, drawableResId) else null
        }
        // The right icon uses the same resolution; a missing attribute leaves it null, which makes
        // the icon invisible below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRightIconDrawable = array.getDrawable(R.styleable.CardMeetingTypeView_cmt_rightIcon)
        } else {
            val drawableResId = array.getResourceId(R.styleable.CardMeetingTypeView_cmt_rightIcon, -1)
            mRightIconDrawable = if (drawableResId > 0) AppCompatResources.getDrawable(context, drawableResId) else null
        }
        array.recycle()

        // A null or empty cmt_title hides the text view with GONE.
        setTitle(mTitle)
        imgIcon.visibility = if (mLeftIconDrawable != null) View.VISIBLE else View.INVISIBLE
        imgIcon.setImageDrawable(mLeftIconDrawable)

        // INVISIBLE keeps the icon's space in the layout, whereas hideRightIcon uses GONE and
        // releases it.
        rightIcon.visibility = if (mRightIconDrawable != null) View.VISIBLE else View.INVISIBLE
        rightIcon.setImageDrawable(mRightIconDrawable)

        // Each attribute color is stored in its field through the setter, which also sets a tint
        // list on the matching icon.
        setLeftIconColor(mLeftTintColor)
        setRightIconColor(mRightTintColor)
    }

    /**
     * Records color in mLeftTintColor, then sets imgIcon's tint list.
     */
    private fun setLeftIconColor(color: Int) {
        mLeftTintColor = color
        ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(Color.parseColor("#78787E")))
    }

    private fun setRightIconColor(color: Int) {
        mRightTintColor = color
        ImageViewCompat.setImageTintList(rightIcon, ColorStateList.valueOf(Color.parseColor("#78787E")))
    }

    /**
     * The only public way to change icon color here, and it reaches the left icon only; the right
     * icon has no public setter.
     */
    fun setIconColor(color: Int) {
        setLeftIconColor(color)
    }

    /**
     * Stores the title and shows the text view unless the title is null or empty, in which case it
     * is hidden with GONE.
     */
    fun setTitle(title: String?) {
        mTitle = title
        textTitle.text = title
        textTitle.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
    }

    /**
     * Must run after construction so titleSize has been read, and does nothing unless it is
     * positive. The value is already in pixels, so COMPLEX_UNIT_PX avoids rescaling it.
     */
    fun setTitleSize() {
        if (titleSize > 0) {
            textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
        }
    }

    /**
     * GONE removes the right icon from the layout; no method here makes it visible again.
     */
    fun hideRightIcon() {
        rightIcon.visibility = View.GONE
    }

    /**
     * The left icon is removed the same way, and setIconColor still sets its tint while it is
     * hidden.
     */
    fun hideLeftIcon() {
        imgIcon.visibility = View.GONE
    }
}
