/*
 * Switches a FrameLayout between a content view and inflated loading, empty and error views, so
 * that at most one of them is visible. The four views are kept in an array indexed by the state
 * constants, and setting viewState walks that array and shows only the matching entry. The init
 * block inflates the three state views from attributes before any XML child arrives, so
 * onViewAdded can take the first other child as content. The extension functions below reach into
 * the loading and empty views to tint the progress bar and to fill the EmptyStateLayout.
 */
package com.dalnobex.event.utils

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout

/**
 * Shows one of four views: its XML child (content), or a loading, empty or error view inflated
 * from the msv_* layout attributes.
 */
class MultiStateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Indexed by the VIEW_STATE_* constants, so their values 0 to 3 must stay within this size-4
     * array.
     */
    private val stateViews = arrayOfNulls<View>(4)

    var viewState: Int = VIEW_STATE_CONTENT
        set(value) {
            field = value
            // Null entries are skipped, such as content before a child is added; a state without a
            // view leaves every view hidden.
            stateViews.forEachIndexed { state, view -> view?.visibility = if (state == value) View.VISIBLE else View.GONE }
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView)
        setStateView(VIEW_STATE_LOADING, a.getResourceId(R.styleable.MultiStateView_msv_loadingView, R.layout.layout_msv_loading))
        setStateView(VIEW_STATE_EMPTY, a.getResourceId(R.styleable.MultiStateView_msv_emptyView, R.layout.layout_msv_empty))
        setStateView(VIEW_STATE_ERROR, a.getResourceId(R.styleable.MultiStateView_msv_errorView, R.layout.layout_msv_empty))
        // Set last, after all three state views exist, so the setter settles the visibility of
        // each one.
        viewState = a.getInt(R.styleable.MultiStateView_msv_viewState, VIEW_STATE_CONTENT)
        a.recycle()
    }

    /** The first child that is not a state view is the content. */
    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // State views are already in the array when they are added, so they are skipped; only the
        // first other child becomes content, and later children stay untracked with their own
        // visibility.
        if (stateViews[VIEW_STATE_CONTENT] == null && child !in stateViews) {
            stateViews[VIEW_STATE_CONTENT] = child
            child.visibility = if (viewState == VIEW_STATE_CONTENT) View.VISIBLE else View.GONE
        }
    }

    /**
     * Renamed on the JVM because the viewState property's setter already compiles to
     * setViewState(int).
     */
    @JvmName("changeViewState")
    fun setViewState(state: Int) {
        viewState = state
    }

    /**
     * Replaces the empty view, so setEmptySate has to run again afterwards, since it fills the
     * view it finds at call time.
     */
    fun setEmptyView(layout: Int) = setStateView(VIEW_STATE_EMPTY, layout)

    /**
     * A state outside 0 to 3 throws an index exception.
     */
    fun getStateView(state: Int): View? = stateViews[state]

    private fun setStateView(state: Int, layout: Int) {
        // The old view is removed first, so a state view can be replaced more than once.
        stateViews[state]?.let { removeView(it) }
        // Inflated with this as parent to get layout params, but not attached; addView attaches
        // it.
        val view = LayoutInflater.from(context).inflate(layout, this, false)
        // Stored before addView so that onViewAdded finds it in the array and doesn't take it as
        // content.
        stateViews[state] = view
        addView(view)
        view.visibility = if (state == viewState) View.VISIBLE else View.GONE
    }

    companion object {
        const val VIEW_STATE_CONTENT = 0
        const val VIEW_STATE_ERROR = 1
        const val VIEW_STATE_EMPTY = 2
        const val VIEW_STATE_LOADING = 3
    }
}

/**
 * Depth-first search that checks this view first and returns the first match in child order.
 */
private fun <T : View> View.firstOf(type: Class<T>): T? {
    if (type.isInstance(this)) return type.cast(this)
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).firstOf(type)?.let { return it }
    return null
}

fun MultiStateView.showLoader() {
    viewState = MultiStateView.VIEW_STATE_LOADING
}

fun MultiStateView.loadingLoaderTint(color: Int) {
    // Does nothing when the loading layout holds no ProgressBar.
    getStateView(MultiStateView.VIEW_STATE_LOADING)?.firstOf(ProgressBar::class.java)?.indeterminateTintList =
        ColorStateList.valueOf(color)
}

object MultiStateSingleTon {
    /**
     * Static entry point for Java callers of the extension.
     */
    @JvmStatic
    fun loadingLoaderTint(multiStateView: MultiStateView, color: Int) = multiStateView.loadingLoaderTint(color)
}

/** Fills the empty view's [EmptyStateLayout]: [icon] with its [pathNames] in [color], and the texts. */
fun MultiStateView.setEmptySate(icon: Int, color: Int, title: String?, subTitle: String? = null, vararg pathNames: String): EmptyStateLayout? {
    // Null when the empty view has no EmptyStateLayout; in that case nothing is changed.
    val empty = getStateView(MultiStateView.VIEW_STATE_EMPTY)?.firstOf(EmptyStateLayout::class.java) ?: return null
    // With no path names the whole icon is coloured; otherwise the names are passed on as an
    // array.
    if (pathNames.isEmpty()) empty.fillVectorColor(icon, color) else empty.fillVectorColors(icon, color, arrayOf(*pathNames))
    empty.setTitle(title)
    // A null or empty subtitle leaves the current one in place.
    if (!subTitle.isNullOrEmpty()) empty.setSubTitle(subTitle)
    empty.setPrimaryColor(color)
    return empty
}

/** As [setEmptySate], with an [action] button that clicks this view. */
fun MultiStateView.setEmptySateWithConstraint(icon: Int, color: Int, title: String?, subTitle: String?, action: String?) {
    val empty = setEmptySate(icon, color, title, subTitle) ?: return
    // The text is set only if the layout has a btn_click TextView; a null action shows no text.
    empty.findViewById<TextView>(R.id.btn_click)?.text = action
    // A button click is passed on as a click on this MultiStateView, so that view's own click
    // listener handles the action.
    empty.setOnButtonClick { performClick() }
}
