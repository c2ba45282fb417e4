/*
 * Shows a terms screen before adding a product. onCreate binds the views, wires the accept and
 * link clicks, and requests edition details. onApplyTheme then tints the toolbar, button and
 * checkbox with the primary color and fetches the user's exhibitor record, filling in the name and
 * logo or closing the screen on failure. Accepting can store a don't-show-again flag, then moves
 * on to AddProductActivity.
 */
package com.dalnobex.event.ui.product.terms

import android.content.ActivityNotFoundException
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.CompoundButtonCompat
import com.dalnobex.event.R
import com.dalnobex.event.dao.local.ExhibitorDao
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.product.create.AddProductActivity
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.NetworkUtil
import com.dalnobex.event.utils.loadWithPlaceHolder

class ProductTermsActivity : BaseActivity() {
    private lateinit var textProdTerms: TextView
    private lateinit var imgExhibitor: ImageView
    private lateinit var textName: TextView
    private lateinit var textExSubTitle: TextView
    private lateinit var textTermLink: TextView
    private lateinit var chkDontShowAgain: AppCompatCheckBox
    private lateinit var btnAccept: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_terms)
        textProdTerms = findViewById(R.id.text_product_terms)
        imgExhibitor = findViewById(R.id.img_exhibitor)
        textName = findViewById(R.id.text_name)
        textExSubTitle = findViewById(R.id.text_ex_sub_title)
        textTermLink = findViewById(R.id.text_terms_link)
        chkDontShowAgain = findViewById(R.id.chk_dont_t_show_again)
        btnAccept = findViewById(R.id.btn_accept)

        btnAccept.setOnClickListener {
            onAcceptClick()
        }

        textTermLink.setOnClickListener {
            onLinkClick()
        }

        // The views must be bound before this call, because onApplyTheme writes to btnAccept,
        // chkDontShowAgain and textTermLink.
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)
        createThemedToolbar(findViewById(R.id.toolbar),
                findViewById(R.id.toolbar_title), getString(R.string.terms_and_conditions_label), true, mPrimaryColor)
        btnAccept.setBackgroundColor(mPrimaryColor)
        CompoundButtonCompat.setButtonTintList(chkDontShowAgain, ColorStateList.valueOf(mPrimaryColor))

        // super.receiveMessage runs before isSuccess is read. On failure the screen shows the
        // message and closes rather than staying without exhibitor data.
        val callback = object : MyHandlerImpl(this) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                val data = msg.data
                if (isSuccess) {
                    val registration = msg.obj as RMRegistration
                    onBindMyExhibitorDetail(registration)
                } else {
                    val message = data.getString("MESSAGE")
                    showToastMessage(message)
                    closeActivity()
                }
            }
        }
        // The handler is bound to the main looper, so the callback that updates views runs on the
        // UI thread.
        ExhibitorDao(this).getMyExhibitorDetail(selectedAppEditionId, Handler(Looper.getMainLooper(), callback))
        val mySpannable = ColorUtil.getUnderLineSpan(getString(R.string.terms_amp_conditions))
        textTermLink.setText(mySpannable, TextView.BufferType.SPANNABLE)
    }

    /**
     * The name is set even when exhibitor is null, which leaves the text empty. The logo is loaded
     * only when makeUrl returns a URL, so otherwise imgExhibitor keeps its layout content.
     */
    fun onBindMyExhibitorDetail(exhibitorDetail: RMRegistration){
        textName.text = exhibitorDetail.exhibitor?.catalogName
        val logoUrl = NetworkController.getInstance().makeUrl(exhibitorDetail.exhibitor?.logo)
        if (logoUrl != null) {
            loadWithPlaceHolder(logoUrl, imgExhibitor, R.drawable.exhibitor_place_holder)
        }
    }

    private fun onLinkClick() {
        try {
            NetworkUtil.openChromeBrowser(this, "https://www.google.ae/", primaryColor)
        } catch (e: ActivityNotFoundException) {
            showToastMessage(getString(R.string.please_install_a_web_browser))
            e.printStackTrace()
        }

    }

    private fun onAcceptClick() {
        // An unchecked box leaves any earlier stored value unchanged rather than resetting it to
        // false.
        if (chkDontShowAgain.isChecked) {
            editionPreferences.setTermsNoShowAgain(true)
        }

        if (!isNetworkConnected) {
            showToastMessage(R.string.no_internet)
        }

        navigateTo(AddProductActivity::class.java)
        // finish removes this screen from the back stack, so Back from AddProductActivity does not
        // return to the terms.
        finish()
    }
}
