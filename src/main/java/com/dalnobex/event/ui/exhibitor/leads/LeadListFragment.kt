/*
 * Fragment listing the leads for the exhibitor stored under exhibitor_id. It reads the edition's
 * active leads (status 1) from Realm, keeps the ones tied to that exhibitor, sorts them by
 * updatedAt descending, and hands them to a private adapter built on the platform's two-line list
 * item. A product lead is matched through that product's exhibitorId, and any other lead through
 * its sourceId. productOf does the product lookup for both the filter and the adapter. An empty
 * result switches the MultiStateView to its empty state.
 */
package com.dalnobex.event.ui.exhibitor.leads

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMLead
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.MultiStateView
import com.dalnobex.event.utils.setEmptySate

/** The exhibitor's leads: the cards visitors dropped on its page or its products, newest first. */
class LeadListFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lead_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a missing title falls back to the leads string; an empty one is used as it is.
        val title = arguments?.getString("title") ?: getString(R.string.leads)
        createThemedToolbar(view.findViewById(R.id.toolbar), view.findViewById(R.id.toolbar_title), title, true)
        // Defaults to 0 when no exhibitor id is stored.
        val exhibitorId = easyPreference.getInt("exhibitor_id", 0)
        // A product lead whose product is not in Realm gets null, which never equals the Int
        // exhibitorId, so that lead is left out.
        val leads = RealmSingleton.fetchAsMutableList(RMLead::class.java, "editionId", editionID, "status", 1)
            .filter { (if (it.source == "product") productOf(it)?.exhibitorId else it.sourceId) == exhibitorId }
            .sortedByDescending { it.updatedAt }
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = LeadAdapter(requireContext()).apply { addItems(leads) }
        view.findViewById<MultiStateView>(R.id.multi_state_view).apply {
            viewState = if (leads.isEmpty()) MultiStateView.VIEW_STATE_EMPTY else MultiStateView.VIEW_STATE_CONTENT
            // The empty state reuses the screen title as its heading.
            setEmptySate(R.drawable.ic_no_visitor, mPrimaryColor, title, getString(R.string.no_leads))
        }
    }

    /** One lead a row: the visitor's name, then company, product (if any) and date. */
    private class LeadAdapter(context: Context) : BaseRecyclerViewAdapter<RMLead, LeadAdapter.Holder>(context) {
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(android.R.id.text1)
            val detail: TextView = view.findViewById(android.R.id.text2)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val lead = getItem(position)
            holder.name.text = lead.name
            // listOfNotNull drops a missing company or product, so a lead with a company but no
            // product shows just the company and the date, joined by a middle dot.
            holder.detail.text = listOfNotNull(lead.company, productOf(lead)?.name,
                DateTimeUtil.getInstance().getServiceDateAsString(lead.updatedAt, "dd MMM yyyy", false)).joinToString(" · ")
        }
    }

    companion object {
        /** The product a lead was dropped on, null for one dropped on the exhibitor's page. */
        private fun productOf(lead: RMLead): RMExhibitorProduct? = if (lead.source != "product") null
            else RealmSingleton.selectRecordAsJavaModel(RMExhibitorProduct::class.java, "exhibitorProductId", lead.sourceId)

        @JvmStatic
        fun newInstance(title: String?) = LeadListFragment().apply { arguments = Bundle().apply { putString("title", title) } }
    }
}
