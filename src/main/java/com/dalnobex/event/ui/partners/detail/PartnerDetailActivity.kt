/*
 * Shows one partner from Realm in a fragment. For a logged-in user with B2B access it also fills
 * the brand and member lists through the presenter. The presenter is attached in onViewCreated and
 * answers through the show and hide callbacks. A tapped member either opens at once or is first
 * fetched by the presenter, and onDestroy cancels pending calls before the presenter detaches.
 */
package com.dalnobex.event.ui.partners.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.exhibitor.Brands
import com.dalnobex.event.networking.response.syncresponse.partners.RMPartner
import com.dalnobex.event.ui.b2b.allpeople.detail.PeopleDetailActivity
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.exhibitor.detail.adapter.ExhibitorBrandsAdapter
import com.dalnobex.event.ui.exhibitor.detail.adapter.OrganizationMembersAdapter
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.loadWithPlaceHolder
import com.dalnobex.event.utils.show

/**
 * A partner: logo, name, description and contacts; for a B2B user, the brands and members of the
 * exhibitor the partner stands for (a member opens the person's detail).
 */
class PartnerDetailActivity : BaseFragment(), PartnerDetailContract.View, OnRecyclerViewClickListener {
    /**
     * Created together with the fragment but attached to it only in onViewCreated.
     */
    private val presenter: PartnerDetailContract.Presenter = PartnerDetailPresenter(this)
    private lateinit var brandsAdapter: ExhibitorBrandsAdapter
    private lateinit var membersAdapter: OrganizationMembersAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_partner_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onViewAttached(this)
        createThemedToolbar(view.findViewById(R.id.toolbar), view.findViewById(R.id.toolbar_title), getString(R.string.partner_details), true)
        // With no stored partner, setup stops here with a toast: the adapters are never created
        // and callApi below is not reached.
        val partner = RealmSingleton.selectRecordAsJavaModel(RMPartner::class.java, "partnerId", requireArguments().getInt("partner_id"))
            ?: return showToastMessage(getString(R.string.failed_to_open_detail))
        view.findViewById<TextView>(R.id.text_name).text = partner.name
        view.findViewById<TextView>(R.id.text_description).text = partner.description
        view.findViewById<TextView>(R.id.text_contact).text =
            listOfNotNull(partner.entityWebsite, partner.entityEmail, partner.entityPhone).filter { it.isNotBlank() }.joinToString("\n")
        requireContext().loadWithPlaceHolder(appPreferenceManager.storageUrl + partner.logoThumbnail,
            view.findViewById<ImageView>(R.id.img_sponsor), R.drawable.sponsor_place_holder)
        brandsAdapter = ExhibitorBrandsAdapter(requireContext(), this).apply { setBaseStorageURL(appPreferenceManager.storageUrl) }
        membersAdapter = OrganizationMembersAdapter(requireContext(), this).apply { setPrimaryColor(mPrimaryColor) }
        view.findViewById<RecyclerView>(R.id.recycler_view_brands).adapter = brandsAdapter
        view.findViewById<RecyclerView>(R.id.recycler_view_members).adapter = membersAdapter
        // Asks for brands and members only on first creation, not after a restore, and only for a
        // partner linked to an exhibitor (id above 0) when the user is logged in with B2B access.
        if (savedInstanceState == null && partner.exhibitorId > 0 && isLoggedIn && baseActivity.isB2BAccessAllowed()) {
            presenter.callApi(appToken, editionID, partner.exhibitorId)
        }
    }

    override fun navigateToDetailScreen(registrationId: Int, recommendation: Int) {
        // Does nothing once the fragment is detached; the host must be HomePageActivity.
        if (isAdded) (baseActivity as HomePageActivity).showFragment(PeopleDetailActivity.newInstance(registrationId, recommendation, true))
    }

    override fun showBrandsLayout(brands: List<Brands>) {
        requireView().findViewById<View>(R.id.brands_layout).show()
        brandsAdapter.addItems(brands)
    }

    override fun hideBrandsView() = requireView().findViewById<View>(R.id.brands_layout).gone()

    override fun showMembersLayout(members: List<AllPeople>) {
        // Unlike showBrandsLayout, this returns early once the fragment is no longer added, then
        // lists the members sorted by name.
        if (!isAdded) return
        requireView().findViewById<View>(R.id.members_layout).show()
        membersAdapter.addItems(members.sortedBy { it.name })
    }

    override fun hideMembersView() = requireView().findViewById<View>(R.id.members_layout).gone()

    override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
        // Only member rows respond; taps on other item types, such as brands, are ignored.
        val member = obj as? AllPeople ?: return
        // A person already stored locally opens at once, otherwise the presenter fetches them
        // first; 2 is passed as the recommendation value either way.
        if (RealmSingleton.checkCount(AllPeople::class.java, "registrationId", member.registrationId) > 0) {
            navigateToDetailScreen(member.registrationId, 2)
        } else {
            presenter.fetchUserDetail(appToken, editionID, member.registrationId, 2)
        }
    }

    override fun onDestroy() {
        // Outstanding API calls are cancelled first, then the presenter lets go of the view.
        presenter.cancelApiCalls()
        presenter.onViewDestroy()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun newInstance(partnerId: Int) = PartnerDetailActivity().apply { arguments = Bundle().apply { putInt("partner_id", partnerId) } }
    }
}
