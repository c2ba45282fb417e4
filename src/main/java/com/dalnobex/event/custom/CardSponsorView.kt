/*
 * Builds a card-like compound view holding a left icon, a title, a subtitle and a right icon.
 * Values flow one way: XML attributes are read once into the fields, then pushed into the child
 * views through the setters, which also keep the fields in step. Later calls go through the same
 * setters. The child views are only looked up inside init, so every setter depends on init having
 * run first.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.TextViewClickMovement
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.ViewUtils
import com.dalnobex.event.utils.show

class CardSponsorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout (context, attrs, defStyleAttr) {


    /**
     * Assigned in init; touching them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var imgIcon: AppCompatImageView
    private lateinit var rightIcon: AppCompatImageView
    private lateinit var textTitle: TextView
    private lateinit var textSubTitle: TextView

    private var mTitle: String? = null
    private var mSubTitle: String? = null
    private var mLeftIconDrawable: Drawable? = null
    private var mRightIconDrawable: Drawable? = null
    /**
     * Zero means no tint was read yet; init always overwrites it with either the XML value or a
     * color resource.
     */
    private var mLeftTintColor: Int = 0
    private var mRightTintColor: Int = 0
    /**
     * Pixel size from XML, 0 when the attribute is absent.
     */
    private var titleSize: Int = 0
    private var subTitleSize: Int = 0
    private var mSubTitleChar: CharSequence? = null


    /**
     * The property initializers above are declared earlier, so they run before this block and do
     * not overwrite what init assigns.
     */
    init {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {
        // Inflating with this as the root attaches the children straight to this FrameLayout. It
        // must happen before the findViewById lookups below.
        View.inflate(context, R.layout.card_sponsor_view, this)

        imgIcon = findViewById(com.dalnobex.derma032019.R.id.img_icon)
        rightIcon = findViewById(R.id.img_right_icon)
        textTitle = findViewById(R.id.text1)
        textSubTitle = findViewById(R.id.text2)

        // Every read below falls back to its default when the attribute is not set in XML.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardSponsorView)

        mLeftTintColor = typedArray.getColor(
                R.styleable.CardSponsorView_card_sponsor_left_tint_color,
                ContextCompat.getColor(context, R.color.md_grey_700)
        )

        mRightTintColor = typedArray.getColor(
                R.styleable.CardSponsorView_card_sponsor_right_tint_color,
                ContextCompat.getColor(context, R.color.md_black_30)
        )

        mSubTitle = typedArray.getString(
                R.styleable.CardSponsorView_cardSponsorViewSubTitle
        )

        mTitle = typedArray.getString(
                R.styleable.CardSponsorView_cardSponsorViewTitle
        )

        titleSize = typedArray.getDimensionPixelSize(
                R.styleable.CardSponsorView_cardSponsorViewTitleSize,
                0
        )

        subTitleSize = typedArray.getDimensionPixelSize(
                R.styleable.CardSponsorView_cardSponsorViewSubTitleSize,
                0
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLeftIconDrawable = typedArray.getDrawable(
                    R.styleable.CardSponsorView_card_sponsor_left_icon
            )
        } else {
            // With -1 as the default, the resId > 0 check skips the load when the attribute is
            // missing. AppCompatResources is used here to load the drawable on older platforms.
            val resId = typedArray.getResourceId(R.styleable.CardSponsorView_card_sponsor_left_icon, -1)
            if (resId > 0) {
                mLeftIconDrawable = AppCompatResources.getDrawable(context, resId)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRightIconDrawable = typedArray.getDrawable(
                    R.styleable.CardSponsorView_card_sponsor_right_icon
            )
        } else {
            val resId = typedArray.getResourceId(R.styleable.CardSponsorView_card_sponsor_right_icon, -1)
            if (resId > 0) {
                mRightIconDrawable = AppCompatResources.getDrawable(context, resId)
            }
        }

        // Returns the TypedArray to the system. All needed values have already been copied into
        // fields.
        typedArray.recycle()

        setTitle(mTitle)
        setSubTitle(mSubTitle)
        // INVISIBLE rather than GONE keeps the icon's space, so the text stays aligned even when
        // there is no icon.
        imgIcon.visibility = if (mLeftIconDrawable != null) View.VISIBLE else View.INVISIBLE
        imgIcon.setImageDrawable(mLeftIconDrawable)
        rightIcon.setImageDrawable(mRightIconDrawable)

        // Tints are applied even when no drawable is set. ColorStateList.valueOf gives the same
        // color in every state.
        setLeftIconColor(mLeftTintColor)
        setRightIconColor(mRightTintColor)
        setSubTitleSize()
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
     * Only the left tint can be changed at runtime.
     */
    fun setIconColor(color: Int) {
        setLeftIconColor(color)
    }

    /**
     * Null or "" hides the title with GONE, so it takes no space; "Hi" makes it VISIBLE.
     */
    fun setTitle(title: String?) {
        this.mTitle = title
        textTitle.text = title
        textTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setSubTitle(subTitle: String?) {
        this.mSubTitle = subTitle
        textSubTitle.text = subTitle
        textSubTitle.visibility = if (subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * This overload keeps spans and stores into mSubTitleChar, leaving mSubTitle untouched.
     */
    fun setSubTitle(subTitle: CharSequence?) {
        this.mSubTitleChar = subTitle
        textSubTitle.text = subTitle
        textSubTitle.visibility = if (subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    interface OnLinkClicked{
        fun onLinkClicked()
        /**
         * The default body forwards to onLinkClicked, so implementers only have to supply that one
         * method.
         */
        fun onClick(linkText: String?, type: String) = onLinkClicked()
    }

    /**
     * Visibility is decided from the raw subTitle string, not from the converted text.
     */
    fun setSubTitleFromHtml(subTitle: String?, @ColorInt autoLinkColor: Int = Color.parseColor("#2196F3"), onLinkClicked: OnLinkClicked? = null) {
        mSubTitle = subTitle

        textSubTitle.text = ViewUtils.fromHtmlWithWebLinks(subTitle)
        textSubTitle.setLinkTextColor(ColorUtil.setColorStateList(autoLinkColor))
        // Replaces any earlier movement method. Link taps reach onLinkClicked only when a listener
        // was passed; otherwise they are ignored.
        textSubTitle.movementMethod = TextViewClickMovement(context, object : TextViewClickMovement.OnTextViewClicked{
            override fun onLinkClicked() {
                onLinkClicked?.onLinkClicked()
            }
        })
        textSubTitle.visibility = if (subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun setSubTitleSize() {
    }

    private fun setTitleSize() {
    }

    /**
     * Delegates to the show extension on the right icon.
     */
    fun showRightIcon(){
        rightIcon.show()
    }

}
