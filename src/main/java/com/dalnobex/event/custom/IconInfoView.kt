/*
 * Shows an icon next to an info text, both taken from the iiv_ attributes and with the icon tinted
 * in one color. initView runs once from the constructor: it inflates icon_info_item_view into this
 * FrameLayout, loads the icon, tint and text, and then recycles the attributes. SavedState is a
 * parcelable holder for an expanded flag and an optional bitmap.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.dalnobex.event.R

class IconInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context,attrs,defStyleAttr) {

    private lateinit var mImgIcon: AppCompatImageView
    private lateinit var mTextInfo: TextView
    private var mInfo: String?=null
    private var mTintColor: Int = 0
    private var mIconDrawable: Drawable?= null


    init {
        initView(context,attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Keeps instance-state saving enabled for this view.
        setSaveEnabled(true)
        val v: View = View.inflate(context, R.layout.icon_info_item_view,this)
        mImgIcon = v.findViewById(R.id.img_icon)
        mTextInfo = v.findViewById(R.id.text_info)

        val a = context.obtainStyledAttributes(attrs,R.styleable.IconInfoView)
        // The tint falls back to md_grey_700 when iiv_iconTint is absent.
        mTintColor = a.getColor(R.styleable.IconInfoView_iiv_iconTint,ContextCompat.getColor(context,R.color.md_grey_700))

        mInfo = a.getString(R.styleable.IconInfoView_iiv_info)

        // The icon is loaded from XML only when none is set yet. Below API 21, an id of 0 or the
        // missing default of -1 leaves it null.
        if(mIconDrawable==null){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                mIconDrawable = a.getDrawable(R.styleable.IconInfoView_iiv_icon)
            }else{
                val drawableId = a.getResourceId(R.styleable.IconInfoView_iiv_icon,-1)
                if(drawableId>0)
                    mIconDrawable = AppCompatResources.getDrawable(context,drawableId)
            }
        }

        mImgIcon.setImageDrawable(mIconDrawable)
        // A single-color tint list applies mTintColor to the icon in every state.
        ImageViewCompat.setImageTintList(mImgIcon, ColorStateList.valueOf(mTintColor))
        setInfoText(mInfo)

        a.recycle()
    }

    fun setInfoText(text: String?){
        this.mInfo = text
        mTextInfo.text = text
    }


    class SavedState: BaseSavedState  {
        @JvmField
        val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
            override fun createFromParcel(source: Parcel): SavedState = SavedState(source)
            override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
        }
        var resources: Resources? = null
        var isExpanded = false
        var mDrawable: Drawable? = null

        internal constructor(source: Parcel): super(source){
            // Reads fields in the same order that writeToParcel writes them: first the super
            // state, then one byte, where any nonzero value means expanded.
            isExpanded = source.readByte() != 0.toByte()
            if (resources != null) {
                val b = source.readParcelable<Bitmap>(javaClass.classLoader)
                mDrawable = BitmapDrawable(resources, b)
            }
        }

        /**
         * Keeps the resources so that a restored bitmap can be wrapped into a BitmapDrawable.
         */
        internal constructor(resources: Resources, superState: Parcelable):super(superState){
              this.resources = resources
        }


        override fun writeToParcel( out: Parcel,  flags: Int) {
            super.writeToParcel(out, flags)
            out.writeByte(if (isExpanded) 1.toByte() else 0.toByte())
            // The bitmap is written only when a drawable is set. That drawable must be a
            // BitmapDrawable, or the cast throws a ClassCastException.
            if (mDrawable != null) {
                val bitmap = (mDrawable as BitmapDrawable).bitmap
                out.writeParcelable(bitmap, flags)
            }
        }


    }


}
