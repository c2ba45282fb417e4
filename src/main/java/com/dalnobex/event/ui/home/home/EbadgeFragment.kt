/*
 * Shows the user's e-badge: a QR code built from the activity's registration number, a name line,
 * a designation, a category, and two lists of privilege and option names taken from a stored
 * ProfileDetail. onViewCreated binds the views, themes the toolbar and sets up both RecyclerViews.
 * Guest users get a login dialog and an empty-state panel instead of the badge content. Each
 * onResume reads the stored profile again and passes its names to the adapters. disableScreenShot
 * is called in onStart and enableScreenShot in onStop, so the two calls bracket the time the
 * fragment is started.
 */
package com.dalnobex.event.ui.home.home

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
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
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.enums.EnumMobilePersona
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.home.adapter.ItemsAdapterV2
import com.dalnobex.event.ui.home.adapter.OptionsAdapterV2
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DimensionUtil
import com.dalnobex.event.utils.QRCodeGenerator
import com.dalnobex.event.utils.firstCapitalOnly
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.hide
import com.dalnobex.event.utils.show

class EbadgeFragment : BaseFragment() {

    private lateinit var mToolbar: Toolbar
    private lateinit var qrContainer: View
    private lateinit var toolbarTitle: AppCompatTextView
    private lateinit var optionsRecyclerView: RecyclerView
    private lateinit var itemsRecyclerView: RecyclerView
    private lateinit var cardQrcode: CardView
    /**
     * Both adapters are created in createRecyclerViews, and the later ?. calls do nothing while
     * they are still null.
     */
    private var itemsAdapter: ItemsAdapterV2? = null
    private var optionsAdapter: OptionsAdapterV2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opts this fragment into options-menu callbacks from its host activity.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ebadge_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These lateinit fields must be assigned before createRecyclerViews runs, because it reads
        // both RecyclerViews.
        mToolbar = requireView().findViewById(R.id.toolbar)
        qrContainer = requireView().findViewById(R.id.qr_container)
        toolbarTitle = requireView().findViewById(R.id.toolbar_title)
        itemsRecyclerView = requireView().findViewById(R.id.rv_priviliges)
        optionsRecyclerView = requireView().findViewById(R.id.rv_options)
        cardQrcode = requireView().findViewById(R.id.card_qrcode)

        createThemedToolbar(mToolbar, toolbarTitle, true, getString(R.string.e_badge))

        qrContainer.setBackgroundColor(baseActivity.primaryColor)
        createRecyclerViews()

        // The cast requires innerLayout's parent to be a FrameLayout, or it throws
        // ClassCastException; 64 dp is converted to pixels so the margin scales with screen
        // density.
        val layoutParams =
            requireView().findViewById<ConstraintLayout>(R.id.innerLayout).layoutParams as FrameLayout.LayoutParams
        layoutParams.bottomMargin = DimensionUtil.dpToPx(64)
    }

    private fun populateHeaderData(mData: ProfileDetail?) {
        val qrCode = baseActivity.registrationNumber.toString()
        // Only the content is given; size and colours use the generator's defaults.
        val qrCodeBitmap =
            QRCodeGenerator.createQrCode(content = qrCode)
        val qrCodeImg: AppCompatImageView = requireView().findViewById(R.id.img_qr_code)
        qrCodeImg.setImageBitmap(qrCodeBitmap)
        // Uses the login detail's screen colour, and falls back to the theme's primary colour when
        // loginDetail or its colour is null.
        val screenColor: Int =
            baseActivity?.loginDetail?.screenColorInt ?: baseActivity.primaryColor
        cardQrcode.setCardBackgroundColor(screenColor)
        val txtName: AppCompatTextView = requireView().findViewById(R.id.txt_name)
        // A missing part is left out, with its separating space.
        val name = listOfNotNull(
            mData?.salutation?.salutation,
            baseActivity?.loginDetail?.firstName?.firstCapitalOnly(),
            baseActivity?.loginDetail?.lastName?.firstCapitalOnly()
        ).joinToString(" ")
        txtName.text = name
        // The designation is set only when a profile was stored; otherwise the view keeps whatever
        // text the layout gives it.
        if (mData != null) {
            val txtDesignation: TextView = requireView().findViewById(R.id.txt_designation)
            txtDesignation.text = mData.industryJobFunction?.jobFunction
        }


    }

    private fun createRecyclerViews() {
        ControlUtil.getInstance().setUpLinearRecyclerView(itemsRecyclerView, RecyclerView.VERTICAL, false, true)
        ControlUtil.getInstance().setUpLinearRecyclerView(optionsRecyclerView, RecyclerView.VERTICAL, false, true)

        // Both click callbacks ignore their four arguments, so tapping a row has no effect.
        itemsAdapter =
            ItemsAdapterV2(requireContext()) { _, _, _, _ -> }
        optionsAdapter =
            OptionsAdapterV2(requireContext()) { _, _, _, _ -> }

        // setHasStableIds throws once the adapter has registered observers, so it must be called
        // before the adapter is attached to its RecyclerView.
        itemsAdapter?.setHasStableIds(true)
        itemsRecyclerView.adapter = itemsAdapter
        optionsAdapter?.setHasStableIds(true)
        optionsRecyclerView.adapter = optionsAdapter
        // For a guest, the badge content is replaced by a login prompt and an empty state.
        if (editionPreferences.isGuestUser) {
            (baseActivity as HomePageActivity).showLoginAlertDialog(object :
                HomePageActivity.DialogButtonClick {
                override fun onPositiveButtonClick() {
                    // openLoginActivity runs at once, and the back press is posted 150 ms later,
                    // so login starts before this screen is popped.
                    Handler().postDelayed(
                        { (baseActivity as HomePageActivity).onBackPressed() },
                        150
                    )
                    (baseActivity as HomePageActivity).openLoginActivity()
                }

                override fun onNegativeButtonClick() {
                    Handler().postDelayed(
                        { (baseActivity as HomePageActivity).onBackPressed() },
                        150
                    )
                }
            })
            // Hides the badge content and shows the empty-state panel, tinted with the activity's
            // primary colour.
            hide(requireView().findViewById(R.id.nested_scroll))
            val emptyStateLayout: EmptyStateLayout = requireView().findViewById(R.id.empty_layout)
            show(emptyStateLayout)
            baseActivity?.let { baseActivity ->
                emptyStateLayout.fillVectorColor(
                    R.drawable.ic_not_loggedin,
                    baseActivity.primaryColor
                )
            }
        } else {
            // Signed-in users see the badge content and not the empty state.
            show(requireView().findViewById(R.id.nested_scroll))
            hide(requireView().findViewById(R.id.empty_layout))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {

        }
    }

    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.toolbar_inner_view, fragment)
        // commitAllowingStateLoss still commits after the activity has saved its state, but that
        // change can be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Reads the profile saved under "user_registration_data"; when none is stored, mData is null,
     * the header still shows the login names, and both lists stay empty.
     */
    private fun fetchRegistrationDetails() {
        val mData: ProfileDetail? =
            easyPreference.getObject("user_registration_data",
                ProfileDetail::class.java)
        populateHeaderData(mData)
        val registrationItems = mData?.registrationItems
        val privileges: MutableList<String> = ArrayList()
        if (registrationItems != null) {
            for (items in registrationItems) {
                // Registration entries with no item are skipped rather than adding a blank name.
                val item = items.item ?: continue
                privileges.add(item.name)
            }
        }
        // The privilege header and list are shown only when at least one name was found; otherwise
        // they keep their layout visibility.
        if (privileges.isNotEmpty()) {
            val txtPriviliges = requireView().findViewById<TextView>(R.id.txt_priviliges)
            show(txtPriviliges)
            show(itemsRecyclerView)
            itemsAdapter?.addItems(privileges)
        }
        val persona =
            EnumMobilePersona.values().filter {
                it.string == baseActivity?.userType
            }
        // TextUtils.isEmpty treats null and "" alike, and gone removes the view so it takes up no
        // space.
        if (!TextUtils.isEmpty(mData?.categoryAlias))
            requireView().findViewById<TextView>(R.id.txt_category_type).text =
                mData?.categoryAlias else
            gone(requireView().findViewById(R.id.txt_category_type))

        val options: MutableList<String> = ArrayList()
        mData?.registrationOptions?.forEach {
            options.add(it.name)
        }
        // Unlike privileges, options are explicitly shown or hidden in both cases.
        if (options.isNotEmpty()) {
            // This lookup is nullable and guarded with let, so a layout without txt_options does
            // not crash here.
            val txtOptions: TextView? = requireView().findViewById(R.id.txt_options)
            txtOptions?.let { show(it) }
            show(optionsRecyclerView)
            optionsAdapter?.addItems(options)
        } else {
            hide(requireView().findViewById(R.id.txt_options))
            hide(optionsRecyclerView)
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d("Inbox", "onResume: 1" + (baseActivity as HomePageActivity).curTabId)
        // Marks the third tab, index 2, as selected when the host is a HomePageActivity.
        if (baseActivity is HomePageActivity) (baseActivity as HomePageActivity).selectTab(2)
        // Runs on every resume, so the badge reflects the profile as it is currently stored.
        fetchRegistrationDetails()
    }

    override fun onStop() {
        super.onStop()
        enableScreenShot()
    }


    override fun onStart() {
        super.onStart()
        disableScreenShot()
    }

    companion object {
        @JvmStatic
        fun newInstance(): EbadgeFragment {
            return EbadgeFragment()
        }
    }
}
