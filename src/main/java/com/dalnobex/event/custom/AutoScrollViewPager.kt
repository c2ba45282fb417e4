/*
 * Pages forward on a timer. startAutoScroll posts turnPage after the interval, and turnPage moves
 * one page and posts itself again, so one call keeps the pager turning until it is detached.
 * FactorScroller stretches each page animation by its factor.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/** A ViewPager that turns to the next page (wrapping to the first) every [setInterval] ms. */
class AutoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var interval = 1500L
    private val scroller = FactorScroller(context)
    private val turnPage = Runnable {
        val count = adapter?.count ?: 0
        // With 3 pages, item 2 goes to (2+1)%3 = 0; with one page or none nothing moves, but the
        // timer still reposts.
        if (count > 1) setCurrentItem((currentItem + 1) % count, true)
        startAutoScroll()
    }

    /** Slows page changes down by this factor (1.0: normal speed). */
    var scrollDurationFactor: Double
        get() = scroller.factor
        set(value) {
            scroller.factor = value
        }

    init {
        // Puts FactorScroller in place of ViewPager's private scroller by reflection, so
        // scrollDurationFactor works only while ViewPager keeps a field named mScroller.
        ViewPager::class.java.getDeclaredField("mScroller").apply { isAccessible = true }.set(this, scroller)
    }

    fun setInterval(interval: Long) {
        this.interval = interval
    }

    fun startAutoScroll() {
        removeCallbacks(turnPage)
        postDelayed(turnPage, interval)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turnPage)
        super.onDetachedFromWindow()
    }

    /**
     * Cubic ease-out: at t=0.5 the position is (-0.5)^3+1 = 0.875. A 600 ms scroll with factor 2.0
     * lasts 1200 ms.
     */
    private class FactorScroller(context: Context) : Scroller(context, Interpolator { t -> (t - 1) * (t - 1) * (t - 1) + 1 }) {
        var factor = 1.0

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) =
            super.startScroll(startX, startY, dx, dy, (duration * factor).toInt())
    }
}
