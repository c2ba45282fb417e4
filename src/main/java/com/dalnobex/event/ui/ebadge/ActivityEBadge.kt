/*
 * Shows a full-screen electronic badge: a QR code of the registration number inside a square
 * progress bar that drains over 30 seconds, the attendee's name, company, country and persona, an
 * optional barcode, and a strip of sponsor and partner logos that can be scrolled by holding arrow
 * buttons. onCreate attaches the presenter and calls getAppEditionDetail. When onApplyTheme runs,
 * it asks the presenter for the registration, and populateData passes the result to
 * showFullScreenEbadge, which builds every view and listener. The countdown timer is kept in a
 * field so onDestroy can cancel it. Tapping the QR code or the close button sets the activity
 * result and then finishes.
 */
package com.dalnobex.event.ui.ebadge

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalnobex.event.R
import com.dalnobex.event.dao.dataclasses.EBadgeSponsorsAndPartners
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.databinding.ActivityEbadgeBinding
import com.dalnobex.event.databinding.SponsorsEbadgeItemBinding
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.dalnobex.event.networking.response.syncresponse.partners.RMPartner
import com.dalnobex.event.networking.response.syncresponse.sponsors.RMSponsor
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.MyCountDownTimer
import com.dalnobex.event.utils.QRCodeGenerator
import com.dalnobex.event.utils.squareprogressbar.SquareProgressView
import com.dalnobex.event.utils.addSingleClickListener
import com.dalnobex.event.utils.firstCapitalOnly
import com.dalnobex.event.utils.getPersonaName
import com.dalnobex.event.utils.getRoundedCornerBitmap
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.hide
import com.dalnobex.event.utils.loadImage
import com.dalnobex.event.utils.show
import com.rd.utils.DensityUtils
import kotlin.jvm.internal.Ref

class ActivityEBadge : BaseActivity(), EbadgeContract.View {
    private lateinit var binding: ActivityEbadgeBinding
    private var presenter: EbadgeContract.Presenter? = null
    /**
     * Holds the timer returned by handlerTimer, so onDestroy can cancel it even though the click
     * listeners use their own local reference.
     */
    private var countDownTimer: MyCountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusBarLightMode(this, true)
        // Slide-up entry animation; the finish override plays the slide-bottom pair when leaving.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        binding = ActivityEbadgeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Init presenter
        if (presenter == null) {
            presenter = EbadgePresenter(this)
        }
        // The presenter is attached before getAppEditionDetail, so it is ready when onApplyTheme
        // asks it for registration details.
        presenter?.onViewAttached(this)

        getAppEditionDetail()
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
    }

    override fun showErrorMessage(message: String) {
    }

    override fun populateData(registration: RMRegistration) {
        showFullScreenEbadge(registration)
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)
        // Registration details are loaded once the edition theme is applied
        presenter?.fetchRegistrationDetails(registrationNumber, editionID)
    }

    /**
     * Fills the badge from the registration and wires all interactions. Views and listeners that
     * share state, such as the QR margins, the timer and the DTCM toggle flag, are captured as
     * locals by the listeners created here.
     */
    private fun showFullScreenEbadge(loginDetail: RMRegistration) {
        loadImage(
            this,
            "${storageUrl()}${appEdition?.logo}",
            binding.imgEventLogo
        )

        /*
        SquareProgress Bar config
         */
        binding.squareProgressBar.apply {
            setColor(mPrimaryColor)
            isOutline = false
            setProgress(100.0)
            setRoundedCorners(true, 13F)
            binding.cardQrcode.apply { radius = 15f }
            setWidthInDp(10)
        }
        // These QR layout params are captured by the overlay listener, which resets them to the
        // same 6dp margins when the code is restored.
        val params = binding.qrcode.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(
            DensityUtils.dpToPx(6),
            DensityUtils.dpToPx(6),
            DensityUtils.dpToPx(6),
            DensityUtils.dpToPx(6)
        )
        val bitmap: Bitmap? = QRCodeGenerator.createQrCode(content = registrationNumber.toString())
        var qrBitmap: Bitmap? = null
        // When a QR bitmap is produced it is rounded and the expiry overlay is hidden. When none
        // is produced the activity finishes, but the statements after this one still run with
        // qrBitmap null.
        if (bitmap != null) {
            qrBitmap = getRoundedCornerBitmap(bitmap, 10)
            binding.qrcode.setImageBitmap(qrBitmap)
            gone(binding.overlayInclude.qrcodeOverlayLayout)
        } else {
            finish();
        }
        binding.cardbackground.setCardBackgroundColor(loginDetail.getScreenColorInt())
        // listOfNotNull drops missing names, so a registration with only a last name shows that
        // name with no leading space.
        binding.txtFullName.text = listOfNotNull(
            loginDetail.firstName?.firstCapitalOnly(),
            loginDetail.lastName?.firstCapitalOnly()
        ).joinToString(" ")
        // The base-class registration detail may be null. In that case the country falls back to
        // an empty string and the separator next to it is hidden.
        val registrationDetail = fetchRegistrationDetails()
        val countryName: String =
            registrationDetail?.country?.country ?: ""
        val strCountry: String? = if (TextUtils.isEmpty(countryName)) "" else countryName
        binding.txtCompanyName.text = loginDetail.entityName
        binding.txtViewCountry.text = strCountry
        if (TextUtils.isEmpty(strCountry)) {
            hide(binding.txtViewSeparator)
        }

        binding.txtPersonaType.text =
            getPersonaName(loginDetail.mobilePersona)
        // The barcode button is removed when there is no DTCM code. Because of this, the later !!
        // on dtcmCode is reached only through a visible button or its overlay.
        if (registrationDetail?.dtcmCode == null) {
            gone(binding.btnViewDtcmCode)
        }

        // Toggle state for the DTCM button. It is captured by its click listener, with true
        // meaning the barcode is showing.
        var isDtcm = false;

        DrawableUtil.applyRadius(binding.btnViewDtcmCode, 10f)
        // handlerTimer starts the countdown before returning, so the QR code begins expiring as
        // soon as the badge is built.
        val timer = handlerTimer(
            params, qrBitmap, binding.squareProgressBar,
            binding.qrcode, binding.overlayInclude.qrcodeOverlayLayout
        ).also { countDownTimer = it }

        // Tapping the QR code reports RESULT_OK and closes the badge, stopping the countdown
        // first.
        binding.qrcode.setOnClickListener {
            setSuccessIntent()
            timer.cancel()
        }
        // Tapping the expiry overlay restores the QR code: margins back to 6dp, progress back to
        // full, bitmap re-set, overlay hidden, and the same timer started again.
        binding.overlayInclude.qrcodeOverlayLayout.setOnClickListener {
            params.setMargins(
                DensityUtils.dpToPx(6),
                DensityUtils.dpToPx(6),
                DensityUtils.dpToPx(6),
                DensityUtils.dpToPx(6)
            )
            binding.squareProgressBar.setProgress(100.0)
            binding.qrcode.setImageBitmap(qrBitmap)
            gone(binding.overlayInclude.qrcodeOverlayLayout)
            timer.start()
        }
        binding.btnIvClose.setOnClickListener {
            timer.cancel()
            setCancelIntent()
        }

        // Ref.ObjectRef boxes let the runnable repost itself and see the handler that the touch
        // listener creates later. Each run scrolls 10px right and reposts after 100ms while a
        // handler exists.
        val mHandler = Ref.ObjectRef<Handler?>()
        val mAction = Ref.ObjectRef<Runnable?>()
        mAction.element = Runnable {
            binding.horizontalScrollView.smoothScrollTo(
                binding.horizontalScrollView.scrollX + 10,
                binding.horizontalScrollView.scrollY
            )
            mHandler.element?.postDelayed(mAction.element!!, 100)
        }

        binding.btnRight.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // A second ACTION_DOWN while a handler is already running is consumed
                        // without starting another repeat loop.
                        if (mHandler.element != null) return true
                        mHandler.element = Handler(Looper.getMainLooper())
                        // The first scroll comes after 300ms, then every 100ms. Holding for one
                        // second gives roughly eight steps, about 80px.
                        mHandler.element?.postDelayed(mAction.element!!, 300)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Removing the callback and clearing the handler stops the repost chain.
                        // The next ACTION_DOWN then starts a fresh loop.
                        mHandler.element?.removeCallbacks(mAction.element!!)
                        mHandler.element = null
                    }
                }
                // Returning false leaves the event to the button's own handling.
                return false
            }
        })

        // Mirror of the right-arrow logic, scrolling 10px left per step.
        val mHandlerLeft = Ref.ObjectRef<Handler?>()
        val mActionLeft = Ref.ObjectRef<Runnable?>()
        mActionLeft.element = Runnable {
            binding.horizontalScrollView.smoothScrollTo(
                binding.horizontalScrollView.scrollX - 10,
                binding.horizontalScrollView.scrollY
            )
            mHandlerLeft.element?.postDelayed(mActionLeft.element!!, 100)

        }

        binding.btnLeft.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (mHandlerLeft.element != null) return true
                        mHandlerLeft.element = Handler(Looper.getMainLooper())
                        mHandlerLeft.element?.postDelayed(mActionLeft.element!!, 300)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        mHandlerLeft.element?.removeCallbacks(mActionLeft.element!!)
                        mHandlerLeft.element = null
                    }
                }
                return false
            }
        })

        val paramsBarCode = binding.barcode.layoutParams as ConstraintLayout.LayoutParams
        paramsBarCode.setMargins(
            DensityUtils.dpToPx(0),
            DensityUtils.dpToPx(0),
            DensityUtils.dpToPx(0),
            DensityUtils.dpToPx(0)
        )
        // Switches between the title group and the barcode image, and changes the button label to
        // match.
        binding.btnViewDtcmCode.setOnClickListener {
            if (!isDtcm) {
                paramsBarCode.setMargins(
                    DensityUtils.dpToPx(0),
                    DensityUtils.dpToPx(0),
                    DensityUtils.dpToPx(0),
                    DensityUtils.dpToPx(0)
                )
                binding.btnViewDtcmCode.text = "Hide DTCM Code!"
                isDtcm = true;
                hide(binding.titleGroup)
                show(binding.barcodeNew)
                // Generation is posted so that barcodeNew, just made visible, has been laid out
                // and its measured width and height can size the barcode.
                binding.barcodeNew.post {
                    val width = binding.barcodeNew.measuredWidth
                    val height = binding.barcodeNew.measuredHeight

                    val barcode: Bitmap? = QRCodeGenerator.createBarCode(
                        content = registrationDetail?.dtcmCode!!, height = height, width = width
                    )

                    if (barcode != null) {
                        val bitmap = getRoundedCornerBitmap(barcode, 10)
                        if (bitmap != null) {
                            binding.barcodeNew.setImageBitmap(bitmap)
                        }
                    }
                }
            } else {
                // Hiding only swaps visibility. The barcode bitmap already set stays on the view.
                binding.btnViewDtcmCode.text = "View DTCM Code!"
                isDtcm = false;
                show(binding.titleGroup)
                hide(binding.barcodeNew)
            }
        }


        // DTCM bar code reset on overlay click
        binding.overlayIncludeBarCode.barcodeOverlayLayout.setOnClickListener {
            // Regenerates the barcode at the view's current measured size and resets the barcode
            // progress bar to full before hiding its overlay.
            binding.squareProgressBarCode.setProgress(100.0)
            val width = binding.barcodeNew.measuredWidth
            val height = binding.barcodeNew.measuredHeight

            val barcode: Bitmap? = QRCodeGenerator.createBarCode(
                content = registrationDetail?.dtcmCode!!, height = height, width = width
            )

            if (barcode != null) {
                val bitmap = getRoundedCornerBitmap(barcode, 10)
                if (bitmap != null) {
                    binding.barcodeNew.setImageBitmap(bitmap)
                }
            }
            gone(binding.overlayIncludeBarCode.barcodeOverlayLayout)
        }

        // Sponsors and partners for the current edition, both queried with the same editionId and
        // ePoster arguments.
        val sponsorsList =
            RealmSingleton.fetchAsMutableList(
                RMSponsor::class.java,
                "editionId",
                editionID,
                "ePoster",
                0
            )
        val partnersList =
            RealmSingleton.fetchAsMutableList(
                RMPartner::class.java,
                "editionId",
                editionID,
                "ePoster",
                0
            )
        // The logo strip becomes visible only when at least one sponsor or partner exists.
        if (partnersList.isNotEmpty() || sponsorsList.isNotEmpty()) {
            show(binding.horizontalScrollView)
        }
        // Both kinds go into one list tagged with their type. The sponsor is passed by position
        // and the partner by name.
        val sponsorsAndPartnerList: MutableList<EBadgeSponsorsAndPartners> = arrayListOf()
        for (sponsors in sponsorsList) {
            sponsorsAndPartnerList.add(
                EBadgeSponsorsAndPartners(
                    sponsors.name,
                    AppConstants.SPONSOR,
                    sponsors
                )
            )
        }
        for (partners in partnersList) {
            sponsorsAndPartnerList.add(
                EBadgeSponsorsAndPartners(
                    partners.name,
                    AppConstants.PARTNER,
                    partner = partners
                )
            )
        }

        // Sorting by name mixes the two kinds. For example, sponsor "Beta" and partner "Alpha"
        // display as Alpha, then Beta.
        if (sponsorsAndPartnerList.size > 1) {
            sponsorsAndPartnerList.sortBy { it.name }
        }

        // Each entry inflates its own item. The local binding shadows the activity field, which is
        // why the container is reached through this.binding.
        for (sp in sponsorsAndPartnerList) {
            val binding: SponsorsEbadgeItemBinding =
                SponsorsEbadgeItemBinding.inflate(LayoutInflater.from(this))
            if (sp.sponsor != null) {
                // The sponsor or partner id is stored as the image tag.
                binding.imgSponsor.tag = sp.sponsor!!.sponsorId
                val imageUrl = NetworkController.getInstance()
                    .makeUrl(sp.sponsor!!.logoThumbnail)
                loadImage(
                    this,
                    imageUrl,
                    binding.imgSponsor
                )
                this.binding.imagesLayout.addView(binding.root)
                binding.imgSponsor.isClickable = false;
                binding.imgSponsor.addSingleClickListener { }
            } else if (sp.partner != null) {
                binding.imgSponsor.tag = sp.partner!!.partnerId
                val imageUrl = NetworkController.getInstance()
                    .makeUrl(sp.partner!!.logoThumbnail)
                loadImage(
                    this,
                    imageUrl,
                    binding.imgSponsor
                )
                this.binding.imagesLayout.addView(binding.root)
                binding.imgSponsor.isClickable = false;
                binding.imgSponsor.addSingleClickListener { }
            }
        }
    }


    /**
     * Builds and starts a 30-second countdown with a 1ms tick interval that drives the QR progress
     * bar, and returns it so callers can cancel or restart it.
     */
    private fun handlerTimer(
        params: ConstraintLayout.LayoutParams, bitmap: Bitmap?,
        squareProgressBar: SquareProgressView,
        qrcode: AppCompatImageView, cardQrcodeOverlay: ConstraintLayout
    ): MyCountDownTimer {
        val myCountDownTimer = object : MyCountDownTimer(30000, 1) {
            override fun onTick(millisUntilFinished: Long) {
                // Converts remaining time to percent: 30000ms gives 100, 15000ms gives 50, 3000ms
                // gives 10.
                squareProgressBar.setProgress(millisUntilFinished / 300.0)
            }

            override fun onFinish() {
                // At expiry the bar empties and the overlay is shown over the QR code. Tapping
                // that overlay restores the code.
                squareProgressBar.setProgress(0.0)
                show(cardQrcodeOverlay)
            }
        }
        myCountDownTimer.start()
        return myCountDownTimer
    }

    /**
     * Reports RESULT_CANCELED with an empty Intent, then closes through the overridden finish.
     */
    private fun setCancelIntent() {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * Reports RESULT_OK with an empty Intent, then closes through the overridden finish.
     */
    private fun setSuccessIntent() {
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun onDestroy() {
        // Cancelling here stops timer callbacks from updating the progress bar and overlay after
        // the activity is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Every exit path, including the result setters and a failed QR generation, plays the
     * slide-bottom transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
    }

    companion object {
        const val EBADGE_CODE = 1233
    }
}
