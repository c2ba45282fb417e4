/*
 * Shows the user's e-badge: a QR code built from the activity's registration number, a header with
 * name, designation and category, a list of registration item names, and a list of CPD
 * certificates. onViewCreated binds the views and themes the toolbar. It then builds both lists
 * and shows either the content or, for guest users, a not-logged-in empty state with a login
 * dialog. Each onResume selects tab 2 in HomePageActivity, reloads the cached ProfileDetail and
 * refills the header and both adapters. Tapping a certificate passes its path to
 * NetworkUtil.openChromeBrowser.
 */
package com.dalnobex.event.ui.home

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.enums.EnumMobilePersona
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.adapter.CertificatesAdapter
import com.dalnobex.event.ui.home.adapter.ItemsAdapter
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DimensionUtil
import com.dalnobex.event.utils.NetworkUtil
import com.dalnobex.event.utils.QRCodeGenerator
import com.dalnobex.event.utils.firstCapitalOnly
import com.dalnobex.event.utils.hide
import com.dalnobex.event.utils.show

class EbadgeFragmentOld : BaseFragment() {

    /**
     * Its background is set to the activity's primary color in onViewCreated.
     */
    private lateinit var qrContainer: View
    private lateinit var cardQrcode: CardView
    private lateinit var toolbarTitle: AppCompatTextView
    private lateinit var priviligesRecyclerView: RecyclerView
    private lateinit var certificatesRecyclerView: RecyclerView

    /**
     * Both adapters are created in createRecyclerViews and receive their rows in
     * fetchRegistrationDetails on every resume.
     */
    private var itemsAdapter: ItemsAdapter? = null
    private var certificatesAdapter: CertificatesAdapter? = null
    private lateinit var mToolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setHasOptionsMenu(true)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.ebadge_fragment, container, false)
    }

    /**
     * The views must be bound before createRecyclerViews runs, because it uses the recycler
     * fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mToolbar = requireView().findViewById(R.id.toolbar)
        qrContainer = requireView().findViewById(R.id.qr_container)
        toolbarTitle = requireView().findViewById(R.id.toolbar_title)
        priviligesRecyclerView = requireView().findViewById(R.id.rv_priviliges)
        certificatesRecyclerView = requireView().findViewById(R.id.rv_options)
        cardQrcode = requireView().findViewById(R.id.card_qrcode)

        createThemedToolbar(mToolbar, toolbarTitle, true, getString(R.string.e_badge))
        qrContainer.setBackgroundColor(baseActivity!!.primaryColor)
        createRecyclerViews()
        // The params are cast to FrameLayout.LayoutParams, so innerLayout has to sit directly
        // inside a FrameLayout, where it gets a 64dp bottom margin.
        val layoutParams = requireView().findViewById<ConstraintLayout>(R.id.innerLayout).layoutParams as FrameLayout.LayoutParams
        layoutParams.bottomMargin = DimensionUtil.dpToPx(64)

    }

    /**
     * The QR text comes from the activity's registration number, not from data. The card color
     * falls back to primaryColor when loginDetail or its screenColorInt is null.
     */
    private fun populateHeaderData(data: ProfileDetail?) {
        val bitmap = QRCodeGenerator.createQrCode(text = baseActivity!!.registrationNumber.toString())
        (requireView().findViewById<View>(R.id.img_qr_code) as AppCompatImageView).setImageBitmap(bitmap)
        cardQrcode.setCardBackgroundColor(baseActivity?.loginDetail?.screenColorInt
                ?: baseActivity!!.primaryColor)
        (requireView().findViewById<View>(R.id.txt_name) as AppCompatTextView).text = listOfNotNull(
                data?.getSalutation()?.salutation,
                baseActivity?.loginDetail?.firstName?.let { firstCapitalOnly(it) },
                baseActivity?.loginDetail?.lastName?.let { firstCapitalOnly(it) }).joinToString(" ")
        // With null data the designation keeps whatever text it had. The name line above uses
        // listOfNotNull, so a missing salutation gives "First Last" with no leading space.
        if (data != null) (requireView().findViewById<View>(R.id.txt_designation) as TextView).text = data.getIndustryJobFunction()?.getJobFunction()
    }

    /**
     * Both lists are vertical linear lists with stable ids.
     */
    private fun createRecyclerViews() {
        ControlUtil.getInstance().setUpLinearRecyclerView(priviligesRecyclerView, RecyclerView.VERTICAL, false, true)
        ControlUtil.getInstance().setUpLinearRecyclerView(certificatesRecyclerView, RecyclerView.VERTICAL, false, true)
        // Taps on registration items do nothing.
        itemsAdapter = ItemsAdapter(requireContext(), OnRecyclerViewClickListener { _, _, _, _ -> })
        itemsAdapter?.setHasStableIds(true)
        priviligesRecyclerView.adapter = itemsAdapter
        // Only rows of type ProfileDetail.Certificate react. The path opens with the primary color
        // and the app edition name.
        certificatesAdapter = CertificatesAdapter(requireContext(), OnRecyclerViewClickListener { t, _, _, _ ->
            if (t is ProfileDetail.Certificate) {
                NetworkUtil.openChromeBrowser(requireActivity(), t.path,
                        baseActivity.primaryColor, false, baseActivity.appEdition.name)
            }
        })
        certificatesAdapter?.setHasStableIds(true)
        certificatesRecyclerView.adapter = certificatesAdapter
        // Guests get the login dialog, and the profile content is swapped for the empty layout
        // with the not-logged-in icon tinted in the primary color.
        if (editionPreferences.isGuestUser) {
            (baseActivity as HomePageActivity?)!!.showLoginAlertDialog(object : HomePageActivity.DialogButtonClick {
                override fun onPositiveButtonClick() {
                    // openLoginActivity runs first, and the back press is posted 100 ms later on
                    // the thread's looper, so it does not run inside this callback.
                    Handler().postDelayed(Runnable { (baseActivity as HomePageActivity?)!!.onBackPressed() }, 100)
                    (baseActivity as HomePageActivity?)!!.openLoginActivity()
                }

                // Declining the login dialog leaves the screen at once.
                override fun onNegativeButtonClick() {
                    (baseActivity as HomePageActivity?)!!.onBackPressed()
                }
            })
            hide(requireView().findViewById(R.id.nested_scroll))
            show(requireView().findViewById(R.id.empty_layout))
            baseActivity?.let {
                (requireView().findViewById<View>(R.id.empty_layout) as EmptyStateLayout).fillVectorColor(R.drawable.ic_not_loggedin,
                        it.primaryColor
                )
            }
        } else {
            // Signed-in users get the scroll content, and the empty layout is hidden.
            show(requireView().findViewById(R.id.nested_scroll))
            hide(requireView().findViewById(R.id.empty_layout))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {

        }
    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        @JvmStatic
        fun newInstance() =
                EbadgeFragmentOld().apply {
                }
    }

    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.toolbar_inner_view, fragment)
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * The profile is read from preferences under "user_registration_data" and feeds the header,
     * the item list, the category and the certificate list, in that order.
     */
    private fun fetchRegistrationDetails() {
        // Reads the cached profile; a null result still rewrites the header fields without it.
        val data = easyPreference.getObject("user_registration_data",
                ProfileDetail::class.java)
        populateHeaderData(data)
        val registrationItems = data?.registrationItems
        val items: MutableList<String> = ArrayList()
        if (registrationItems != null) {
            for (registrationItem in registrationItems) {
                // Registration entries without an item are skipped, and the names of the rest keep
                // their list order.
                val item = registrationItem.item ?: continue
                items.add(item.name)
            }
        }
        itemsAdapter?.addItems(items)
        // Personas whose string matches the current user type
        val personas = EnumMobilePersona.values()
        val lstEnums: MutableList<EnumMobilePersona> = ArrayList()
        for (enumMobilePersona in personas) {
            // This is an exact string match against the activity's userType, so a null userType
            // matches no persona.
            if (enumMobilePersona.string == baseActivity?.userType) lstEnums.add(enumMobilePersona)
        }
        // Visitors show the trade-visitor label, and other types show the first matching persona;
        // with no match the category is left empty.
        if (baseActivity?.userType == EnumMobilePersona.VISITOR.string) (requireView().findViewById<View>(R.id.txt_category_type) as TextView).text = getString(R.string.trade_visitor) else (requireView().findViewById<View>(R.id.txt_category_type) as TextView).text = lstEnums.firstOrNull()?.string
        val certificates: MutableList<ProfileDetail.Certificate> = ArrayList()
        if (data != null) {
            val cpdCertificates = data.cpdCertificates
            if (cpdCertificates != null) {
                for (cpdCertificate in cpdCertificates) {
                    // Entries with a null certificate list are skipped. For example, two CPD
                    // entries holding 2 and null certificates yield a list of 2.
                    certificates.addAll(cpdCertificate.certificates ?: continue)
                }
            }
        }
        certificatesAdapter?.addItems(certificates)
    }

    override fun onResume() {
        super.onResume()

        Log.d("Inbox", "onResume: 1" + (baseActivity as HomePageActivity).curTabId)
        // Tab 2 is selected on every resume, so the activity's tab bar points at this screen.
        if (baseActivity is HomePageActivity) (baseActivity as HomePageActivity).selectTab(2)
        // The profile is reloaded on every resume, so a cached profile saved elsewhere appears on
        // return.
        fetchRegistrationDetails()
    }


}
