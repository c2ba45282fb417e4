/*
 * Runs a three-page meeting scheduling wizard in a ViewPager2 whose swiping is disabled, so pages
 * change only through move and the back button. It reads the invitee id, a type value and an
 * optional ScheduleMeeting from the launching intent and passes them to the step fragments. It
 * stores selections handed back through passData and onDynamicData. On each page change it updates
 * the title, the step counter and a tinted progress bar. callApi sends the assembled storeMeeting
 * and, on success, returns names, date and time with RESULT_OK before finishing.
 */
package com.dalnobex.event.ui.b2b.schedulemeeting

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.dalnobex.event.R
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.schedulemeeting.ScheduleMeeting
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.ui.b2b.schedulemeeting.fragments.step1.ScheduleMeetingStep1Fragment
import com.dalnobex.event.ui.b2b.schedulemeeting.fragments.step2.ScheduleMeetingStep2Fragment
import com.dalnobex.event.ui.b2b.schedulemeeting.fragments.step3.ScheduleMeetingStep3Fragment
import com.dalnobex.event.ui.b2b.schedulemeeting.fragments.step3.StoreMeeting
import com.dalnobex.event.ui.b2b.schedulemeeting.interfaces.HandleData
import com.dalnobex.event.ui.b2b.schedulemeeting.interfaces.HandleDataDynamic
import com.dalnobex.event.ui.b2b.schedulemeeting.interfaces.Proceed
import com.dalnobex.event.ui.base.BaseAnimationActivity
import com.dalnobex.event.utils.applyColorFilter
import org.parceler.Parcels
import java.util.Locale

class ScheduleMeetingActivity : BaseAnimationActivity(), Proceed, HandleData, HandleDataDynamic {
    private var titles = mutableListOf<String>()
    private lateinit var pagerAdapter: ScheduleMeetingPagerAdapter
    private lateinit var viewPager: ViewPager2
    private val TAG: String = "SetupAccountActivity"
    var selectedIds: ArrayList<Int>? = null
    var selectedParticipants: List<AllPeople>? = null
    var scheduleMeeting: ScheduleMeeting? = null
    /**
     * Must be assigned before callApi runs; while it is null, callApi shows a recheck message and
     * sends nothing.
     */
    var storeMeeting: StoreMeeting? = null
    /**
     * Defaults to 2 and is overwritten from the TYPE_KEY_ extra, which also defaults to 2.
     */
    var recommendedOrMmc=2
    var inviteeId: Int = 0
    /**
     * Returned as SELECTED_NAMES on success; stays empty unless assigned elsewhere.
     */
    var participantNames: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusBarLightMode(
            this,
            false
        )
        setContentView(R.layout.schedule_meeting_activity)
        getAppEditionDetail()
        // Bundle data must be read before the adapter is built below, because the adapter receives
        // scheduleMeeting and inviteeId.
        handleBundleData()
        // Titles are indexed by page position in onPageSelected, so their order must match the
        // fragment order in ScheduleMeetingPagerAdapter.
        titles.add(getString(R.string.select_participants))
        titles.add(getString(R.string.select_location_date_time))
        titles.add(getString(R.string.confirm_meeting_request))

        viewPager = findViewById(R.id.viewpager2)
        viewPager.isUserInputEnabled = false

        pagerAdapter = ScheduleMeetingPagerAdapter(this, scheduleMeeting, inviteeId)
        viewPager.adapter = pagerAdapter
        findViewById<TextView>(R.id.txtSelectInterests).setTextColor(mPrimaryColor)
        viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)

            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.d(TAG,"onPageSelected: "+position)
                findViewById<TextView>(R.id.txtSelectInterests).text = titles.get(position)
                // With the three-page adapter, position 1 fills the template with 2 and 3;
                // Locale.ENGLISH fixes how those numbers are formatted.
                findViewById<TextView>(R.id.txtSteps).text = String.format(Locale.ENGLISH,
                    getStringRes(R.string.step_s_of_s),
                    position + 1,
                    pagerAdapter.itemCount
                )

                // Progress uses the one-based page number, e.g. position 1 gives 2 * 100 / 3 = 66
                // with integer division.
                val progress = position + 1
                findViewById<ProgressBar>(R.id.progressBar).progress =
                    calculatePercentage(progress, titles.size)

                val circularProgressBar = findViewById<ProgressBar>(R.id.progressBar)
                // The cast requires the bar's progress drawable to be a LayerDrawable; only its
                // progress layer is tinted with the primary color.
                val progressDrawable = circularProgressBar.progressDrawable as LayerDrawable
                val bar =
                    progressDrawable.findDrawableByLayerId(android.R.id.progress)
                applyColorFilter(bar, mPrimaryColor)

            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)

            }
        })
    }

    /**
     * Integer division truncates, so 1 of 3 gives 33 and 3 of 3 gives 100; total must be non-zero
     * or the division throws.
     */
    fun calculatePercentage(obtained: Int, total: Int): Int {
        return obtained * 100 / total
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)
        createThemedToolbar(
            findViewById(R.id.toolbar),
            findViewById<AppCompatTextView>(R.id.toolbar_title),
            getString(R.string.schedule_meeting), true
        )
    }
    companion object {
        const val TYPE_KEY_="type_key_"
        const val PERSON_ID: String = "PERSON_ID"
        const val SCHEDULE_MEETING: String = "SCHEDULE_MEETING"
    }
    /**
     * On the first page back leaves the screen normally; on later pages it steps back one page
     * instead. The result is set to RESULT_CANCELED in both cases.
     */
    override fun onBackPressed() {
        if (viewPager.currentItem == 0) {
            super.onBackPressed()
        } else {
            viewPager.setCurrentItem(viewPager.currentItem - 1, true)
        }
        setResult(Activity.RESULT_CANCELED, Intent())
    }

    /**
     * Moves one page forward or back with a smooth scroll.
     */
    override fun move(forward: Boolean) {
        if (forward) {
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        } else {
            viewPager.setCurrentItem(viewPager.currentItem - 1, true)
        }
    }

    private fun handleBundleData() {
        // A missing PERSON_ID reads as 0, which the check below treats as no invitee.
        inviteeId = intent.getIntExtra(PERSON_ID, 0)
        recommendedOrMmc = intent.getIntExtra(TYPE_KEY_, 2)
        scheduleMeeting =
            Parcels.unwrap<ScheduleMeeting>(intent.getParcelableExtra(SCHEDULE_MEETING))

        // When an invitee id and a meeting are both present, both participant limits drop by one,
        // e.g. a minimum of 2 and maximum of 5 become 1 and 4.
        if (inviteeId != 0 && scheduleMeeting != null) {
            scheduleMeeting?.let {
                it.minimumParticipants = it.minimumParticipants - 1
                it.maximumParticipants = it.maximumParticipants - 1
            }
        }
    }

    override fun passData(selectedIds: ArrayList<Int>) {
        this.selectedIds = selectedIds
    }

    override fun onDynamicData(data: List<AllPeople>) {
        this.selectedParticipants = data
    }

    /**
     * Puts names, date and time under fixed keys and sets RESULT_OK; the result reaches the caller
     * only once the activity finishes.
     */
    fun setSuccessIntent(names: String, date: String, time: String) {
        val successIntent = Intent()
        successIntent.putExtra("SELECTED_NAMES", names)
        successIntent.putExtra("SELECTED_DATE", date)
        successIntent.putExtra("SELECTED_TIME", time)
        setResult(Activity.RESULT_OK, successIntent)
    }

    inner class ScheduleMeetingPagerAdapter internal constructor(
        activity: AppCompatActivity, scheduleMeeting: ScheduleMeeting?, inviteeId: Int
    ) : FragmentStateAdapter(activity) {
        /**
         * The three fragments are built once from the constructor arguments, and their order
         * defines page positions 0 to 2.
         */
        private val fragments: ArrayList<Fragment> = ArrayList()

        init {
            fragments.add(ScheduleMeetingStep1Fragment.newInstance(scheduleMeeting, inviteeId))
            fragments.add(ScheduleMeetingStep2Fragment.newInstance(inviteeId))
            fragments.add(ScheduleMeetingStep3Fragment.newInstance(inviteeId))
        }

        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }
    }

    fun callApi() {
        // Reading storeMeeting into a local val lets the null check smart-cast it for the rest of
        // the method.
        val meeting = storeMeeting
        if (meeting==null){
            showCustomMessage(getString(R.string.please_recheck_all_steps_meeting),false)
        }else{
            meeting.recommendedOrMmc = recommendedOrMmc
            showProgressDialog(getStringRes(R.string.please_wait))
            val call=NetworkController.getInstance().getB2BApi().storeMeeting(meeting)
            NetworkController.getInstance().NetworkCall(call,object :IApiResponse<BaseResponse<Any>>{
                override fun onSuccess(response: BaseResponse<Any>) {
                    hideProgressDialog()
                    // The result is set before finish so the caller receives RESULT_OK with the
                    // names and the formatted date and time.
                    setSuccessIntent(participantNames,meeting.getSmDateOfMeetingForUi(),meeting.getMeetingTimeWithDateForUi().toString())
                    finish()
                }

                override fun onError(throwable: Throwable) {
                    hideProgressDialog()
                    // Every error gives the same failed-to-create message and leaves the screen
                    // open.
                    showCustomMessage(getString(R.string.failed_to_create_meeting),false)
                }
            })

        }
    }
}
