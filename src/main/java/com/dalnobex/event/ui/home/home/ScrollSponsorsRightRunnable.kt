/*
 * A Runnable that, each time it runs, passes its four constructor values unchanged to
 * HomeFragment.scrollSponsorsRight.
 */
package com.dalnobex.event.ui.home.home

import com.dalnobex.event.databinding.EbadgeBottomSheetFullNewBinding
import kotlin.jvm.internal.Ref

/**
 * Forwards a deferred e-badge bottom sheet update to [HomeFragment].
 */
class ScrollSponsorsRightRunnable(
    val binding: EbadgeBottomSheetFullNewBinding,
    val mHandler: Ref.ObjectRef<*>,
    val mAction: Ref.ObjectRef<*>,
    val value: Long
) : Runnable {
    /**
     * Keeps no state beyond the constructor values, so every run makes the same call.
     */
    override fun run() {
        HomeFragment.scrollSponsorsRight(
            binding,
            mHandler,
            mAction,
            value
        )
    }

}
