package com.dalnobex.event.ui.home.home

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dalnobex.event.R
import com.dalnobex.event.dao.dataclasses.EBadgeSponsorsAndPartners
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.databinding.EbadgeBottomSheetFullNewBinding
import com.dalnobex.event.databinding.SponsorsEbadgeItemBinding
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.syncresponse.partners.RMPartner
import com.dalnobex.event.networking.response.syncresponse.sponsors.RMSponsor
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.QRCodeGenerator
import com.dalnobex.event.utils.RoundedBackgroundSpan
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.getRoundedCornerBitmap
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.hide
import com.dalnobex.event.utils.show
import com.dalnobex.event.utils.disable
import com.dalnobex.event.utils.isZero
import com.dalnobex.event.utils.firstCapitalOnly
import com.dalnobex.event.utils.loadImage
import com.dalnobex.event.utils.addSingleClickListener
import com.rd.utils.DensityUtils
import kotlin.jvm.internal.Ref

class HomeFragment : BaseFragment(), OnRecyclerViewClickListener, View.OnClickListener,
    HomePageActivity.FragmentInterface, ReloadScreen, ReloadAttendees {

    private fun showFullScreenEbadge() {
        // The dialog and views below need an attached context; requireContext() would throw once
        // the fragment is detached.
        if (!isAdded) return

        val binding = EbadgeBottomSheetFullNewBinding.inflate(LayoutInflater.from(context))
        val dialog =
            Dialog(
                requireContext(),
                R.style.FullScreenDialogStyleLikeBottomSheet
            )
        dialog.setContentView(binding.root)
        // -1 is MATCH_PARENT for both width and height, so the dialog fills the screen even though
        // its style mimics a bottom sheet.
        dialog.getWindow()?.setLayout(-1, -1)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        loadImage(requireContext(), baseActivity.storageUrl() + baseActivity.getAppEdition()?.logo, binding.imgEventLogo)

        val handlerInitialized = Ref.BooleanRef()

        binding.squareProgressBar.setColor(mPrimaryColor)
        binding.squareProgressBar.setOutline(false)
        binding.squareProgressBar.setProgress(100.0)
        binding.squareProgressBar.setRoundedCorners(true, 13f)
        binding.cardQrcode.radius = 15f
        binding.squareProgressBar.setWidthInDp(10)


            val params =
                binding.qrcode.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(
                DensityUtils.dpToPx(6),
                DensityUtils.dpToPx(6),
                DensityUtils.dpToPx(6),
                DensityUtils.dpToPx(6)
            )


            val bitmap = QRCodeGenerator.createQrCode(content = baseActivity.getRegistrationNumber().toString())
        var roundedBitmap: Bitmap? = null
            if (bitmap != null) {
                roundedBitmap = getRoundedCornerBitmap(bitmap, 10)
                binding.qrcode.setImageBitmap(roundedBitmap)
                binding.overlayInclude.qrcodeOverlayLayout.gone()
            } else {
                // Without a QR bitmap there is nothing to show, so the badge closes itself;
                // roundedBitmap stays null and is still passed on to the timer and overlay
                // handlers.
                dialog.dismiss()
            }

        binding.cardbackground.setCardBackgroundColor(
            baseActivity.getLoginDetail()?.screenColorInt ?: mPrimaryColor
        )
        val clickQrCode = (
                "\n" +
                        "\n" +
                        getString(R.string.click_qr_code_for_more_details)
                )
        // The registration number comes first, then two line breaks and the hint, so the spans
        // below cover indices 0 until the number's length and leave the hint unstyled.
        val sp =
            SpannableString(registrationNumber.toString() + clickQrCode)
        val i0 =
            StyleSpan(Typeface.BOLD)
        // Inclusive-inclusive lets bold spread to text inserted at either edge of the number; the
        // size and background spans stop at the edges.
        sp.setSpan(
            i0,
            0,
            registrationNumber.toString().length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // The number is drawn at 1.5 times the base text size, e.g. 16sp text renders at 24sp.
        sp.setSpan(
            RelativeSizeSpan(1.5f),
            0,
            registrationNumber.toString().length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )


        val textColor = ContextCompat.getColor(requireContext(), R.color.white)
        val spanBgColor = ContextCompat.getColor(requireContext(), R.color.black)

        sp.setSpan(
            RoundedBackgroundSpan(textColor, spanBgColor),
            // startIndex
            0,
            // endIndex
            registrationNumber.toString().length,
            // flag
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.txtClickQrCode.text = sp


            // When the stored exhibitor id is zero, the entity name is used as the company name
            // even if an exhibitor object exists.
            val isExhibitorEntityName =
                isZero(
                    appPreferenceManager.getExhibitorId()
                )
            binding.txtFullName.text =
                java.lang.String.format(
                    "%s %s",
                    baseActivity.getLoginDetail()?.firstName?.let { firstCapitalOnly(it) },
                    baseActivity.getLoginDetail()?.lastName?.let { firstCapitalOnly(it) }
                )


        val companyName =
            if (baseActivity.getLoginDetail()?.exhibitor == null || isExhibitorEntityName) {
                baseActivity.getLoginDetail().entityName
            } else {
                // The exhibitor's catalog name wins when present; a null catalog name falls back
                // to the entity name.
                baseActivity.getLoginDetail()?.exhibitor!!.catalogName
                    ?: baseActivity.getLoginDetail().entityName
            }

        binding.txtCompanyName.text = companyName
        val registrationDetail: ProfileDetail? = baseActivity.fetchRegistrationDetails()

            // This replaces the company name set just above with the registration detail's entity
            // name, and the !! throws if no registration detail was fetched.
            binding.txtCompanyName.text = registrationDetail!!.getEntityName()
        // Null and empty country both end up as an empty string, which also decides whether the
        // separator is shown.
        val country =
            if (TextUtils.isEmpty(
                    registrationDetail.getCountry()?.getCountry() ?: ""
                )
            ) "" else registrationDetail.getCountry()?.getCountry()
        binding.txtViewCountry.text = country
        if (TextUtils.isEmpty(country)) {
            binding.txtViewSeparator.hide()
        }

        if (!TextUtils.isEmpty(registrationDetail.getCategoryAlias())) {
            binding.txtPersonaType.text = registrationDetail.getCategoryAlias()
        } else {
            binding.txtPersonaType.gone()
        }

        // Both branches disable the button; only the icon's visibility depends on whether a code
        // exists.
        if (registrationDetail.getDtcmCode() == null) {
            binding.btnViewDtcmCode.disable()
            binding.btnViewDtcmCodeIcon.hide()
        } else {
            binding.btnViewDtcmCode.disable()
            binding.btnViewDtcmCodeIcon.show()
        }

        DrawableUtil.applyRadius(binding.btnViewDtcmCode, 10f)


            val codeBitmap = roundedBitmap
            // The countdown is created after the QR image is set and is cancelled on QR click,
            // close, and dismiss, so it never outlives the dialog.
            val countDownTimer =
                handlerTimer(
                    params,
                    codeBitmap,
                    binding.squareProgressBar,
                    binding.qrcode,
                    binding.overlayInclude.qrcodeOverlayLayout
                )


        // Tapping the QR code switches the home activity to tab 2 and pushes that tab's fragment
        // before closing the badge.
        binding.qrcode.setOnClickListener {
            (baseActivity as HomePageActivity).selectTab(2)
            (baseActivity as HomePageActivity).pushFragments(2)
            dialog.dismiss()
            countDownTimer.cancel()
        }

            binding.overlayInclude.qrcodeOverlayLayout.setOnClickListener { view: View? ->
                showFullScreenEbadgeLambda36(
                    params,
                    binding,
                    roundedBitmap,
                    countDownTimer,
                    view
                )
            }

        binding.btnIvClose.setOnClickListener { view: View? ->
            showFullScreenEbadgeLambda37(
                dialog,
                countDownTimer,
                null,
                view
            )
        }


        // The handler and runnable are held in refs so the runnable can reschedule itself through
        // the same handler while the touch listener starts and stops it.
        val mHandler = Ref.ObjectRef<Handler?>()
        val mAction = Ref.ObjectRef<Runnable?>()

        mAction.element = Runnable { showFullScreenEbadgeLambda38(binding, mHandler, mAction, 100L) }

        // Holding the button first waits 300 ms, then repeats every 100 ms until release.
        binding.btnRight.setOnTouchListener(
            HomeFragmentShowFullScreenEbadge9(
                mHandler = mHandler,
                mAction = mAction,
                delay = 300L
            )
        )

        val mHandlerLeft = Ref.ObjectRef<Handler?>()
        val mActionLeft = Ref.ObjectRef<Runnable?>()
        mActionLeft.element = Runnable { showFullScreenEbadgeLambda39(binding, mHandlerLeft, mActionLeft, 100L) }

        binding.btnLeft.setOnTouchListener(
            HomeFragmentShowFullScreenEbadge11(
                mHandler = mHandlerLeft,
                mAction = mActionLeft,
                delay = 300L
            )
        )

            val barcodeLayoutParams =
                binding.barcode.layoutParams as ConstraintLayout.LayoutParams
            barcodeLayoutParams.setMargins(
                DensityUtils.dpToPx(0),
                DensityUtils.dpToPx(0),
                DensityUtils.dpToPx(0),
                DensityUtils.dpToPx(0)
            )


        binding.btnViewDtcmCodeIcon.setOnClickListener { view: View? ->
            showFullScreenEbadgeLambda43(
                handlerInitialized,
                barcodeLayoutParams,
                binding,
                null,
                registrationDetail,
                view
            )
        }
        binding.overlayIncludeBarCode.barcodeOverlayLayout.setOnClickListener { view: View? ->
            showFullScreenEbadgeLambda46(
                binding,
                this,
                view
            )
        }

        // Every way the dialog closes, including back press and outside touch, goes through this
        // listener with the countdown.
        dialog.setOnDismissListener { di: DialogInterface? ->
            showFullScreenEbadgeLambda47(
                countDownTimer,
                null,
                di
            )
        }


        // Only sponsors and partners of the current edition whose ePoster flag equals 1 appear on
        // the badge.
        val sponsorsList: MutableList<RMSponsor> =
            RealmSingleton.fetchAsMutableList(
                RMSponsor::class.java,
                "editionId",
                getEditionID(),
                "ePoster",
                1
            )
        val partnerList: MutableList<RMPartner> =
            RealmSingleton.fetchAsMutableList(
                RMPartner::class.java,
                "editionId",
                getEditionID(),
                "ePoster",
                1
            )
        // The strip stays in its layout-defined state when both lists are empty and is shown once
        // either list has an entry.
        if (!(partnerList.isEmpty()) || !(sponsorsList.isEmpty())) {
            binding.horizontalScrollView.show()
        }
        val addSponsorAndPartner: MutableList<EBadgeSponsorsAndPartners> = ArrayList<EBadgeSponsorsAndPartners>()
        if (sponsorsList.size > 0) {
            for (sponsors: RMSponsor in sponsorsList) {
                addSponsorAndPartner.add(
                    EBadgeSponsorsAndPartners(
                        sponsors.getName(),
                        AppConstants.SPONSOR,
                        sponsor = sponsors
                    )
                )
            }
        }
        if (partnerList.size > 0) {
            for (partner: RMPartner in partnerList) {
                addSponsorAndPartner.add(
                    EBadgeSponsorsAndPartners(
                        partner.getName(),
                        AppConstants.PARTNER,
                        partner = partner
                    )
                )
            }
        }
        // Both kinds are merged into one list and ordered by sortBy, so sponsors and partners can
        // interleave; sorting a single entry changes nothing.
        if ((addSponsorAndPartner.size > 1)) {
            addSponsorAndPartner.sortBy { it.sortBy }
        }
        for (sponsorsAndPartners: EBadgeSponsorsAndPartners in addSponsorAndPartner) {
            val imagesLayoutItems =
                SponsorsEbadgeItemBinding.inflate(LayoutInflater.from(context))
            // Each entry holds either a sponsor or a partner; an entry with neither adds no view.
            if (sponsorsAndPartners.sponsor != null) {
                // The logo's tag holds the sponsor or partner id so the shared click handler can
                // tell which one was tapped.
                imagesLayoutItems.imgSponsor
                    .setTag(sponsorsAndPartners.sponsor!!.sponsorId)
                loadImage(
                    requireContext(),
                    NetworkController.getInstance()
                        .makeUrl(sponsorsAndPartners.sponsor!!.logoThumbnail),
                    imagesLayoutItems.imgSponsor
                )
                binding.imagesLayout.addView(imagesLayoutItems.root)

                // Plain clicks are turned off and the single-click listener handles taps instead.
                imagesLayoutItems.imgSponsor.setClickable(false)
                addSingleClickListener(
                    imagesLayoutItems.imgSponsor,
                    HomeFragmentShowFullScreenEbadge181
                )
            } else if (sponsorsAndPartners.partner != null) {
                imagesLayoutItems.imgSponsor
                    .setTag(sponsorsAndPartners.partner!!.partnerId)
                loadImage(
                    requireContext(),
                    NetworkController.getInstance()
                        .makeUrl(sponsorsAndPartners.partner!!.logoThumbnail),
                    imagesLayoutItems.imgSponsor
                )
                binding.imagesLayout.addView(imagesLayoutItems.root)

                imagesLayoutItems.imgSponsor.setClickable(false)
                addSingleClickListener(
                    imagesLayoutItems.imgSponsor,
                    HomeFragmentShowFullScreenEbadge182
                )
            }
        }
    }
}
