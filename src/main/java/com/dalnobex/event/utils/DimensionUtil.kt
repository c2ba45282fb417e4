/*
 * Converts dp to pixels, rounding to the nearest int (10 dp at density 2.75 is 27.5, giving 28),
 * using either the system display metrics or a given context's.
 */
package com.dalnobex.event.utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import kotlin.math.roundToInt

object DimensionUtil {

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = dpToPx2(context, dp).roundToInt()

    @JvmStatic
    fun dpToPx2(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
