/*
 * Shows a detail card by inflating a card_info_view_detail layout into this FrameLayout and
 * setting its title, subtitle, time label and two icons from civd-prefixed XML attributes. The
 * constructor calls init, which finds the child views, reads and recycles the styled attributes,
 * and then applies text, icons and tints. All public setters work on the children that init
 * assigns, so they must not be called before construction finishes. The right icon can be hidden
 * and shown again at runtime.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.dalnobex.event.R

class CardInfoViewDetail : FrameLayout {

    private lateinit var imgIcon: AppCompatImageView
    private lateinit var rightIcon: AppCompatImageView
    private lateinit var textTitle: TextView
    private lateinit var textSubTitle: TextView
    private lateinit var textTime: TextView

    private var mTitle: String? = null
    private var mTime: String? = null
    private var mSubTitle: String? = null

    private var mRightIconDrawable: Drawable? = null
    private var mLeftIconDrawable: Drawable? = null

    /**
     * Overwritten in init by the XML color, or by a grey or translucent-black resource color when
     * the attribute is missing.
     */
    private var mRightTintColor: Int = 0
    private var mLeftTintColor: Int = 0

    /**
     * Zero means no size was given in XML. Otherwise this holds the dimension already converted to
     * pixels.
     */
    private var titleSize = 0
    private var subTitleSize = 0

    private lateinit var parentLayout: ConstraintLayout

    /**
     * Generates the overloads needed both for creation in code and for inflation from XML, where
     * only the context and attributes are supplied.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {

        // Attaching to this view makes the inflated layout a child of it, and the call returns
        // this view itself.
        val view = View.inflate(context, R.layout.card_info_view_detail, this)
        imgIcon = view.findViewById(com.dalnobex.derma032019.R.id.img_icon)
        rightIcon = view.findViewById(R.id.img_right_icon)
        textTitle = view.findViewById(R.id.text1)
        textSubTitle = view.findViewById(R.id.text2)
        textTime = view.findViewById(R.id.textView3)

        parentLayout = view.findViewById(com.dalnobex.derma032019.R.id.parent_layout)

        // Attribute lookups use the CardInfoViewDetail styleable, so XML has to use the
        // civd-prefixed names for them to take effect.
        var typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardInfoViewDetail)
        mLeftTintColor = typedArray.getColor(R.styleable.CardInfoViewDetail_civd_leftIconColor, ContextCompat.getColor(context, R.color.md_grey_700))
        mRightTintColor = typedArray.getColor(R.styleable.CardInfoViewDetail_civd_rightIconColor, ContextCompat.getColor(context, R.color.md_black_30))

        mTitle = typedArray.getString(R.styleable.CardInfoViewDetail_civd_title)
        mSubTitle = typedArray.getString(R.styleable.CardInfoViewDetail_civd_subTitle)

        // For example, 14dp at density 3 yields 42 pixels. An absent attribute yields 0, which the
        // size setters treat as "leave unchanged".
        titleSize = typedArray.getDimensionPixelSize(R.styleable.CardInfoViewDetail_civd_titleSize, 0)
        subTitleSize = typedArray.getDimensionPixelSize(R.styleable.CardInfoViewDetail_civd_subTitleSize, 0)

        // Below API 21 the drawable goes through AppCompatResources by resource id, which lets
        // vector drawables load on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLeftIconDrawable = typedArray.getDrawable(R.styleable.CardInfoViewDetail_civd_leftIcon)
        } else {
            val resId = typedArray.getResourceId(R.styleable.CardInfoViewDetail_civd_leftIcon, -1)
            if (resId > 0) {
                mLeftIconDrawable = AppCompatResources.getDrawable(context, resId)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRightIconDrawable = typedArray.getDrawable(R.styleable.CardInfoViewDetail_civd_rightIcon)
        } else {
           val resId = typedArray.getResourceId(R.styleable.CardInfoViewDetail_civd_rightIcon, -1)
            // Skips loading when the attribute is missing (-1) or has a 0 id, leaving
            // mRightIconDrawable null.
            if (resId > 0){
                mRightIconDrawable = AppCompatResources.getDrawable(context, resId)
            }
        }

        // All reads above must happen before this call, because a recycled TypedArray can no
        // longer be read.
        typedArray.recycle()

        setTitle(mTitle)
        setSubTitle(mSubTitle)
        // A null drawable makes the icon INVISIBLE rather than GONE, so the neighbouring views do
        // not shift.
        imgIcon.visibility = if (mLeftIconDrawable != null) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        imgIcon.setImageDrawable(mLeftIconDrawable)
        rightIcon.visibility = if (mRightIconDrawable != null) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        rightIcon.setImageDrawable(mRightIconDrawable)
        // Runs last, so the tint applies to whatever drawable was just set, including none.
        setLeftIconColor(mLeftTintColor)
        setRightIconColor(mRightTintColor)
    }

    private fun setLeftIconColor(color: Int) {
        mLeftTintColor = color
        ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(color))
    }

    private fun setRightIconColor(color: Int) {
        mRightTintColor = color
        ImageViewCompat.setImageTintList(rightIcon, ColorStateList.valueOf(color))
    }


    /**
     * Changes only the left icon's tint; there is no public setter for the right tint.
     */
    fun setIconColor(color: Int) {
        setLeftIconColor(color)
    }

    fun setbackGroundColor(color: Int){
        parentLayout.setBackgroundColor(color)
    }

    fun setTitle(text: String?) {
        mTitle = text
        textTitle.text = text
        // A null or empty title collapses the label with GONE.
        textTitle.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Applies the XML size in raw pixels; with size 0 or less nothing happens, and the layout's
     * size stays.
     */
    fun setTitleSize() {
        if (titleSize > 0) {
            textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
        }
    }

    fun setSubTitleSize() {
        if (subTitleSize > 0) {
            textSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize.toFloat())
        }
    }

    fun hideRightIcon() {
        rightIcon.visibility = View.GONE
    }

    /**
     * Makes the icon visible even if no drawable was set, in which case it shows nothing but takes
     * up its space.
     */
    fun showRightICon(){
        rightIcon.visibility = View.VISIBLE
    }

    fun hideLeftIcon() {
        imgIcon.visibility = View.GONE
    }

    fun setTime(text: String?, color: Int) {
        mTime = text
        textTime.text = text
        textTime.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE

        // The text color is fixed to white. The color argument instead filters the background with
        // SRC_ATOP, which keeps the background's alpha and replaces its colors.
        textTime.setTextColor(Color.parseColor("#FFFFFF"))
        textTime.background.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
    }

    fun setSubTitle(subTitle: String?) {
        mSubTitle = subTitle
        textSubTitle.text = subTitle
        textSubTitle.visibility = if (subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
