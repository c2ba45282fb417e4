/*
 * Lets the multi-select dialog work on matchmaking options. Labels fall back from label to value
 * to empty text, and checks are read from and written to each option's own flag. The colour
 * defaults to black until set and is what the dialog tints its OK button with.
 */
package com.dalnobex.event.master.dialog

import android.graphics.Color
import com.dalnobex.event.helper.multiselect.MultiSelectCallBack
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMakingOptions

/** Shows matchmaking options by label and keeps the choice in their isChecked flag. */
class MatchMakingMultiSelectCallBack : MultiSelectCallBack<MatchMakingOptions> {
    private var color = Color.BLACK
    override val primaryColor: Int get() = color

    fun setPrimaryColor(primaryColor: Int) {
        color = primaryColor
    }

    override fun getLabel(item: MatchMakingOptions) = item.label ?: item.value ?: ""

    override fun isChecked(item: MatchMakingOptions) = item.isChecked

    override fun setChecked(item: MatchMakingOptions, checked: Boolean) {
        item.isChecked = checked
    }
}
