/*
 * A dialog fragment that shows an icon, a title and a scrollable message, and forwards clicks on
 * its OK button to a callback. newInstance packs the message type, title and message into the
 * arguments. onCreateDialog builds a centered, fading window that cannot be dismissed.
 * onViewCreated binds the views, and afterwards onActivityCreated reads the arguments back and
 * fills those views through setUpUI. onStart stretches the window to full width.
 */
package com.dalnobex.event.utils

import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.dalnobex.event.R
import com.dalnobex.event.application.MyApp
import com.dalnobex.event.custom.CardButton
import com.dalnobex.event.ui.base.BaseDialogFragment

import kotlin.jvm.JvmStatic

class GeneralMessageDialog : BaseDialogFragment() {
    /**
     * Assigned by the caller; while it is null, tapping OK does nothing in this class.
     */
    var iDialogClickCallBack: IDialogClickCallBack? = null

    private lateinit var textTitle: TextView
    private lateinit var textMsg: TextView
    private lateinit var btnOk: CardButton
    private lateinit var imgIcon: AppCompatImageView

    private var mTitle: String? = null
    private var mMessage: String? = null
    /**
     * Kept as INFORMATION when the fragment has no arguments.
     */
    private var messageType = MessageType.INFORMATION


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(baseActivity, R.style.DialogFragment)
        // Back presses and outside taps are both ignored, so the OK button is the only exit this
        // class offers.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val window = dialog.window
        // The window can be null, in which case soft-input, animation and gravity settings are
        // skipped.
        window?.let { it ->
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val wlp = it.attributes
            wlp.windowAnimations = R.style.FadeDialogAnimation
            wlp.gravity = Gravity.CENTER
            it.attributes = wlp
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_general_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.let {
            // The cast relies on ERROR_TYPE being present, which newInstance always ensures.
            messageType = it.getSerializable(ERROR_TYPE) as MessageType
            mTitle = it.getString(DIALOG_TITLE)
            mMessage = it.getString(MESSAGE)
        }
        // This must run after initView, because setUpUI touches the lateinit views. onViewCreated
        // precedes onActivityCreated in the fragment lifecycle.
        setUpUI()
    }

    private fun initView(view: View) {
        textTitle = view?.findViewById(R.id.text_title) as TextView
        textMsg = view?.findViewById(R.id.text_error_message) as TextView
        imgIcon = view?.findViewById(R.id.img_icon) as AppCompatImageView

        btnOk = view.findViewById(R.id.btn_ok) as CardButton
        // The OK button takes the hosting activity's primary color, as the icon tint does later.
        btnOk.updateCardBackgroundColor(baseActivity.primaryColor)
        btnOk.setOnClickListener {
            onClickOk()
        }
    }

    private fun setUpUI() {
        when (messageType) {
            MessageType.INFORMATION -> imgIcon.setBackground(
                ContextCompat.getDrawable(
                    baseActivity,
                    R.drawable.ic_information
                )
            )
            MessageType.WARNING -> imgIcon.setBackground(
                ContextCompat.getDrawable(
                    baseActivity,
                    R.drawable.ic_warning
                )
            )

            MessageType.ERROR -> imgIcon.setBackground(
                ContextCompat.getDrawable(
                    baseActivity,
                    R.drawable.ic_error
                )
            )


        }
        imgIcon.setTintColor(baseActivity.primaryColor)
        textTitle.text =
            if (mTitle.isNullOrEmpty()) requireContext().getString(R.string.something_went_wrong) else mTitle
        // This lets a long message scroll inside the TextView.
        textMsg.movementMethod = ScrollingMovementMethod()
        textMsg.text = mMessage
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // The window spans the screen width and fits its height to the content. This is
            // applied in onStart, once the dialog window exists.
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * This only notifies the callback; closing the dialog is left to whoever receives the click.
     */
    private fun onClickOk() {
        iDialogClickCallBack?.onDialogButtonClicked(this)
    }

    companion object {

        private const val ERROR_TYPE = "error_type"
        private const val DIALOG_TITLE = "dialog_title"
        private const val MESSAGE = "message"

        @JvmStatic
        fun newInstance(
            messageType: MessageType,
            title: String? = MyApp.getMyAppContext().getString(R.string.something_went_wrong),
            message: String
        ): GeneralMessageDialog {
            val args = Bundle()
            args.putSerializable(ERROR_TYPE, messageType)
            args.putString(DIALOG_TITLE, title)
            args.putString(MESSAGE, message)

            val dialog = GeneralMessageDialog()
            dialog.arguments = args
            return dialog
        }
    }

    interface IDialogClickCallBack {
        /** Called when the dialog's OK button is clicked. */
        fun onDialogButtonClicked(dialog: DialogFragment)
    }
}
