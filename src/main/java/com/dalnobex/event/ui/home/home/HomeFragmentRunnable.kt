package com.dalnobex.event.ui.home.home

import com.dalnobex.event.databinding.EbadgeBottomSheetFullNewBinding
import kotlin.jvm.internal.Ref

/**
 * Forwards a deferred e-badge bottom sheet update to [HomeFragment].
 */
class HomeFragmentRunnable(
    val binding: EbadgeBottomSheetFullNewBinding,
    val firstRef: Ref.ObjectRef<*>,
    val secondRef: Ref.ObjectRef<*>,
    val value: Long
) : Runnable {
    /**
     * Passes its four captured values unchanged to the static setup method, on whatever thread
     * runs it.
     */
    override fun run() {
        HomeFragment.setupTabLayoutEviteDataLambda(
            binding,
            firstRef,
            secondRef,
            value
        )
    }

}
