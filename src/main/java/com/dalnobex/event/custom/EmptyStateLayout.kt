/*
 * Shows an empty-state panel with an icon on a colored background, a title, a subtitle and an
 * optional button, all inflated from layout_empty_state into this RelativeLayout. Construction
 * reads the esl_ attributes once, then sets the title and icon; the button stays as inflated until
 * setOnButtonClick is called. setTitle keeps the title so that resetMessage can bring it back
 * after showException has replaced the text.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.devs.vectorchildfinder.VectorChildFinder
import com.devs.vectorchildfinder.VectorDrawableCompat
import com.dalnobex.event.R
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.hide

class EmptyStateLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    private var textTitle: TextView? = null
    private var textSubTitle: TextView? = null
    private var mTitle: String? = null
    private var scale: Float = 0f
    private var mSubTitle: String? = null
    private var circleColor = Color.WHITE
    private var iconColor = Color.BLACK
    private var mImgSrc: Drawable? = null
    private lateinit var imgIcon: AppCompatImageView
    private lateinit var btnClick: AppCompatButton

    init {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // With this view as root, inflate attaches the layout's children here and returns this
        // layout, so the lookups below search its own children.
        val v = View.inflate(context, R.layout.layout_empty_state, this)
        imgIcon = v.findViewById(R.id.img_icon) as AppCompatImageView
        textTitle = v.findViewById(R.id.text_title) as TextView?
        textSubTitle = v.findViewById(R.id.text_sub_title) as TextView?
        btnClick = v.findViewById(R.id.btn_click) as AppCompatButton

        gravity = Gravity.CENTER

        // The typed array is recycled at the end of this method, so every attribute must be read
        // before that call.
        val a = context.obtainStyledAttributes(attrs, R.styleable.EmptyStateLayout, defStyleAttr, 0)

        mTitle = a.getString(R.styleable.EmptyStateLayout_esl_title)
        mSubTitle = a.getString(R.styleable.EmptyStateLayout_esl_subTitle)

        // From API 21 the drawable is read directly; below that the resource id is resolved
        // through AppCompatResources so vector icons still load. An id of 0, or the missing
        // default of -1, leaves mImgSrc null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mImgSrc = a.getDrawable(R.styleable.EmptyStateLayout_esl_iconSrc)
        } else
        {
            val resouceId = a.getResourceId(R.styleable.EmptyStateLayout_esl_iconSrc, -1)
            if (resouceId > 0)
                mImgSrc = AppCompatResources.getDrawable(context, resouceId)
        }
        circleColor = a.getColor(R.styleable.EmptyStateLayout_esl_circleColor, ContextCompat.getColor(context,R.color.md_grey_300))
        iconColor = a.getColor(R.styleable.EmptyStateLayout_esl_iconColor, ContextCompat.getColor(context,R.color.md_grey_500))
        scale = a.getFloat(R.styleable.EmptyStateLayout_esl_scale, 0.4f)

        setTitle(mTitle)

        // INVISIBLE rather than GONE keeps the icon's space in the layout when no icon is given.
        imgIcon.visibility = if (mImgSrc == null) View.INVISIBLE else View.VISIBLE
        imgIcon.setImageDrawable(mImgSrc)
        imgIcon.background = DrawableUtil.getCircleDrawable(circleColor)

        a.recycle()
    }

    fun setOnButtonClick(listener: View.OnClickListener?){
        // A null listener hides the button (GONE) and also clears any earlier click listener.
        btnClick.visibility = if(listener == null) View.GONE else View.VISIBLE
        btnClick.setOnClickListener(listener)
    }

    /**
     * Null or empty text hides the title view; the text is also kept in mTitle for resetMessage.
     */
    fun setTitle(text: String?) {
        this.mTitle = text
        this.textTitle?.text = text
        this.textTitle?.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun resetMessage(){
        setTitle(mTitle)
    }

    fun applyTint(color: Int){
        // SRC_IN replaces the icon's colors with the given color but keeps its alpha, so only its
        // shape shows.
        imgIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }


    /**
     * Changes only the visible text and not mTitle, so a later resetMessage restores the title
     * shown before.
     */
    fun showException(text: String?) {
        this.textTitle?.text = text
        this.textTitle?.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setSubTitle(subTitle: String?){
        mSubTitle = subTitle
        textSubTitle?.text = subTitle
        // Unlike setTitle, this makes the subtitle view visible even for null or empty text.
        textSubTitle?.visibility = View.VISIBLE
    }

    fun setPrimaryColor(primaryColor: Int) {
        // From API 21 the button's existing background is tinted; below that, the background is
        // replaced by a flat color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ViewCompat.setBackgroundTintList(btnClick, ColorStateList.valueOf(primaryColor))
        else
            btnClick.setBackgroundColor(primaryColor)
    }

    fun fillVectorColor(drawable: Int, color: Int, pathName: String = "vector_icon") {
        try {
            // Any exception while building the finder or looking up the path is caught and printed
            // rather than thrown. A path name that is not found yields null and is skipped.
            val vectorChildFinder = VectorChildFinder(context, drawable, imgIcon)

            val path1: VectorDrawableCompat.VFullPath? = vectorChildFinder.findPathByName(pathName)
            path1?.fillColor = color
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun fillVectorColors(drawable: Int, color: Int, pathNames: Array<String> = arrayOf("path1", "path2")) {
        // Unlike fillVectorColor, exceptions here reach the caller. Every name in pathNames gets
        // the same fill color, and names that are not found are skipped.
        val vectorChildFinder = VectorChildFinder(context, drawable, imgIcon)
        for (pathName in pathNames) {
            val path: VectorDrawableCompat.VFullPath? = vectorChildFinder.findPathByName(pathName)
            path?.fillColor = color
        }
    }

    fun fillVectorColorsThree(drawable: Int, color: Int,
            pathNames: Array<String> = arrayOf("path1", "path2", "path3")) {
        val vectorChildFinder = VectorChildFinder(context, drawable, imgIcon)
        for (pathName in pathNames) {
            val path: VectorDrawableCompat.VFullPath? = vectorChildFinder.findPathByName(pathName)
            path?.fillColor = color
        }
    }

    fun hideIcon(){
        hide(imgIcon)
    }
}
