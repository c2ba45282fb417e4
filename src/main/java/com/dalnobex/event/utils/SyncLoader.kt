/*
 * Shows and removes a full-width sync banner laid over the activity's android.R.id.content view.
 * showSyncProgress removes any earlier banner, inflates and tints a new one, sizes it by
 * first-launch state, and slides it down once it has been measured. The hide functions find the
 * banner by the parent_root id, or by its position, and act only when the content view holds more
 * than one child. animateProgressLoader slides a view in or out, and when sliding out it removes
 * the banner at the end.
 */
package com.dalnobex.event.utils

import android.app.Activity
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils

import com.dalnobex.event.R
import com.rd.utils.DensityUtils

object SyncLoader {

    fun showSyncProgress(firstLaunch : Boolean, context: Activity, bgColor: Int, msg: String, addTopMargin: Boolean) {
        // Clears a previous banner first so repeated calls replace it instead of stacking,
        // provided the content view holds more than one child.
        hideSyncProgress(context, addTopMargin)
        val parent = context.findViewById<View>(android.R.id.content) as ViewGroup
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // If a parent_root view still exists, inflate attaches the layout to it and returns that
        // view; otherwise it returns the unattached layout root. The parent check below detaches
        // the view in either case before it is added.
        val syncProgressLayout = inflater.inflate(R.layout.sync_progress_layout, context.findViewById(R.id.parent_root))
        val parentRoot = syncProgressLayout.findViewById<ConstraintLayout>(R.id.parent_root)
        val textStatus = syncProgressLayout.findViewById<TextView>(com.dalnobex.derma032019.R.id.text_status)
        val progressBar = syncProgressLayout.findViewById<TSProgressBar>(com.dalnobex.derma032019.R.id.progress_bar)
        val progressBarHor = syncProgressLayout.findViewById<ProgressBar>(R.id.progress_bar_hor)
        // An alpha of 180 out of 255 is about 70% opaque, e.g. 0xFF336699 becomes 0xB4336699.
        parentRoot?.setBackgroundColor(ColorUtils.setAlphaComponent(bgColor,180))
        textStatus?.text = msg
        progressBar.setOuterColor(Color.WHITE)

        val drawable = progressBarHor.progressDrawable
        setColorFilter(drawable, Color.WHITE)

        // On first launch the banner fills the screen height; later syncs use only the banner's
        // own height.
        val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, if(firstLaunch) ConstraintLayout.LayoutParams.MATCH_PARENT else ConstraintLayout.LayoutParams.WRAP_CONTENT)
        val marginTop = if(addTopMargin) 24 else 0
        layoutParams.setMargins(DensityUtils.dpToPx(0), DensityUtils.dpToPx(marginTop), DensityUtils.dpToPx(0),DensityUtils.dpToPx(0))
        syncProgressLayout.layoutParams = layoutParams
        if(syncProgressLayout.parent != null)
        {
            (syncProgressLayout.parent as ViewGroup).removeView(syncProgressLayout)
        }
        // A top-margin or first-launch loader goes last, so it is drawn above the content.
        // Otherwise it goes at index 0.
        if(addTopMargin || firstLaunch)
        {
            parent.addView(syncProgressLayout)
        }
        else
        {
            parent.addView(syncProgressLayout,0)
        }

        val vto = syncProgressLayout.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Slide the loader in once it has been measured
                syncProgressLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Starting at minus the measured height puts the banner fully above its final
                // spot, e.g. a 200 px banner slides down 200 px over 500 ms.
                val animation = TranslateAnimation(
                        0.0f, 0.0f,
                        -syncProgressLayout.height.toFloat(), 0.0f
                )
                animation.duration = 500
                syncProgressLayout.startAnimation(animation)
            }
        })
    }

    fun _hideSyncProgress(context: AppCompatActivity, addTopMargin: Boolean) {
        val parent = context.findViewById<View>(android.R.id.content) as ViewGroup
        // The two tests together mean more than one child, so a content view holding a single view
        // is left alone.
        if(parent.childCount != 0 && parent.childCount > 1) {
            if(addTopMargin)
            {
                // Depends on a top-margin banner having been added last, which showSyncProgress
                // does when addTopMargin is set.
                parent.removeViewAt(parent.childCount -1)
            }
            else
            {
                parent.removeView(parent.findViewById(R.id.parent_root))
            }

        }
    }

    fun hideSyncProgress(context: Activity?, addTopMargin: Boolean) {
        // A null activity makes this call do nothing.
        context ?: return
        val parent = context.findViewById<View>(android.R.id.content) as ViewGroup
        if(parent.childCount != 0 && parent.childCount > 1) {
            // Removes whatever view with parent_root is found under content; addTopMargin is not
            // consulted here.
            parent.removeView(parent.findViewById(R.id.parent_root))
        }
        else
        {
            Log.d("HideSync","")
        }

    }

    private fun setColorFilter(drawable: Drawable, color: Int) {
        // BlendModeColorFilter exists only from API 29 (Q), so older versions fall back to a
        // PorterDuff MULTIPLY filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color,BlendMode.SRC_ATOP)
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        }
    }

    fun animateProgressLoader(context: Activity, addTopMargin: Boolean, view :View, show: Boolean) {
        if(show)
        {
            // Slides from the offset DimensionUtil.dpToPx2 gives for -80 down to 0 over 1000 ms.
            val animation = TranslateAnimation(
                    0.0f, 0.0f,
                    DimensionUtil.dpToPx2(context,-80f), 0.0f
            )
            animation.duration = 1000
            view.startAnimation(animation)
        }
        else
        {
            // Reverses the show motion. The banner stays in the content view during the slide and
            // is removed through hideSyncProgress only when the animation ends.
            val animation = TranslateAnimation(
                    0.0f, 0.0f,
                    0.0f, DimensionUtil.dpToPx2(context,-80f)
            )

            animation.duration = 1000

            view.startAnimation(animation)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    hideSyncProgress(context, addTopMargin)
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }
    }


}
