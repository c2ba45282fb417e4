/*
 * Collects a CME code for one session or lecture and saves it to the local Realm store.
 * newInstance packs the caller's ids into arguments. onViewCreated binds the views, and
 * onActivityCreated then reads the arguments back and prefills the field, so the views must
 * already exist when the arguments are applied. Pressing OK checks that the field is not empty,
 * then cpdFor picks the session or lecture path. Each path looks for an existing record by
 * reference id, edition and user, inserts or updates it, and reports the outcome through
 * authResult. The dialog does not dismiss itself after saving; the listener receives the fragment
 * and decides.
 */
package com.dalnobex.event.ui.cpd.list

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardButton
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.syncresponse.cme.RMCmeLecture
import com.dalnobex.event.networking.response.syncresponse.cme.RMCmeSession
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.ui.base.BaseDialogFragment
import com.dalnobex.event.utils.GuidGenerator
import com.dalnobex.event.utils.afterTextChanged
import com.dalnobex.event.utils.convertFromDubaiToUtcToSelectedTimeZone
import com.dalnobex.event.utils.gone
import java.util.Date

class CMECodeDialogFragment : BaseDialogFragment() {

    /**
     * Set by the caller after creation. If it is null the code is still saved, but no one is told.
     */
    var authResult: IAuthResult? = null
    private var referenceId: Int = 0
    private var userId: Int = 0
    private var editionId: Int = 0
    /**
     * Not used inside the dialog; it is handed back unchanged in onAuthResponse.
     */
    private var postion: Int = 0
    private var referenceTitle: String? = null
    private var mCMECode: String? = null
    /**
     * 1 selects the session path and 2 the lecture path. With any other value, OK saves nothing
     * and fires no callback.
     */
    private var cpdFor: Int = 1
    //views
    private lateinit var textErrorMsg: TextView
    private lateinit var editAuthCode: EditText
    private lateinit var textSubjectTitle: TextView
    private lateinit var textCaption: TextView
    private lateinit var btnOk: CardButton
    private lateinit var btnCancel: CardButton

    companion object {
        private const val CME_CODE = "cme_code"
        private const val ID = "id"
        private const val EDITION_ID = "edition_id"
        private const val REGISTRATION_NUMBER = "registration_number"
        private const val TITLE = "title"
        private const val CPD_FOR = "cpd_for"
        private const val POSITION = "position"

        /**
         * regNo is stored under REGISTRATION_NUMBER and read back as userId, which becomes the
         * user key when records are matched. position defaults to 0 when omitted.
         */
        @JvmStatic
        fun newInstance(position:Int = 0,
                        referenceId: Int,
                        title: String?,
                        authCode: String?,
                        cpdFor: Int,
                        editionId: Int,
                        regNo: Int
        ): CMECodeDialogFragment {
            val dialogFragment = CMECodeDialogFragment()
            val args = Bundle()
            args.putInt(ID, referenceId)
            args.putInt(EDITION_ID, editionId)
            args.putInt(REGISTRATION_NUMBER, regNo)
            args.putString(TITLE, title)
            args.putString(CME_CODE, authCode)
            args.putInt(CPD_FOR, cpdFor)
            args.putInt(POSITION, position)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Combined with isCancelable = false below, the dialog can only be closed by Cancel, by
        // the listener, or by hideDialog.
        val dialog = Dialog(baseActivity as Context, R.style.DialogFragment)
        dialog.setCanceledOnTouchOutside(false)
        // Set on the fragment, which would otherwise pass its own default (true) to the dialog.
        isCancelable = false
        dialog.window?.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val windowAttrs = attributes
            windowAttrs.windowAnimations = R.style.FadeDialogAnimation
            windowAttrs.gravity = Gravity.CENTER
            attributes = windowAttrs
        }
        return dialog

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_cme_code, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no arguments the defaults stay in place: ids of 0 and cpdFor 1, which is the
        // session path.
        arguments?.also {
            referenceId = it.getInt(ID)
            userId = it.getInt(REGISTRATION_NUMBER)
            editionId = it.getInt(EDITION_ID)
            postion = it.getInt(POSITION)
            referenceTitle = it.getString(TITLE)
            mCMECode = it.getString(CME_CODE)
            cpdFor = it.getInt(CPD_FOR)
        }

        textSubjectTitle.text=getString(R.string.cme_code)
         // A code that was passed in is shown for editing. A null code leaves the field empty.
         mCMECode?.apply {
            editAuthCode.setText(this)
        }

    }

    private fun initView(view: View) {
        textErrorMsg = requireView().findViewById(R.id.text_error_msg)
        editAuthCode = view.findViewById<EditText>(R.id.edit_auth).apply {
            requestFocus()
        }
        textSubjectTitle = view.findViewById(R.id.text_title)
        textCaption = view.findViewById(R.id.text_caption)

        val textHint = view.findViewById<AppCompatTextView>(R.id.text_hint)
        if (cpdFor == 1) {
            textHint.text = String.format(getString(R.string.auth_code_hint), getString(R.string.session))
        } else if(cpdFor == 2){
            textHint.text = String.format(getString(R.string.auth_code_hint), getString(R.string.lecture))
        }

        textCaption.text = getString(R.string.enter_4_digit_code)

        // Only a non-empty field clears the error. Emptying the field does not bring the error
        // back; that happens only on OK.
        editAuthCode.afterTextChanged { spanText ->
            if (spanText.isNotEmpty()) {
                setErrorMsg(null)
            }
        }

        textHint.gone()
        btnOk = view.findViewById<CardButton>(R.id.btn_ok).also {
            it.updateCardBackgroundColor(baseActivity.getPrimaryColor())
            it.setOnClickListener {
                onClickOk()
            }
        }

        btnCancel = view.findViewById<CardButton>(R.id.btn_cancel).also {
            it.setOnClickListener {
                dialog?.dismiss()
            }
        }

    }

    override fun onStart() {
        super.onStart()

        // Applied in onStart because the dialog window exists by then. It stretches the dialog to
        // full width and fits the height to its content.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Focus is requested again 400 ms after start, once the window is on screen. Handler()
        // binds to the looper of the calling thread, here the main thread.
        Handler().postDelayed({
            editAuthCode.requestFocus()
        }, 400)

    }

    private fun onClickOk() {
        // Clears any earlier error first, so a successful save leaves no stale message. The text
        // is not trimmed, so a code of only spaces passes the empty check.
        setErrorMsg(null)
        val authCode = editAuthCode.text.toString()
        if (authCode.isEmpty()) {
            setErrorMsg(getString(R.string.err_msg_field_required))
            return
        }

        if (cpdFor == 1) {
            createOrUpdateCMESession(authCode)
        } else if (cpdFor == 2) {
            createOrUpdateCMELecture(authCode)
        }

    }

    /**
     * A null or empty message hides the error view entirely, so it takes no space in the layout.
     */
    private fun setErrorMsg(msg: String?) {
        textErrorMsg.text = msg
        textErrorMsg.visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun createOrUpdateCMESession(authCode: String) {
        //Check for an existing CME session record in db
        val matchingConditions = arrayOf("session.id", "editionId", "userId")
        val valuesToBeMatched = arrayOf(referenceId, editionId, userId)
        val rmCMESession = RealmSingleton.selectRecordAsJavaModelForThree(
            RMCmeSession::class.java, matchingConditions, valuesToBeMatched
        )
        var isCMECodeCreated: Boolean

        // No record for this session, edition and user, so a new one is built with a fresh guid
        // and synced = false.
        if (rmCMESession == null) {//If the record is null it means we need to insert new record in table
            val cmeSession = RMCmeSession()
            cmeSession.id = GuidGenerator.guid
            cmeSession.cmeCode = authCode
            cmeSession.editionId = editionId
            cmeSession.userId = userId
            cmeSession.synced = false

            cmeSession.updatedAt =  Date().convertFromDubaiToUtcToSelectedTimeZone(baseActivity.getEventTimeZone() )

            cmeSession.sessionId = referenceId
            cmeSession.session = RealmSingleton.selectRecordAsJavaModel(
                RMSession::class.java, arrayOf("id", "editionId"), arrayOf(referenceId, editionId)
            )
            // The new object is filled in completely before it is handed to the store, so no write
            // transaction is opened here.
            RealmSingleton.insertObjectSyncT(cmeSession)
            isCMECodeCreated = true

        } else {
            // The record is live, so each change must happen inside a write transaction on its own
            // Realm. Only this update path sets status to 2; the insert path leaves status at its
            // default.
            rmCMESession.realm.executeTransaction {
                rmCMESession.cmeCode = authCode
                rmCMESession.status = 2
                rmCMESession.updatedAt=  Date().convertFromDubaiToUtcToSelectedTimeZone(baseActivity.getEventTimeZone() )
                rmCMESession.synced = false
                rmCMESession.sessionId = referenceId
                rmCMESession.session = RealmSingleton.selectRecordAsJavaModel(
                    RMSession::class.java, arrayOf("id", "editionId"), arrayOf(referenceId, editionId)
                )
            }
            isCMECodeCreated = false
        }

        // isCMECodeCreated is true after an insert and false after an update, matching the
        // isCreated flag of the listener.
        authResult?.onAuthResponse(postion, this, referenceId, isCMECodeCreated, authCode)

    }

    private fun createOrUpdateCMELecture(authCode: String) {
        //Check for an existing CME lecture record in db
        val matchingConditions = arrayOf("lecture.id", "editionId", "userId")
        val valuesToBeMatched = arrayOf(referenceId, editionId, userId)
        val rmCMELecture = RealmSingleton.selectRecordAsJavaModelForThree(
            RMCmeLecture::class.java, matchingConditions, valuesToBeMatched
        )

        var isCMECodeCreated: Boolean

        // No lecture record for this reference, edition and user yet, so one is inserted with
        // synced = false.
        if (rmCMELecture == null) {//If the record is null it means we need to insert new record in table
            val cmeLecture = RMCmeLecture()
            cmeLecture.id = GuidGenerator.guid
            cmeLecture.cmeCode = authCode
            cmeLecture.editionId = editionId
            cmeLecture.userId = userId

            cmeLecture.updatedAt =  Date().convertFromDubaiToUtcToSelectedTimeZone(baseActivity.getEventTimeZone() )

            cmeLecture.synced = false
            cmeLecture.lectureId = referenceId
            cmeLecture.lecture = RealmSingleton.selectRecordAsJavaModel(
                RMLecture::class.java, arrayOf("id", "editionId"), arrayOf(referenceId, editionId)
            )
            RealmSingleton.insertObjectSyncT(cmeLecture)
            isCMECodeCreated = true

        } else {
            // Same transaction rule as the session update; status 2 marks an updated code.
            rmCMELecture.realm.executeTransaction {
                rmCMELecture.cmeCode = authCode
                rmCMELecture.status = 2
                rmCMELecture.updatedAt=  Date().convertFromDubaiToUtcToSelectedTimeZone(baseActivity.getEventTimeZone() )
                rmCMELecture.synced = false
                rmCMELecture.lectureId = referenceId
                rmCMELecture.lecture = RealmSingleton.selectRecordAsJavaModel(
                    RMLecture::class.java, arrayOf("id", "editionId"), arrayOf(referenceId, editionId)
                )
            }
            isCMECodeCreated = false
        }
        // Runs whether or not the save inserted a record. The listener tells the two cases apart
        // by isCMECodeCreated.
        authResult?.onAuthResponse(postion, this, referenceId, isCMECodeCreated, authCode)

    }

    /**
     * Calling this when the dialog is missing or already hidden does nothing.
     */
    fun hideDialog() {
        val dialog = getDialog()
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss()
        }
    }

    /**
     * Implemented by whoever shows the dialog and assigned to authResult. It receives the
     * untouched position, the fragment itself, the reference id, and the saved code.
     */
    interface IAuthResult {
        /** Called after the CME code has been saved.
         * @param isCreated true when a new record was inserted, false when an existing one was updated
         */
        fun onAuthResponse(position:Int,
                           dialog: DialogFragment,
                           subjectId: Int, isCreated: Boolean,
                           authCode: String
        )
    }
}
