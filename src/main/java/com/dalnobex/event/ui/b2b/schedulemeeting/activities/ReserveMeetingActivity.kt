/*
 * Collects a meeting title, a date and a start and end time, validates them, and posts a
 * reservation through the B2B API, reporting the outcome to the caller as an activity result.
 * onCreate inflates the binding and requests edition details, while the pickers, callbacks and
 * button styling are set up in onApplyTheme. The date field drives both time pickers: its text
 * tells them whether a date exists and whether it is today. onProceedClick validates, compares and
 * reformats the values, then hands them to callReserveMeetingApi, whose callbacks close the
 * progress dialog and show the result.
 */
package com.dalnobex.event.ui.b2b.schedulemeeting.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.dalnobex.event.R
import com.dalnobex.event.databinding.ReserveMeetingActivityBinding
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.FailureException
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.afterTextChanged
import com.dalnobex.event.utils.getTrimedText
import com.dalnobex.event.utils.datetimepickeredittext.internal.fragment.DatePickerFragment
import com.dalnobex.event.utils.datetimepickeredittext.internal.utils.DateUtils as PickerDateUtils
import com.dalnobex.event.utils.datetimepickeredittext.view.TimePickerEditText
import java.text.SimpleDateFormat
import java.util.Locale
import retrofit2.Call

class ReserveMeetingActivity : BaseActivity() {
    /**
     * Set in onCreate; onApplyTheme checks whether it is initialized before touching any view.
     */
    private lateinit var bi: ReserveMeetingActivityBinding
    private val TAG = "ReserveMeetingActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BaseActivity.statusBarLightMode(this, false)
        bi = ReserveMeetingActivityBinding.inflate(layoutInflater)
        setContentView(bi.root)
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)
        createThemedToolbar(
            findViewById<Toolbar>(R.id.toolbar),
            findViewById<AppCompatTextView>(R.id.toolbar_title),
            getString(R.string.reserve_meeting),
            true
        )
        // If the binding is not ready, the activity closes instead of configuring views that do
        // not exist.
        if (!::bi.isInitialized) {
            finish()
        } else {
            // Each picker field is given the activity's fragment manager, and both time fields are
            // set to 12-hour mode.
            bi.etSelectDate.manager = supportFragmentManager
            bi.etSelectStartTime.manager = supportFragmentManager
            bi.etSelectStartTime.is24HourView = false // false => 12 Hour Format, True => 24 Hour format
            // Shown beside the start field without moving focus when the picker reports a past
            // time.
            bi.etSelectStartTime.setOnPastTimeSelected(object : TimePickerEditText.PastTimeSelected {
                @SuppressLint("NewApi")
                override fun onPastTimeSelected() {
                    ControlUtil.getInstance().setTilErrorWithOutFocus(
                        bi.tilSelectStartTime,
                        getString(R.string.time_should_be_great)
                    )
                }
            })
            // Fires when a start time is requested before any date has been chosen.
            bi.etSelectStartTime.setOnDateNotSelected(object : TimePickerEditText.DateSelected {
                @SuppressLint("NewApi")
                override fun onDateNotSelected() {
                    ControlUtil.getInstance().setTilErrorWithOutFocus(
                        bi.tilSelectStartTime,
                        getString(R.string.please_select_date)
                    )
                }
            })
            bi.etSelectEndTime.manager = supportFragmentManager
            bi.etSelectEndTime.is24HourView = false // false => 12 Hour Format, True => 24 Hour format
            bi.etSelectEndTime.setOnDateNotSelected(object : TimePickerEditText.DateSelected {
                @SuppressLint("NewApi")
                override fun onDateNotSelected() {
                    ControlUtil.getInstance().setTilErrorWithOutFocus(
                        bi.tilSelectEndTime,
                        getString(R.string.please_select_date)
                    )
                }
            })
            bi.etSelectEndTime.setOnPastTimeSelected(object : TimePickerEditText.PastTimeSelected {
                @SuppressLint("NewApi")
                override fun onPastTimeSelected() {
                    ControlUtil.getInstance().setTilErrorWithOutFocus(
                        bi.tilSelectEndTime,
                        getString(R.string.time_should_be_great)
                    )
                }
            })

            // The submit button is filled with mPrimaryColor from the applied theme.
            bi.btnSubmit.background = DrawableUtil.setButtonFilledDrawable(bi.btnSubmit, mPrimaryColor)


            // Runs on every change to the date text: any non-empty text marks both time fields as
            // having a date and clears their errors. Empty text resets the flags but leaves
            // existing errors in place.
            bi.etSelectDate.afterTextChanged {
                bi.etSelectStartTime.dateSelected = it.isNotEmpty()
                bi.etSelectEndTime.dateSelected = it.isNotEmpty()
                if (bi.etSelectStartTime.dateSelected) {
                    bi.tilSelectStartTime.error = null
                }
                if (bi.etSelectEndTime.dateSelected) {
                    bi.tilSelectEndTime.error = null
                }
                // Only a parsed date that falls on today gives true, and a null date gives false;
                // for example, picking today sets sameDay on both pickers, and picking tomorrow
                // clears it.
                val same = bi.etSelectDate.date?.run { DateUtils.isToday(this.timeInMillis) } ?: false
                bi.etSelectStartTime.sameDay = same
                bi.etSelectEndTime.sameDay = same
                Log.d(TAG, "onApplyTheme: $same")
            }
        }
    }

    /**
     * Checks stop at the first empty field in the order title, date, start, end, so each tap shows
     * at most one error.
     */
    fun onProceedClick(view: View) {
        if (bi.etTitle.getTrimedText().isEmpty()) {
            ControlUtil.getInstance()
                .setTilErrorWithOutFocus(bi.tileTitle, getString(R.string.cannot_be_empty))
        } else if (bi.etSelectDate.getTrimedText().isEmpty()) {
            ControlUtil.getInstance()
                .setTilErrorWithOutFocus(bi.tilSelectDate, getString(R.string.cannot_be_empty))
        } else if (bi.etSelectStartTime.getTrimedText().isEmpty()) {
            ControlUtil.getInstance()
                .setTilErrorWithOutFocus(bi.tilSelectStartTime, getString(R.string.cannot_be_empty))
        } else if (bi.etSelectEndTime.getTrimedText().isEmpty()) {
            ControlUtil.getInstance()
                .setTilErrorWithOutFocus(bi.tilSelectEndTime, getString(R.string.cannot_be_empty))
        } else {

            // end time should be later than start time

            val format = if (bi.etSelectStartTime.is24HourView) PickerDateUtils.TWENTY_FOUR_HOUR_TIME_TEMPLATE else PickerDateUtils.TWELVE_HOUR_TIME_FORMAT
            // Locale.ENGLISH keeps AM/PM markers parseable whatever the device language. Both
            // texts are parsed with the start field's format, which matches the end field because
            // both are set to 12-hour. With no date part, both times fall on the same base day, so
            // subtracting them compares clock times only.
            val sdf = SimpleDateFormat(format, Locale.ENGLISH)
            val endDate = sdf.parse(bi.etSelectEndTime.text.toString())
            val startDate = sdf.parse(bi.etSelectStartTime.text.toString())
            Log.d(TAG, "onProceedClick: $endDate\n$startDate")
            // Example: start 10:00 AM and end 11:30 AM give 5,400,000 ms, which is positive, so
            // the request is sent. A negative value and zero each show their own message, and
            // nothing is sent.
            val difference = endDate.time - startDate.time
            if (difference > 0) {
                // The date is converted from the picker's DEFAULT_TEMPLATE into yyyy-MM-dd for the
                // request.
                val date = DateTimeUtil.getInstance().getServiceDateAsString(
                        bi.etSelectDate.getTrimedText(), DatePickerFragment.DEFAULT_TEMPLATE, "yyyy-MM-dd")
                // Each time is reformatted from the picker format to hh:mm aa by
                // getServiceDateAsStringAsUTC before it is sent.
                val startTime = DateTimeUtil.getInstance().getServiceDateAsStringAsUTC(
                        bi.etSelectStartTime.getTrimedText(), if (bi.etSelectStartTime.is24HourView) PickerDateUtils.TWENTY_FOUR_HOUR_TIME_TEMPLATE else PickerDateUtils.TWELVE_HOUR_TIME_FORMAT, "hh:mm aa")
                val endTime = DateTimeUtil.getInstance().getServiceDateAsStringAsUTC(
                        bi.etSelectEndTime.getTrimedText(), if (bi.etSelectStartTime.is24HourView) PickerDateUtils.TWENTY_FOUR_HOUR_TIME_TEMPLATE else PickerDateUtils.TWELVE_HOUR_TIME_FORMAT, "hh:mm aa")
                val editionId: Int = getEditionID()
                callReserveMeetingApi(
                    date = date,
                    startTime = startTime,
                    endTime = endTime,
                    token = getAppToken(),
                    editionId = editionId,
                    title = bi.etTitle.getTrimedText()
                )
            } else if (difference < 0) {
                showCustomMessage(getString(R.string.start_time_less_then_end_time), false)
            } else {
                showCustomMessage(getString(R.string.start_time_equal_end_time), false)
            }
        }
    }

    private fun callReserveMeetingApi(
        date: String,
        startTime: String,
        endTime: String,
        token: String,
        editionId: Int,
        title: String
    ) {
        // The progress dialog opens before the call, and each callback hides it before doing
        // anything else.
        showProgressDialog(getStringRes(R.string.please_wait))
        val call: Call<*> = NetworkController.getInstance().b2BApi.reserveMeetingTime(
            date,
            startTime,
            endTime,
            token,
            editionId,
            title
        )
        // On success, RESULT_OK is set and the activity finishes before the success message is
        // shown.
        NetworkController.getInstance().NetworkCall(call, object : IApiResponse<BaseResponse<Any?>> {
            override fun onSuccess(response: BaseResponse<Any?>) {
                hideProgressDialog()
                setSuccessIntent()
                showCustomMessage(getString(R.string.time_reserve_success), true)
            }

            override fun onError(throwable: Throwable) {
                hideProgressDialog()
                Log.d(TAG, "onError: $throwable")
                // A FailureException shows its own message when that message is non-empty and the
                // generic failure text otherwise. Every other throwable shows the generic text.
                if (throwable is FailureException) {
                    showCustomMessage(
                        if (TextUtils.isEmpty(throwable.error.message)) getStringRes(R.string.failed) else
                            throwable.error.message, false
                    )
                } else {
                    showCustomMessage(getString(R.string.failed), false)
                }
            }
        })
    }

    /**
     * The cancel result is recorded after the default back handling has run.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        setCancelIntent()
    }

    /**
     * The result is RESULT_CANCELED with an empty intent.
     */
    private fun setCancelIntent() {
        val intent = Intent()
        setResult(Activity.RESULT_CANCELED, intent)
    }

    /**
     * The result is RESULT_OK with an empty intent, and the activity then finishes right away.
     */
    private fun setSuccessIntent() {
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val RESERVE_MEETING_CODE = 9865
    }
}
