/*
 * A compound view that inflates a layout holding an icon and a text label, reads styled XML
 * attributes for the icon, its tint, and the title text, size and color, and applies them once at
 * construction. Public setters then let callers replace the icon, retint it from either a color
 * value or a color resource id, and set the label from plain or spannable text. The label is GONE
 * when its text is null or empty, while a missing icon becomes INVISIBLE. init must run before any
 * setter, since it assigns the lateinit views.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableString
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

class CardAgendaTypeView : FrameLayout {

    private var mLeftTintColor: Int = 0
    private var mLeftIconDrawable: Drawable? = null
    private lateinit var imgIcon: AppCompatImageView
    private lateinit var txtAgendaType: TextView
    private var mTitle: String? = null
    private var titleSize: Int = 0
    private var titleColor: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * All three constructors funnel here, so init runs once per instance before any public setter
     * can reach the lateinit views.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {
        val view = View.inflate(context, R.layout.card_agenda_type_view, this)
        imgIcon = view.findViewById(com.dalnobex.derma032019.R.id.img_icon)
        txtAgendaType = view.findViewById(R.id.txt_card_agenda_type)

        // Attributes absent from XML fall back to defaults: both colors to grey 700, and size to
        // 0, which means keep the layout's own size.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardAgendaTypeView)
        mLeftTintColor = typedArray.getColor(R.styleable.CardAgendaTypeView_cat_leftIconColor, ContextCompat.getColor(context, R.color.md_grey_700))
        mTitle = typedArray.getString(R.styleable.CardAgendaTypeView_cat_title)
        titleSize = typedArray.getDimensionPixelSize(R.styleable.CardAgendaTypeView_cat_titleSize, 0)
        titleColor = typedArray.getColor(R.styleable.CardAgendaTypeView_cat_titleColor, ContextCompat.getColor(context, R.color.md_grey_700))

        // On Lollipop and newer the typed array resolves the drawable directly; older releases
        // load it by resource id through AppCompatResources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLeftIconDrawable = typedArray.getDrawable(R.styleable.CardAgendaTypeView_cat_leftIcon)
        } else {
            val drawableId = typedArray.getResourceId(R.styleable.CardAgendaTypeView_cat_leftIcon, -1)
            // A missing attribute returns the default -1, so only positive ids load an icon.
            if (drawableId > 0) {
                mLeftIconDrawable = AppCompatResources.getDrawable(context, drawableId)
            }
        }
        // Recycling must follow every read, because the typed array cannot be used afterwards.
        typedArray.recycle()

        setTitle(mTitle)
        setTitleSize()
        setTitleColor()

        // INVISIBLE rather than GONE keeps the icon's layout space reserved when no drawable is
        // set.
        imgIcon.visibility = if (mLeftIconDrawable == null) View.INVISIBLE else View.VISIBLE
        imgIcon.setImageDrawable(mLeftIconDrawable)

        // The tint is set even without a drawable, so an icon set later through setLeftIcon picks
        // up the same tint list.
        setLeftIconColor(mLeftTintColor)
    }

    private fun setLeftIconColor(mLeftTintColor: Int) {
        this.mLeftTintColor = mLeftTintColor
        ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(mLeftTintColor))
    }

    fun setIconColor(color: Int) {
        setLeftIconColor(color)
    }

    fun setLeftIcon(id: Int) {
        mLeftIconDrawable = AppCompatResources.getDrawable(context, id)
        imgIcon.setImageDrawable(mLeftIconDrawable)
        imgIcon.visibility = if (mLeftIconDrawable == null) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Here color is a color resource id resolved through ContextCompat, whereas
     * applyCustomPrimaryTint below takes an already resolved ARGB value.
     */
    fun applyCustomTint(color: Int) {
        mLeftTintColor = color
        ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(ContextCompat.getColor(context, color)))
    }

    fun applyCustomPrimaryTint(color: Int) {
        mLeftTintColor = color
        ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(color))
    }

    fun setTitle(title: String?) {
        mTitle = title
        txtAgendaType.text = title
        txtAgendaType.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setSpannableText(title: SpannableString?) {
        // The TextView keeps the spans, while mTitle holds only the plain string form.
        mTitle = title.toString()
        txtAgendaType.text = title
        txtAgendaType.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setTitle(title: String?, textColor: Int) {
        mTitle = title
        txtAgendaType.text = title
        txtAgendaType.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A zero textColor leaves the current color. Any other value is treated as a color
        // resource id, and a failed lookup is only logged.
        if (textColor != 0) {
            try {
                txtAgendaType.setTextColor(ContextCompat.getColor(context, textColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setTitleSize() {
        // titleSize comes from getDimensionPixelSize, so COMPLEX_UNIT_PX avoids scaling it twice;
        // for example, 16dp at density 2 arrives as 32 and is set as 32px.
        if (titleSize > 0) {
            txtAgendaType.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
        }
    }

    private fun setTitleColor() {
        // Zero, which is fully transparent black, counts as unset here, so a transparent title
        // color from XML is never applied.
        if (titleColor != 0) {
            try {
                txtAgendaType.setTextColor(titleColor)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
