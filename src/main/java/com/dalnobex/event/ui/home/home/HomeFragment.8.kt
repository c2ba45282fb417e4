package com.dalnobex.event.ui.home.home

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.dalnobex.event.R
import com.dalnobex.event.databinding.FullscreenEbadgeDialogBinding
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.response.appmodules.RMAppModule
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.ui.b2b.agenda.detail.MeetingDetailFragment
import com.dalnobex.event.ui.b2b.allpeople.detail.PeopleDetailActivity
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.BottomSheetDialog
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.product.detail.ProductDetailActivity
import com.dalnobex.event.ui.session.detail.SessionDetailActivity
import com.dalnobex.event.ui.session.lecture.detail.LectureDetailActivity
import com.dalnobex.event.utils.InteractiveNestedScrollView
import com.dalnobex.event.utils.QRCodeGenerator
import com.dalnobex.event.utils.firstCapitalOnly
import java.io.File
import java.util.Locale

class HomeFragment : BaseFragment(), OnRecyclerViewClickListener,
    View.OnClickListener, HomePageActivity.FragmentInterface, ReloadScreen, ReloadAttendees {

    private var isBottomBarHidden = false

    private var nestedScrollView: InteractiveNestedScrollView? = null
    private fun updateAppEditionModule(appEditionModule: RMAppModule) {
        // In RTL layouts the Arabic identifier is preferred, falling back to the default
        // identifier when the Arabic one is null or empty.
        var identifire: String?
        identifire = if (baseActivity.isRtl()) {
            if (TextUtils.isEmpty(appEditionModule.moduleIdentifierArabic)) appEditionModule.moduleIdentifier else appEditionModule.moduleIdentifierArabic

        } else {
            appEditionModule.moduleIdentifier
        }
        val stringModule = appEditionModule.name
        // Modules with no type get neither an icon nor an action key and are left exactly as
        // received.
        if (appEditionModule.type == null) return
        // Icons and descriptions are picked by the exact English name string; any other name keeps
        // whatever icon and description it already had.
        if(stringModule=="Leads")
        {
            appEditionModule.menuIconDrawable = R.drawable.ic_visitor_home
            appEditionModule.desc=getString(R.string.check_your_leads)
        }
        else if(stringModule=="E-Badge")
        {
            appEditionModule.menuIconDrawable = R.drawable.ic_e_badge
        }
        else if(stringModule=="My Products" || stringModule=="Products")
        {
            appEditionModule.menuIconDrawable = R.drawable.ic_my_products_svg
            appEditionModule.desc=getStringRes(R.string.menu_my_products_sub_title)
        }
        else if(stringModule=="Messaging")
        {
            appEditionModule.menuIconDrawable = R.drawable.ic_messaging_home
            appEditionModule.desc=getString(R.string.connect_with_visitors)
        }
        else if(stringModule=="My Favorites")
        {
            appEditionModule.menuIconDrawable = R.drawable.ic_favorites_svg
        }
        else if(stringModule=="My Agenda")
        {
            appEditionModule.menuIconDrawable = R.drawable.ic_my_agenda_svg
        }
        // Builds the action key from the display name: runs of whitespace or hyphens become one
        // underscore, then upper case in Locale.ENGLISH so the result does not depend on the
        // device language. Example: "E-Badge" gives "E_BADGE" and "My Agenda" gives "MY_AGENDA",
        // the keys compared in onItemViewClick.
        val module= if (stringModule.isEmpty()) "" else stringModule.replace("[\\s-]+".toRegex(), "_").uppercase(
            Locale.ENGLISH)

        appEditionModule.action=module
        Log.d("Modules2Identifier",identifire)
        Log.d("Modules2String",stringModule)
        Log.d("Modules2Action",appEditionModule.action)
    }



    override fun onItemViewClick(
        obj: Any,
        parent: ViewGroup,
        view: View,
        position: Int
    ) {
        if (obj is RMAppModule) {
            val modulesNew: RMAppModule = obj as RMAppModule
            Log.d("Action", modulesNew.action )
            // Guest users are stopped with the login prompt only for modules that require login
            // (loginReq == 1); every other module opens normally.
            when (editionPreferences.isGuestUser && modulesNew.loginReq == 1) {
                true -> {

                    (baseActivity as HomePageActivity).showLoginAlertDialog()
                }

                else ->
                    when (modulesNew.action) {

                    "E_BADGE" -> {
                        showFullScreenEbadge()
                    }
                    else -> {
                        // Same identifier choice as in updateAppEditionModule: Arabic in RTL
                        // unless it is empty.
                        val identifier = if (baseActivity.isRtl()) {
                            if (TextUtils.isEmpty(obj.moduleIdentifierArabic)) obj.moduleIdentifier else obj.moduleIdentifierArabic
                        } else {
                            obj.moduleIdentifier
                        }
                        (requireActivity() as HomePageActivity).replaceFragmentsFromSideMenu(
                            modulesNew.action, identifier
                        )
                    }
                }
            }

        } else if (obj is RMExhibitor) {
            val frag = ExhibitorDetailActivity.newInstance(obj.exhibitorId)
            (requireActivity() as HomePageActivity).showFragment(frag)
        } else if (obj is RMExhibitorProduct) {
            val productFragment = ProductDetailActivity.newInstance(obj.exhibitorProductId, "", false)
            (requireActivity() as HomePageActivity).showFragment(productFragment)
        } else if (obj is RMLecture) {
            val frag = LectureDetailActivity.newInstance(obj.id, obj.name, position)
            (requireActivity() as HomePageActivity).showFragment(frag)
        } else if (obj is RMSession) {
            val frag = SessionDetailActivity.newInstance(obj.id, obj.name)
            (requireActivity() as HomePageActivity).showFragment(frag)
        } else if (obj is AllPeople) {

            (requireActivity() as HomePageActivity).showFragment(
                PeopleDetailActivity.newInstance(
                    obj.registrationId
                )
            )
        } else if (obj is Meeting) {

            (requireActivity() as HomePageActivity).showFragment(
                MeetingDetailFragment.newInstance(
                    obj.meetingId
                )
            )
        }

    }



    override fun onResume() {
        super.onResume()
        // Sync is started only when none is already running and the network is up, which keeps two
        // syncs from overlapping on repeated resumes.
        if (!AppConstants.syncInProcess && isNetworkConnected) {
            // launchWhenResumed runs the block only while the fragment is resumed and suspends it
            // when the fragment pauses.
            lifecycleScope.launchWhenResumed {
                (baseActivity as HomePageActivity).callSyncApi()
            }
        } else {
            Log.d("SyncApiAsync", "Method Not Called")
        }
        // The "reload_home_for_b2b" flag, read with a false default, asks for the B2B data to be
        // fetched again when this screen comes back.
        if (easyPreference.getBoolean("reload_home_for_b2b", false)) {
            reloadB2BApis()
        }
        Log.d("Inbox", "onResume: 1" + (baseActivity as HomePageActivity).curTabId)
        // Resuming home marks the first tab (index 0) as selected.
        if (baseActivity is HomePageActivity) {
            (baseActivity as HomePageActivity).selectTab(0)
        }
        // Applies the stored bottom-bar state again, since other screens may have changed the bar
        // while this one was paused.
        toggleBottomBarVisibility("on_resume")
    }

    private fun restoreNestedScrollState() {
        val scrollView = nestedScrollView
    }

    /**
     * calledFrom is used only in the log message.
     */
    private fun toggleBottomBarVisibility(calledFrom: String="from_on_resume") {
        Log.d("HomeResume", "onResume: 1" + isBottomBarHidden +" "+calledFrom)
        if (isBottomBarHidden) {
            hideBottomBar()
        } else {
            showBottomBar()
        }
    }

    private fun downloadCertificate() {
        val uri = Uri.parse("https://docs.example/uploads/terms-conditions.pdf")
        val lastPathSegment: String?= uri.lastPathSegment

        // Splits the last path segment at its dots: "terms-conditions.pdf" gives extension ".pdf"
        // and root name "terms-conditions". Both are null when the URI has no path segment.
        val extention=lastPathSegment?.substring(lastPathSegment.lastIndexOf("."))

        val rootName=lastPathSegment?.substring(0,lastPathSegment.indexOf("."))

        val downloadmanager =
            requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val request = DownloadManager.Request(uri)
        // Allows the download over Wi-Fi and mobile data, but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(false)
        request.setTitle("Certificate Downloading $rootName$extention")
        request.setDescription("Downloading $rootName$extention")
        // From Android Q onward the file is saved in the app-specific external Downloads folder;
        // on older versions it goes to the public Downloads folder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            request.setDestinationInExternalFilesDir(
                requireContext(),
                Environment.DIRECTORY_DOWNLOADS,
                "/${mAppEdition.name}//$rootName$extention"
            )
        } else {
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "/${mAppEdition.name}//$rootName$extention"
            )

        }
        downloadmanager.enqueue(request)

        // guessFileName takes the file name from the URL and the extension MimeTypeMap finds in
        // it.
        val file = URLUtil.guessFileName(
            "https://docs.example/uploads/terms-conditions.pdf",
            null,
            MimeTypeMap.getFileExtensionFromUrl("https://docs.example/uploads/terms-conditions.pdf")
        )
        val downloadedFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                ), file
            )
        } else {
            File(
                requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                file
            )
        }
    }

    private fun showBottomSheetDialog() {
        // The fragment must be attached because requireContext() and layoutInflater are used
        // below.
        if (!isAdded) return
        val layoutInflater = layoutInflater
        val view: View = layoutInflater.inflate(R.layout.ebadge_bottom_sheet, null)
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(view)
        val parent_layout = view.findViewById<ConstraintLayout>(com.dalnobex.derma032019.R.id.parent_layout)
        val txt_name = view.findViewById<AppCompatTextView>(com.dalnobex.derma032019.R.id.txt_name)
        val img_qrCode = view.findViewById<AppCompatImageView>(com.dalnobex.derma032019.R.id.img_qr_code)
        val card_qrcode = view.findViewById<CardView>(com.dalnobex.derma032019.R.id.card_qrcode)
        val txt_CMD = view.findViewById<AppCompatTextView>(R.id.textView4)
        val img_close = view.findViewById<AppCompatImageView>(com.dalnobex.derma032019.R.id.img_close)
        // The card uses the login screen colour when there is one, otherwise the primary colour.
        card_qrcode.setCardBackgroundColor( baseActivity?.loginDetail?.screenColorInt?:mPrimaryColor)
        // The QR code encodes the registration number as text.
        val qrCode = QRCodeGenerator.createQrCode(text = baseActivity.registrationNumber.toString())

        // Missing first or last names are formatted as the text "null".
        val name: String = String.format(
            "%s %s",
            baseActivity?.loginDetail?.firstName?.firstCapitalOnly(),
            baseActivity?.loginDetail?.lastName?.firstCapitalOnly()
        )
        txt_name.text = name

        // If no QR bitmap could be made, dismiss() runs before show(), so the sheet still appears,
        // without a QR image.
        if (qrCode != null) {
            img_qrCode.setImageBitmap(qrCode)
        } else {
            dialog.dismiss()
        }
        img_close.setOnClickListener {
            dialog.dismiss()
        }
        // Tapping the QR card selects tab 2 with withWatsup = true and closes the sheet.
        card_qrcode.setOnClickListener {
            (baseActivity as HomePageActivity).selectTab(2, withWatsup = true)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showEbadge() {
        val binding: FullscreenEbadgeDialogBinding = FullscreenEbadgeDialogBinding.inflate(LayoutInflater.from(context))
        // The dialog is shown as soon as it is built, stretched to fill the screen; only the close
        // button dismisses it.
        val dialog = Dialog(requireContext(), R.style.FullScreenDialogWithFadeAnimation).apply {
            setContentView(binding.root)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            show()
        }

        binding.btnIvClose.setOnClickListener {
            dialog.dismiss()
        }
    }



}
