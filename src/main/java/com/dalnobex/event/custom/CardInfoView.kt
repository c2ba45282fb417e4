/*
 * Builds a card-style compound view by inflating a layout into this FrameLayout and filling its
 * title, subtitle, time label and two icons from XML attributes. The constructor runs init, which
 * locates the child views, reads the styled attributes, and then pushes the text, icons and tints
 * into those children. The public setters change the same children afterwards, so they can only be
 * used once init has assigned the lateinit views. Empty text hides its label completely. A missing
 * icon leaves a blank space where the icon would be.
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

class CardInfoView : FrameLayout {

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
     * Both tint values start at 0 and are always overwritten in init, either with the XML value or
     * with a resource-color default.
     */
    private var mRightTintColor: Int = 0
    private var mLeftTintColor: Int = 0

    /**
     * Pixel sizes read from XML, where 0 means the attribute was absent; they are applied only
     * when setTitleSize or setSubTitleSize is called.
     */
    private var titleSize = 0
    private var subTitleSize = 0

    private lateinit var parentLayout: ConstraintLayout

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {

        // With this view passed as root, the layout is attached as a child and the returned view
        // is this FrameLayout, so the lookups below search the inflated children.
        val view = View.inflate(context, R.layout.card_info_view, this)
        imgIcon = view.findViewById(com.dalnobex.derma032019.R.id.img_icon)
        rightIcon = view.findViewById(R.id.img_right_icon)
        textTitle = view.findViewById(R.id.text1)
        textSubTitle = view.findViewById(R.id.text2)
        textTime = view.findViewById(R.id.textView3)

        parentLayout = view.findViewById(com.dalnobex.derma032019.R.id.parent_layout)

        // When attrs is null, such as when the view is built in code, every read below falls back
        // to its default value.
        var typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardInfoView)
        mLeftTintColor = typedArray.getColor(R.styleable.CardInfoView_civ_leftIconColor, ContextCompat.getColor(context, R.color.md_grey_700))
        mRightTintColor = typedArray.getColor(R.styleable.CardInfoView_civ_rightIconColor, ContextCompat.getColor(context, R.color.md_black_30))

        mTitle = typedArray.getString(R.styleable.CardInfoView_civ_title)
        mSubTitle = typedArray.getString(R.styleable.CardInfoView_civ_subTitle)

        // getDimensionPixelSize converts dp or sp to whole pixels; for example, 16sp on a screen
        // with a scaled density of 2 gives 32.
        titleSize = typedArray.getDimensionPixelSize(R.styleable.CardInfoView_civ_titleSize, 0)
        subTitleSize = typedArray.getDimensionPixelSize(R.styleable.CardInfoView_civ_subTitleSize, 0)

        // From API 21 the drawable is read directly. Older versions resolve the resource id and
        // load it through AppCompatResources, which can also inflate vector drawables there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLeftIconDrawable = typedArray.getDrawable(R.styleable.CardInfoView_civ_leftIcon)
        } else {
            val resId = typedArray.getResourceId(R.styleable.CardInfoView_civ_leftIcon, -1)
            // The -1 default (attribute absent) and a 0 id both fail this check, so the drawable
            // stays null.
            if (resId > 0) {
                mLeftIconDrawable = AppCompatResources.getDrawable(context, resId)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRightIconDrawable = typedArray.getDrawable(R.styleable.CardInfoView_civ_rightIcon)
        } else {
           val resId = typedArray.getResourceId(R.styleable.CardInfoView_civ_rightIcon, -1)
            if (resId > 0){
                mRightIconDrawable = AppCompatResources.getDrawable(context, resId)
            }
        }

        // Recycle only after the last attribute read, because the TypedArray must not be used once
        // it is recycled.
        typedArray.recycle()

        setTitle(mTitle)
        setSubTitle(mSubTitle)
        // INVISIBLE keeps the icon's layout space, so the text stays aligned even when no icon is
        // given.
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
        // The tints are applied after the drawables are set, and each setter also stores its color
        // in its field.
        setLeftIconColor(mLeftTintColor)
        setRightIconColor(mRightTintColor)
    }

    private fun setLeftIconColor(color: Int) {
        mLeftTintColor = color
        // ColorStateList.valueOf uses one color for every state, so pressed or disabled states do
        // not change the tint.
        ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(color))
    }

    private fun setRightIconColor(color: Int) {
        mRightTintColor = color
        ImageViewCompat.setImageTintList(rightIcon, ColorStateList.valueOf(color))
    }


    /**
     * Only the left icon can be recolored after construction; the right tint comes from XML alone.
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
        // Both null and "" give GONE, which also collapses the label's space in the layout.
        textTitle.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Takes no argument. When the XML size is 0 or missing, the text keeps whatever size the
     * layout file gives it.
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
        // GONE removes the icon's space, unlike the INVISIBLE that init uses for a missing
        // drawable.
        rightIcon.visibility = View.GONE
    }

    fun hideLeftIcon() {
        imgIcon.visibility = View.GONE
    }

    fun setTime(text: String?, color: Int) {
        mTime = text
        textTime.text = text
        textTime.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE

        // The time text is always white, whatever color is passed; that color tints only the
        // label's background.
        textTime.setTextColor(Color.parseColor("#FFFFFF"))
        // SRC_ATOP paints the color only where the background is opaque, so the background's shape
        // is kept. This mutates the background drawable returned by textTime.background.
        textTime.background.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
    }

    fun setSubTitle(subTitle: String?) {
        mSubTitle = subTitle
        textSubTitle.text = subTitle
        textSubTitle.visibility = if (subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
