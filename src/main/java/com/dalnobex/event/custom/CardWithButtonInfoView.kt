/*
 * A FrameLayout card inflates a fixed layout with a left icon, a right icon, a title, a subtitle,
 * a time badge and a clickable text, and takes its starting texts, icons, tints and text sizes
 * from XML attributes. Construction runs init, which binds the child views, reads the styled
 * attributes and then applies them through the same setters callers use later. The m-prefixed
 * fields hold the last values set, and showRightIcon reapplies the stored right tint from them.
 * Title and subtitle sizes are read at construction but take effect only when setTitleSize or
 * setSubTitleSize is called.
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

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.TextViewClickMovement
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.ViewUtils

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be built
 * from code or inflated from XML.
 */
class CardWithButtonInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var imgIcon: AppCompatImageView
    private lateinit var rightIcon: AppCompatImageView
    private lateinit var textTitle: TextView
    private lateinit var textSubTitle: TextView
    private lateinit var textTime: TextView
    private lateinit var parentLayout: ConstraintLayout

    private var mTime: String? = null
    private var mLeftTintColor: Int = 0
    private var mRightTintColor: Int = 0
    private var mLeftIconDrawable: Drawable? = null
    private var mRightIconDrawable: Drawable? = null
    /**
     * Pixel sizes read from the size attributes, or 0 when the attribute is absent; the size
     * setters treat 0 as keeping the layout's own text size.
     */
    private var titleSize: Int = 0
    private var subTitleSize: Int = 0
    private var mSubTitle: String? = null
    private var mTitle: String? = null
    private lateinit var clickable: TextView;

    init {
        init(context, attrs)
    }

    /**
     * Every setter depends on the lateinit views bound here, so this must run first, as the init
     * block does.
     */
    fun init(context: Context, attrs: AttributeSet?) {
        // With this view as root, the layout is attached as children and the returned view is this
        // card, so each lookup searches the inflated tree.
        val view = inflate(context, R.layout.card_info_button_view, this)
        imgIcon = view.findViewById(R.id.img_icon) as AppCompatImageView
        rightIcon = view.findViewById(R.id.img_right_icon) as AppCompatImageView
        textTitle = view.findViewById(R.id.text1) as TextView
        textSubTitle = view.findViewById(R.id.text2) as TextView
        textTime = view.findViewById(R.id.textView3) as TextView
        parentLayout = view.findViewById(R.id.parent_layout) as ConstraintLayout
        clickable = view.findViewById(R.id.text4) as TextView

        // When attrs is null, the array holds only defaults, so every read below falls back to its
        // default value.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardWithButtonInfoView)

        mLeftTintColor = typedArray.getColor(R.styleable.CardWithButtonInfoView_leftIconTint,
            ContextCompat.getColor(context, R.color.md_grey_700))
        mRightTintColor = typedArray.getColor(R.styleable.CardWithButtonInfoView_rightIconTint,
            ContextCompat.getColor(context, R.color.md_black_30))

         mTitle = typedArray.getString(R.styleable.CardWithButtonInfoView_title)
         mSubTitle = typedArray.getString(R.styleable.CardWithButtonInfoView_subTitle)

        titleSize = typedArray.getDimensionPixelSize(R.styleable.CardWithButtonInfoView_titleSize,
            0)
        subTitleSize = typedArray.getDimensionPixelSize(
            R.styleable.CardWithButtonInfoView_subTitleSize, 0)

        // From Lollipop on, the drawable is resolved directly; older versions load it by id
        // through AppCompatResources, and the -1 default with the id > 0 check leaves the drawable
        // null when the attribute is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLeftIconDrawable = typedArray.getDrawable(R.styleable.CardWithButtonInfoView_leftIcon)
        } else {
            val id =
                typedArray.getResourceId(R.styleable.CardWithButtonInfoView_leftIcon, -1)
            if (id > 0) {
                mLeftIconDrawable = AppCompatResources.getDrawable(context, id)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRightIconDrawable = typedArray.getDrawable(R.styleable.CardWithButtonInfoView_rightIcon)
        } else {
            val id =
                typedArray.getResourceId(R.styleable.CardWithButtonInfoView_rightIcon, -1)
            if (id > 0) {
                mRightIconDrawable = AppCompatResources.getDrawable(context, id)
            }
        }

        // All reads are done by this point; the array must not be used after it is recycled.
        typedArray.recycle()

        setTitle(mTitle)
        setSubTitle(mSubTitle)
        // INVISIBLE rather than GONE keeps the icon's space in the layout when no drawable was
        // given, while hideLeftIcon removes it with GONE.
        imgIcon.visibility = if (mLeftIconDrawable != null) View.VISIBLE else View.INVISIBLE
        imgIcon.setImageDrawable(mLeftIconDrawable)
        rightIcon.visibility = if (mRightIconDrawable != null) View.VISIBLE else View.INVISIBLE
        rightIcon.setImageDrawable(mRightIconDrawable)

        // The tint is set on the ImageView, not on the drawable, so it also colours any image
        // shown later, such as one loaded by loadIconFromUrl.
        setLeftIconColor(mLeftTintColor)
        setRightIconColor(mRightTintColor)
    }

    private fun setLeftIconColor(color: Int) {
        mLeftTintColor = color
        ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(color))
    }

    fun setLeftIconCustomTint(color: Int) {
        mLeftTintColor = color
        ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(color))
    }

    private fun setRightIconColor(color: Int) {
        mRightTintColor = color
        ImageViewCompat.setImageTintList(rightIcon, ColorStateList.valueOf(color))
    }

    fun setRightIconCustomTint(color: Int) {
        mRightTintColor = color
        ImageViewCompat.setImageTintList(rightIcon, ColorStateList.valueOf(color))
    }

    /**
     * The placeholder shows while the image loads, and the existing left tint applies to the
     * result; visibility is left unchanged, so an icon made INVISIBLE during init stays hidden.
     */
    fun loadIconFromUrl(url: String) {
        Glide
            .with(context)
            .asBitmap()
            .load(url)
            .apply(RequestOptions().placeholder(ContextCompat.getDrawable(this.context,
                R.drawable.ic_exhibitor_desc)))
            .into(imgIcon)
    }

    /**
     * Only the left icon is affected.
     */
    fun setIconColor(color: Int) {
        setLeftIconColor(color)
    }

    fun setbackGroundColor(color: Int) {
        parentLayout.setBackgroundColor(color)
    }

    /**
     * A null or empty title uses GONE, so the title row collapses rather than leaving a blank gap.
     */
    fun setTitle(text: String?) {
        mTitle = text
        textTitle.text = text
        textTitle.visibility = if (text == null || text.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * getDimensionPixelSize has already converted the value to pixels, so it is applied in PX
     * units to avoid scaling it a second time.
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
        rightIcon.visibility = GONE
    }
    fun hideLeftIcon() {
        imgIcon.visibility = GONE
    }

    /**
     * Reapplies the stored right tint, so the colour from the attribute or from
     * setRightIconCustomTint comes back.
     */
    fun showRightIcon() {
        rightIcon.visibility = VISIBLE
        ImageViewCompat.setImageTintList(rightIcon, ColorStateList.valueOf(mRightTintColor))
    }
    /**
     * The text is always white whatever colour is passed; the colour instead tints the background
     * through a SRC_ATOP filter, which paints over the drawable's opaque pixels and keeps its
     * shape. The layout must give the time view a background.
     */
    fun setTime(text: String?, color: Int) {
        mTime = text
        textTime.text = text
        textTime.visibility = if (text == null || text.isEmpty()) View.GONE else View.VISIBLE
        textTime.setTextColor(Color.parseColor("#FFFFFF"))
        val buttonDrawable = textTime.background
        buttonDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    fun setSubTitle(subTitle: String?) {
        mSubTitle = subTitle
        textSubTitle.text = subTitle
        textSubTitle.visibility = if (subTitle == null || subTitle.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The HTML is parsed with web links, and a tapped link passes its text and link type name to
     * onLinkClicked when one is given. Visibility is based on the raw string, not on the parsed
     * result.
     */
    fun setSubTitleFromHtml(subTitle: String?, autoLinkColor: Int = Color.parseColor("#2196F3"), onLinkClicked: CardSponsorView.OnLinkClicked? = null) {
        mSubTitle = subTitle
        textSubTitle.text = ViewUtils.fromHtmlWithWebLinks(mSubTitle)
        textSubTitle.setLinkTextColor(ColorUtil.setColorStateList(autoLinkColor))

        val touchListener = TextViewClickMovement(context,
            object : TextViewClickMovement.OnTextViewClicked {
                override fun onLinkClicked(linkText: String?, type: TextViewClickMovement.LinkType) {
                    onLinkClicked?.onClick(linkText, type.name)
                }


                override fun onLongClick(text: String?) {
                    // long clicks are ignored
                }
            })

        textSubTitle.movementMethod = touchListener
        textSubTitle.visibility = if (subTitle == null || subTitle.isEmpty()) View.GONE else View.VISIBLE
    }
    /**
     * The colour is applied even when empty text hides the view.
     */
    fun setClickableText(text: String?, color: Int){
        clickable.text = text
        clickable.visibility = if (text == null || text.isEmpty()) View.GONE else View.VISIBLE
        clickable.setTextColor(color)
    }
    /**
     * Each call replaces the earlier listener on the clickable text, and the view passed to
     * onClick is that text view.
     */
    fun setClickListener(onClick: (view: View) -> Unit){
        clickable.setOnClickListener { onClick(it) }
    }
}
