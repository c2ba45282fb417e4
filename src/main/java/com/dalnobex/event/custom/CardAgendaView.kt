/*
 * Shows one agenda entry as a card: a tinted left icon, a title, a subtitle, a colored time badge,
 * an "add to my agenda" text and an optional right icon, all inflated from
 * card_lecture_agenda_view into this FrameLayout. Every constructor ends in init, which reads the
 * CardAgendaView attributes, keeps them in the m* fields and pushes them into the child views
 * through the same setters callers use later. Each text setter hides its view with GONE when given
 * null or empty text. The child views are lateinit and are assigned only in init, so no setter may
 * run before construction finishes.
 */
package com.dalnobex.event.custom

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.dalnobex.event.R
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.ViewUtils
import com.dalnobex.event.utils.getFormattedStringWithReg

class CardAgendaView : FrameLayout {
    private val TAG = CardAgendaView::class.java.simpleName
    private var mTitle: String? = null
    private var mSubTitle: String? = null
    private var mTime: String? = null
    /**
     * Text sizes in pixels from the attributes; 0 means the attribute was absent, and the size
     * from the layout is then left alone.
     */
    private var titleSize = 0
    private var subTitleSize = 0

    private var mLeftIconDrawable: Drawable? = null
    private var mRightIconDrawable: Drawable? = null

    /**
     * Tint colors for the two icons, defaulting to md_grey_700 on the left and md_black_30 on the
     * right when the attributes are missing.
     */
    private var mLeftTintColor: Int = 0
    private var mRightTintColor: Int = 0


    private lateinit var imgIcon: AppCompatImageView
    private lateinit var rightIcon: AppCompatImageView

    private lateinit var textTitle: TextView
    private lateinit var textSubTitle: TextView
    private lateinit var textTime: TextView
    /**
     * Public, unlike the other child views, so callers can reach the agenda text view directly.
     */
    lateinit var txtAddToMyAgenda: AppCompatTextView

    lateinit var constraintLayout: ConstraintLayout

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The shorter constructors reach this one with a null attrs and a defStyleAttr of 0, so init
     * always runs exactly once per construction.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }


    /**
     * The views must be looked up before any setter runs, because the setters write to these
     * lateinit fields. View.inflate attaches the layout to this view, so calling init again would
     * add a second copy of the layout.
     */
    fun init(context: Context, attrs: AttributeSet?) {
        val root = View.inflate(context, R.layout.card_lecture_agenda_view, this)
        imgIcon = root.findViewById(R.id.img_icon)
        rightIcon = root.findViewById(R.id.img_right_icon)

        textTitle = root.findViewById(R.id.text1)
        textSubTitle = root.findViewById(R.id.text2)
        textTime = root.findViewById(R.id.textView3)
        txtAddToMyAgenda = root.findViewById(R.id.txtAddToMyAgenda)
        constraintLayout = root.findViewById(R.id.constraintLayout)

        // With a null attrs the TypedArray still works and every getter returns the default passed
        // to it.
        val typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CardAgendaView)

        mLeftTintColor = typedArray.getColor(R.styleable.CardAgendaView_ca_left_icon_bg_color,
                ContextCompat.getColor(context, R.color.md_grey_700))

        mRightTintColor = typedArray.getColor(R.styleable.CardAgendaView_ca_right_icon_color,
                ContextCompat.getColor(context, R.color.md_black_30))

        mTitle = typedArray.getString(R.styleable.CardAgendaView_ca_title)
        mSubTitle = typedArray.getString(R.styleable.CardAgendaView_ca_sub_title)

        titleSize = typedArray
                .getDimensionPixelSize(R.styleable.CardAgendaView_ca_title_size, 0)
        subTitleSize = typedArray
                .getDimensionPixelSize(R.styleable.CardAgendaView_ca_sub_title_size, 0)


        // From Lollipop on, TypedArray.getDrawable resolves the icon directly. Older versions go
        // through AppCompatResources by resource id, which can also load vector drawables there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLeftIconDrawable = typedArray
                    .getDrawable(R.styleable.CardAgendaView_ca_left_icon)
        } else {
            // The default -1 fails the > 0 check, so an unset attribute leaves the drawable null.
            var leftDrawableId = typedArray.getResourceId(R.styleable.CardAgendaView_ca_left_icon, -1)
            if (leftDrawableId > 0)
                mLeftIconDrawable = AppCompatResources.getDrawable(context, leftDrawableId)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRightIconDrawable = typedArray
                    .getDrawable(R.styleable.CardAgendaView_ca_right_icon)
        } else {
            var rightDrawableId = typedArray.getResourceId(R.styleable.CardAgendaView_ca_right_icon, -1)
            if (rightDrawableId > 0)
                mRightIconDrawable = AppCompatResources.getDrawable(context, rightDrawableId)
        }

        // Must come after the last attribute read, because a recycled TypedArray must not be used
        // again.
        typedArray.recycle()

        setTitle(mTitle)
        setSubTitle(mSubTitle)

        // INVISIBLE rather than GONE, so a missing left icon still keeps its space in the layout.
        imgIcon.visibility = if (mLeftIconDrawable != null) View.VISIBLE else View.INVISIBLE
        imgIcon.setImageDrawable(mLeftIconDrawable)
        setLeftIconColor(mLeftTintColor)
        // The right tint is applied now, but the right drawable is only put on the view when
        // showRightIcon is called.
        setRightIconColor(mRightTintColor)

        setTitleSize()
        setSubTitleSize()

        constraintLayout?.background =
            ContextCompat.getDrawable(context, R.drawable.selectable_background)
        rightIcon?.background = null
    }

    fun setLeftIcon(resId: Int) {
        mLeftIconDrawable = AppCompatResources.getDrawable(context, resId)
        imgIcon.setImageDrawable(mLeftIconDrawable)
        imgIcon.visibility = if (mLeftIconDrawable != null) View.VISIBLE else View.INVISIBLE
    }

    private fun setLeftIconColor(color: Int) {
        mLeftTintColor = color
        ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(color))
    }

    fun setRightIconColor(color: Int) {
        mRightTintColor = color
        ImageViewCompat.setImageTintList(rightIcon, ColorStateList.valueOf(color))
    }

    /**
     * Despite the general name, this colors only the left icon.
     */
    fun setIconColor(color: Int) {
        setLeftIconColor(color)
    }

    fun setTitle(text: String?) {
        mTitle = text
        textTitle.text = mTitle
        // Visibility follows the argument, so both null and "" hide the title.
        textTitle.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setTitle(text: String?, color: Int) {
        mTitle = text
        textTitle.text = mTitle
        textTitle.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        textTitle.setTextColor(color)
    }

    /**
     * The size is applied only when positive, so an absent attribute keeps the layout's size.
     */
    private fun setTitleSize() {
        if (titleSize > 0) {
            textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
        }
    }

    private fun setSubTitleSize() {
        if (subTitleSize > 0) {
            textSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize.toFloat())
        }
    }

    /**
     * This shows the view without giving it a drawable. showRightIcon is the method that also sets
     * the drawable.
     */
    fun makeRightIconVisible() {
        rightIcon.visibility = VISIBLE
    }

    /**
     * The color argument does not color the text, which is always white. It tints the badge
     * background with SRC_ATOP, which keeps the background's shape and alpha but takes the new
     * color. The time view must have a background in the layout, or this call fails.
     */
    @SuppressLint("ResourceAsColor")
    fun setTime(text: String?, color: Int) {
        mTime = text
        textTime.text = mTime
        textTime.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        textTime.setTextColor(Color.parseColor("#FFFFFF"))
        textTime.background.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
    }

    fun setAgendaText(text: String?, color: Int) {
        txtAddToMyAgenda.text = text
        txtAddToMyAgenda.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        txtAddToMyAgenda.setTextColor(color)
    }

    fun setSubTitle(subTitle: String?) {
        mSubTitle = subTitle
        textSubTitle.text = mSubTitle
        textSubTitle.visibility = if (subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * mSubTitle keeps the raw HTML source, while the view shows the rendered result.
     */
    fun setSubTitleHtml(subTitle: String?) {
        mSubTitle = subTitle
        textSubTitle.text = ViewUtils.fromHtml(subTitle)
        textSubTitle.visibility = if (subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * A null title hides the view. Any other title is first formatted with
     * getFormattedStringWithReg and trimmed, while mTitle keeps the untrimmed input. Example: a
     * 75-character formatted title becomes characters 0–59 plus the read_more string. The last 10
     * characters of that result become the link, which calls readMoreClick and is drawn in
     * linkColor.
     */
    fun addReadMore(title: String?, linkColor: Int, readMoreClick: ReadMoreClick) {
        mTitle = title
        if (title == null) {
            textTitle.visibility = GONE
        } else {
            val charSequence = title.getFormattedStringWithReg().trim()
            textTitle.visibility = VISIBLE
            // Long titles are cut at 60 characters and end with a clickable "read more" link
            if (charSequence.length > 60) {
                val text = charSequence.substring(0, 60) + context.getString(R.string.read_more)
                val spans = SpannableString(text)
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        readMoreClick.readMoreClicked()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = linkColor
                    }
                }
                // The span range is counted from the end of the combined text, so it covers
                // exactly the last 10 characters whatever the length of read_more.
                spans.setSpan(clickableSpan, spans.length - 10, spans.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                textTitle.text = spans
                // A ClickableSpan only receives taps when the TextView has LinkMovementMethod set.
                textTitle.movementMethod = LinkMovementMethod.getInstance()
            } else {
                // Titles of 60 characters or fewer are shown whole. A movement method set by an
                // earlier long title stays on the view.
                textTitle.text = charSequence
            }
        }
    }

    /**
     * Works like addReadMore, but HTML is rendered only on the short path. A long title is cut and
     * spanned from its raw characters.
     */
    fun addReadMoreAsHtml(title: String?, linkColor: Int, readMoreClick: ReadMoreClick) {
        mTitle = title
        if (title == null) {
            textTitle.visibility = GONE
        } else {
            val charSequence = title.getFormattedStringWithReg().trim()
            textTitle.visibility = VISIBLE
            if (charSequence.length > 60) {
                val text = charSequence.substring(0, 60) + context.getString(R.string.read_more)
                val spans = SpannableString(text)
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        readMoreClick.readMoreClicked()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = linkColor
                    }
                }
                spans.setSpan(clickableSpan, spans.length - 10,
                        spans.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                textTitle.text = spans
                textTitle.movementMethod = LinkMovementMethod.getInstance()
            } else {
                textTitle.text = ViewUtils.fromHtml(charSequence)
            }
        }

    }


    /**
     * This acts on whatever background is set at the time of the call. If applyParentBackground is
     * also used, it must run first, or its new drawable replaces the one changed here.
     */
    fun removeCardRadius() {
        DrawableUtil.applyRadius(constraintLayout.background)
    }

    /**
     * The default restores the same selectable background that init sets.
     */
    fun applyParentBackground(res: Int = R.drawable.selectable_background) {
        constraintLayout.background = ContextCompat.getDrawable(context,res)
    }

    /**
     * The right drawable comes only from the ca_right_icon attribute, and no setter changes it.
     * Without that attribute the icon stays INVISIBLE.
     */
    fun showRightIcon() {
        rightIcon.visibility = if (mRightIconDrawable != null) VISIBLE else INVISIBLE
        rightIcon.setImageDrawable(mRightIconDrawable)
    }

    fun hideRightIcon() {
        rightIcon.visibility = INVISIBLE
    }

    /**
     * Callback from the read-more link that both addReadMore methods create.
     */
    interface ReadMoreClick {
        fun readMoreClicked()
    }
}
