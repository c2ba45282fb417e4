/*
 * Small helpers for views: visibility and enabled state, a debounced click listener, text
 * watching, tinting, action bar height, status bar styling and RecyclerView scroll direction. Many
 * are Kotlin extensions with a top-level twin under a separate @JvmName, so Java can call them as
 * plain static methods.
 */
package com.dalnobex.event.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import android.content.res.ColorStateList

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    // hide uses INVISIBLE, so the view keeps its space in the layout; gone frees that space.
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Renamed because the extension show and this function would both compile to a static show(View).
 */
@JvmName("showView")
fun show(view: View) = view.show()

@JvmName("hideView")
fun hide(view: View) = view.hide()

@JvmName("goneView")
fun gone(view: View) = view.gone()

fun View.enable() {
    isEnabled = true
    alpha = 1f
}

fun View.disable() {
    isEnabled = false
    // Half alpha marks the view as disabled; enable returns it to full opacity.
    alpha = 0.5f
}

fun View.checkVisibilityAndShow() {
    if (visibility != View.VISIBLE) show()
}

fun View.checkVisibilityAndHide() {
    // Hides with GONE, so an INVISIBLE view is also switched to GONE.
    if (visibility != View.GONE) gone()
}

fun checkViewIsVisible(view: View): Boolean = view.visibility == View.VISIBLE

/**
 * Hiding runs first, so a view listed in both arrays ends up visible.
 */
fun toggleVisibilityMultiple(hide: Array<View>, show: Array<View>) {
    hide.forEach { it.gone() }
    show.forEach { it.show() }
}

/** Ignores a click that comes within a second of the last accepted one. */
fun View.addSingleClickListener(onClick: (View) -> Unit) {
    // Captured by this listener, so each call keeps its own last-click time, and setting a new
    // listener starts over.
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // Example: clicks at 5000 and 5600 ms run only once; a click at 6000 ms runs again, since
        // 6000 − 5000 = 1000.
        if (now - lastClick >= 1000L) {
            lastClick = now
            onClick(it)
        }
    }
}

@JvmName("addSingleClickListenerTo")
fun addSingleClickListener(view: View, onClick: (View) -> Unit) = view.addSingleClickListener(onClick)

fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // The callback gets the whole text after every change, not just the changed range.
            afterTextChanged.invoke(s.toString())
        }
    })
}

fun EditText.getTrimedText(): String = text.toString().trim()

@JvmName("getTrimedTextOf")
fun getTrimedText(editText: EditText): String = editText.getTrimedText()

fun ImageView.setTintColor(color: Int) {
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
    // The background, if there is one, gets the same tint; mutate keeps the change to this view's
    // drawable.
    background?.let { DrawableCompat.setTint(DrawableCompat.wrap(it.mutate()), color) }
}

/** Height of the theme's action bar in pixels, 0 when the theme defines none. */
fun Activity.getActionbarHeight(): Int {
    val tv = TypedValue()
    // Without actionBarSize in the theme the result is 0; otherwise the dimension is converted to
    // pixels for the current display.
    return if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
        TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics) else 0
}

/**
 * The getter is renamed because the extension getActionbarHeight already compiles to
 * getActionbarHeight(Activity).
 */
@get:JvmName("actionbarHeightOf")
val Activity.actionbarHeight: Int
    get() = getActionbarHeight()

/**
 * Renamed for the same clash with the compiled extension.
 */
@JvmName("getActionbarHeightOf")
fun getActionbarHeight(activity: Activity): Int = activity.getActionbarHeight()

/** Tints the layer [layerId] of a LayerDrawable (or the drawable itself) with [color]. */
fun Drawable.applyColor(layerId: Int, color: Int) {
    // For a LayerDrawable without that layer id, and for any other drawable, the whole drawable is
    // tinted.
    val layer = (this as? LayerDrawable)?.findDrawableByLayerId(layerId) ?: this
    // SRC_IN keeps the drawable's alpha shape and replaces its colour.
    layer.mutate().colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
}

fun Drawable.applyColorFilterIn(color: Int) {
    colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
}

fun applyColorFilter(drawable: Drawable, color: Int) {
    drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
}

fun changeOverFlowIcon(toolbar: Toolbar, color: Int) {
    // Does nothing when the toolbar has no overflow icon.
    toolbar.overflowIcon?.let { DrawableCompat.setTint(DrawableCompat.wrap(it.mutate()), color) }
}

fun makeStatusBarTransparent(activity: Activity) {
    activity.window.apply {
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Content is laid out behind the status bar, which is then made transparent.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        statusBarColor = Color.TRANSPARENT
    }
}

fun setStatusBarColor(activity: Activity, color: Int) {
    activity.window.apply {
        // The window must draw the system bar backgrounds for statusBarColor to take effect.
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        statusBarColor = color
    }
}

interface ScrollListenerWithState {
    fun scrolledDown(scrollState: Int)
    fun scrolledUp(scrollState: Int)
}

/** Reports the scroll direction of every vertical move together with the current scroll state. */
fun RecyclerView.addScrollListenerWithScrollState2(listener: ScrollListenerWithState) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Positive dy means the list moved down; a move with dy 0 reports nothing.
            if (dy > 0) listener.scrolledDown(recyclerView.scrollState)
            else if (dy < 0) listener.scrolledUp(recyclerView.scrollState)
        }
    })
}
