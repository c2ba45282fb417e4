/*
 * Fills the home tool grid from RMAppModule rows through HomeListAdapter. The setters only store
 * display options that bind reads, so they apply to rows bound after the change.
 */
package com.dalnobex.event.ui.home.adapter

import android.content.Context
import android.text.TextUtils
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.appmodules.RMAppModule

/** The home tool grid: one tile per module with its icon (in the edition colour), name and description. */
class ExToolGridAdapter(private val isGuest: Boolean, context: Context, listener: OnRecyclerViewClickListener) :
    HomeListAdapter<RMAppModule>(context, listener, R.layout.home_tool_item_view) {

    private var loggedIn = false
    private var rtl = false
    private var type: String? = null

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    fun setRtl(rtl: Boolean) {
        this.rtl = rtl
    }

    fun setType(type: String?) {
        this.type = type
    }

    override fun itemKey(item: RMAppModule) = item.appModuleId.toLong()

    override fun bind(row: Holder, item: RMAppModule) {
        val title = if (rtl && !TextUtils.isEmpty(item.moduleIdentifierArabic)) item.moduleIdentifierArabic else item.moduleIdentifier
        row.show(title, item.desc)
        // 0 means there is no drawable resource, and the icon's image is left unchanged.
        if (item.menuIconDrawable != 0) row.icon?.setImageResource(item.menuIconDrawable)
        row.icon?.setColorFilter(mPrimaryColor)
        // For example, a guest who is not logged in sees a loginReq 1 module at 0.6 alpha. Every
        // other case is reset to 1 on each bind, so recycled rows do not keep the dimming.
        row.itemView.alpha = if (isGuest && !loggedIn && item.loginReq == 1) 0.6f else 1f
    }
}
