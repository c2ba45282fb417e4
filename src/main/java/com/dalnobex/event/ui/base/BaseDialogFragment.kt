package com.dalnobex.event.ui.base

import androidx.fragment.app.DialogFragment

/** Base of the app's dialogs: the host BaseActivity for theme and session values. */
abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Throws when not attached, or when the host is not a BaseActivity.
     */
    val baseActivity: BaseActivity get() = requireActivity() as BaseActivity

    fun showCustomMessage(message: String?, isSuccess: Boolean) = baseActivity.showCustomMessage(message, isSuccess)
}
