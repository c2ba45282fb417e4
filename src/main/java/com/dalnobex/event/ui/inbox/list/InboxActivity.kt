/*
 * A fragment pushed into the home host that draws a themed toolbar and shows the edition's
 * announcements. The toolbar's title comes from the TITLE argument. NotificationFragment fills
 * inbox_container as a child fragment, given the selected app edition id and the edition id.
 */
package com.dalnobex.event.ui.inbox.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dalnobex.event.R
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.inbox.notification.NotificationFragment

/** The inbox screen of the home host: a toolbar over the announcements list. */
class InboxActivity : BaseFragment() {
    var isBottomBarHidden = false

    companion object {
        fun newInstance(title: String?) = InboxActivity().apply {
            arguments = Bundle().apply { putString("TITLE", title) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.activity_inbox, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null or empty title, such as the empty one the side menu passes for an untitled
        // module, falls back to the inbox string.
        val title = arguments?.getString("TITLE").takeUnless { it.isNullOrEmpty() } ?: getString(R.string.inbox)
        createThemedToolbar(view.findViewById<Toolbar>(R.id.toolbar), view.findViewById<TextView>(R.id.toolbar_title), title, true)
        // Only on first creation; after recreation the child fragment manager restores the
        // existing child, so no second list is added.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.inbox_container, NotificationFragment.newInstance(selectedAppEditionID(), editionID))
                .commit()
        }
    }

    fun toggleBottomBar(hidden: Boolean) = if (hidden) hideBottomBar() else showBottomBar()
}
