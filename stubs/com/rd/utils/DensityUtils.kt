// Stand-in for PageIndicatorView's com.rd.utils.DensityUtils (not served by any registry).
package com.rd.utils

import android.content.res.Resources
import kotlin.math.roundToInt

object DensityUtils {
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
