/*
 * Inflates an event card layout and binds its icon and text views. It reads tint colors, title,
 * subtitle, text sizes and left/right icons from XML and pushes them through the same public
 * setters callers use later. Each text setter stores the value, shows the text, and collapses the
 * label to GONE when the text is null or empty. The XML text sizes are only stored during
 * construction; they take effect only when a caller invokes setTitleSize or setSubTitleSize. The
 * time label is tinted by a color filter on its background rather than by replacing the
 * background.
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

import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.dalnobex.event.R

/**
 * Card showing event info: optional left/right icons, title, subtitle,
 * a time label and an "add to device calendar" label.
 */
class CardEventInfoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mTitle: String? = null
    private var mTime: String? = null
    private var mSubTitle: String? = null
    /**
     * Defaults come from the XML lookup: md_grey_700 for the left icon and md_black_30 for the
     * right icon.
     */
    private var mLeftTintColor: Int = 0
    private var mRightTintColor: Int = 0
    private var mLeftIconDrawable: Drawable? = null
    private var mRightIconDrawable: Drawable? = null

    /**
     * Pixel sizes, 0 when the attribute is absent. 0 means keep the layout's own text size.
     */
    private var titleSize: Int = 0
    private var subTitleSize: Int = 0

    private lateinit var imgIcon: AppCompatImageView
    private lateinit var rightIcon: AppCompatImageView
    private lateinit var textTitle: TextView
    private lateinit var textSubTitle: TextView
    /**
     * Readable from outside but assignable only inside this class.
     */
    lateinit var txtAddToDeviceCalendar: TextView
        private set
    private lateinit var textTime: TextView

    private lateinit var parentLayout: ConstraintLayout


    init {
        init(context, attrs)
    }


    fun init(context: Context, attrs: AttributeSet?) {
        val inflate = View.inflate(context, R.layout.card_event_info_view, this)

        imgIcon = inflate.findViewById(com.dalnobex.derma032019.R.id.img_icon)
        rightIcon = inflate.findViewById(R.id.img_right_icon)
        textTitle = inflate.findViewById(R.id.text1)
        textSubTitle = inflate.findViewById(R.id.text2)
        textTime = inflate.findViewById(R.id.textView3)
        txtAddToDeviceCalendar = inflate.findViewById(R.id.text4)
        parentLayout = inflate.findViewById(com.dalnobex.derma032019.R.id.parent_layout)

        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CardEventInfoView)
        mLeftTintColor = obtainStyledAttributes.getColor(R.styleable.CardEventInfoView_cei_leftIconColor, ContextCompat.getColor(context, R.color.md_grey_700))
        mRightTintColor = obtainStyledAttributes.getColor(R.styleable.CardEventInfoView_cei_rightIconColor, ContextCompat.getColor(context, R.color.md_black_30))
        mTitle = obtainStyledAttributes.getString(R.styleable.CardEventInfoView_cei_title)
        mSubTitle = obtainStyledAttributes.getString(R.styleable.CardEventInfoView_cei_subTitle)
        // getDimensionPixelSize already converts units to pixels, for example 18sp to its pixel
        // value on the current screen.
        titleSize = obtainStyledAttributes.getDimensionPixelSize(R.styleable.CardEventInfoView_cei_titleSize,0)
        subTitleSize = obtainStyledAttributes.getDimensionPixelSize(R.styleable.CardEventInfoView_cei_subTitleSize,0)

        // On API 21 and above, the TypedArray resolves the drawable directly. Below that, only the
        // resource id is read and loaded through AppCompatResources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLeftIconDrawable = obtainStyledAttributes.getDrawable(R.styleable.CardEventInfoView_cei_leftIcon)
        } else {
            val resId = obtainStyledAttributes.getResourceId(R.styleable.CardEventInfoView_cei_leftIcon, -1)
            // The default -1 and a 0 id both mean no icon, so the drawable stays null.
            if (resId > 0) {
                mLeftIconDrawable = AppCompatResources.getDrawable(context, resId)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRightIconDrawable = obtainStyledAttributes.getDrawable(R.styleable.CardEventInfoView_cei_rightIcon)
        } else {
            val resId = obtainStyledAttributes.getResourceId(R.styleable.CardEventInfoView_cei_rightIcon, -1)
            if (resId > 0) {
                mRightIconDrawable = AppCompatResources.getDrawable(context, resId)
            }
        }

        obtainStyledAttributes.recycle()


        setTitle(mTitle)
        setSubTitle(mSubTitle)
        // INVISIBLE rather than GONE keeps the icon's space in the layout when no drawable is
        // given.
        imgIcon.visibility = if (mLeftIconDrawable == null) View.INVISIBLE else View.VISIBLE

        imgIcon.setImageDrawable(mLeftIconDrawable)
        rightIcon.visibility = if (mRightIconDrawable == null) View.INVISIBLE else View.VISIBLE

        rightIcon.setImageDrawable(mRightIconDrawable)
        // The tint is applied even when no drawable was set. It is kept on the view and used if an
        // image is set later.
        setLeftIconColor(mLeftTintColor)
        setRightIconColor(mRightTintColor)

    }

    /**
     * Private. Outside callers reach it through setIconColor.
     */
    private fun setLeftIconColor(@ColorInt color: Int) {
        mLeftTintColor = color
        ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(color))
    }

     fun setRightIconColor(@ColorInt color: Int) {
        mRightTintColor = color
        ImageViewCompat.setImageTintList(rightIcon, ColorStateList.valueOf(color))
    }

    fun setIconColor(@ColorInt color: Int) {
        setLeftIconColor(color)
    }

    /**
     * Replaces parentLayout's background with a flat color.
     */
    fun setbackGroundColor(@ColorInt color: Int) {
        parentLayout.setBackgroundColor(color)
    }

    fun setTitle(title: String?) {
        mTitle = title
        textTitle.text = title
        // A null or empty title collapses the label so it takes no space.
        textTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Same as setTitle, plus a text color given as a color int.
     */
    fun setTitle(title: String?, color: Int) {
        mTitle = title
        textTitle.text = title
        textTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        textTitle.setTextColor(color)
    }

    /**
     * Unlike the other text setters, this one stores nothing in a field; the text lives only in
     * the view.
     */
    fun setAddToCalendar(title: String?, color: Int) {
        txtAddToDeviceCalendar.text = title
        txtAddToDeviceCalendar.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        txtAddToDeviceCalendar.setTextColor(color)
    }

    /**
     * Applies the size read from XML. Because the value is already in pixels, COMPLEX_UNIT_PX
     * stops it from being scaled again. For example, a stored 48 becomes setTextSize(PX, 48f),
     * while 0 leaves the size unchanged.
     */
    fun setTitleSize(){
        if(titleSize > 0){
            textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleSize.toFloat())
        }
    }

    /**
     * Same rule as setTitleSize, using the subtitle size read from XML.
     */
    fun setSubTitleSize(){
        if(subTitleSize > 0){
            textSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,subTitleSize.toFloat())
        }
    }

    /**
     * GONE, unlike the INVISIBLE used during construction, so the icon also stops taking space.
     */
    fun hideRightIcon(){
        rightIcon.visibility =  View.GONE
    }
    fun hideLeftIcon(){
        imgIcon.visibility =  View.GONE
    }

    /**
     * The text is always white. The color argument only tints the background, and SRC_ATOP draws
     * it only where the background already has pixels, so the background's shape is kept.
     */
    fun setTime(title: String?, color: Int) {
        mTime = title
        textTime.text = title
        textTime.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        textTime.setTextColor(Color.parseColor("#FFFFFF"))
        // Requires the layout to give textTime a background; a null background throws here.
        // Mutates the label's background drawable in place; the filter may reach other views
        // sharing the same drawable state.
        textTime.background.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
        // Leaves the label hidden whatever title was passed. setTimeString is the variant whose
        // visibility follows the title.
        textTime.visibility = View.GONE

    }

    /**
     * Same as setTime, including the need for a non-null background on textTime, but the label
     * stays visible when the title is non-empty.
     */
    fun setTimeString(title: String?, color: Int) {
        mTime = title
        textTime.text = title
        textTime.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        textTime.setTextColor(Color.parseColor("#FFFFFF"))
        textTime.background.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
    }

    /**
     * A null or empty subtitle collapses the label.
     */
    fun setSubTitle(subTitle: String?) {
        mSubTitle = subTitle
        textSubTitle.text = subTitle
        textSubTitle.visibility = if (subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
