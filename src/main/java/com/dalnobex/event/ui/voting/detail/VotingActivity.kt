/*
 * Shows one voting subject's questions as swipeable pages, with a footer holding Prev and Next
 * buttons and an "x of y" counter. onCreate reads the subject id, batch count and status from the
 * intent and closes unless the id is positive and the status is "In progress" or "Closed".
 * onApplyTheme styles and disables the buttons, then asks the presenter for the subject.
 * onBindSubject builds one fragment per question and gives them to the pager. Button taps and
 * swipes both update mSelectedItemPosition, and updateView redraws the footer from it.
 */
package com.dalnobex.event.ui.voting.detail

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dalnobex.event.R
import com.dalnobex.event.custom.MyViewPager
import com.dalnobex.event.helper.StateDrawableBuilder
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingQuestion
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingSubject
import com.dalnobex.event.ui.base.BaseAnimationActivity
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.voting.quiz.MultiQuizFragment
import com.dalnobex.event.ui.voting.quiz.QuizFragment
import com.dalnobex.event.ui.voting.result.QuizResultFragment
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.DrawableUtil

import io.realm.RealmList

class VotingActivity : BaseAnimationActivity(), VotingContract.View {

    private lateinit var footerContainer: ViewGroup
    private lateinit var btnNext: AppCompatButton
    private lateinit var btnPrev: AppCompatButton
    private lateinit var viewPager: MyViewPager
    private lateinit var textSubject: TextView
    private lateinit var textPageCount: TextView

    private var mSubjectStatus: String? = null
    /**
     * Stays 0 when there are no extras, and the intent default is -1, so either case fails the
     * positive-id check in onCreate.
     */
    var mSubjectId: Int = 0

    private var mSelectedItemPosition: Int = 0
    private val pageFragments = ArrayList<BaseFragment>()
    private var presenter: VotingContract.Presenter? = null
    /**
     * Starts as an empty list, so getQuestion returns null until onBindSubject replaces it.
     */
    private var votingQuestions = RealmList<RMVotingQuestion>()
    var batchCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voting)
        intent.extras?.apply {
            mSubjectId = getInt(SUBJECT_ID, -1)
            batchCount = getInt(SUBJECT_BACTH_COUNT, 1)
            mSubjectStatus = getString(SUBJECT_STATUS, null)
        }


        if (mSubjectId <= 0) {
            showToastMessage(getString(R.string.id_not_found))
            closeActivity()
            return
        }


        // A null or unknown status also closes the activity, but without a toast.
        if (mSubjectStatus != "In progress" && mSubjectStatus != "Closed") {
            closeActivity()
            return
        }

        textSubject = findViewById(R.id.text_subject)
        textPageCount = findViewById(R.id.text_page_count)
        footerContainer = findViewById(R.id.layout_footer)

        btnNext = findViewById(R.id.btn_next)
        btnNext.setOnClickListener { v -> onClickNext(v) }
        btnPrev = findViewById(R.id.btn_prev)
        btnPrev.setOnClickListener { onClickPrev() }

        viewPager = findViewById(R.id.my_view_pager)
        viewPager.addOnPageChangeListener(onPageChangeListener)

        presenter = VotingPresenter(this)
        appEditionDetail
    }


    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)
        createThemedToolbar(
            findViewById(R.id.toolbar), findViewById(R.id.toolbar_title),
            getString(R.string.voting), true, mPrimaryColor
        )

        // The buttons stay disabled until onBindSubject calls updateView, so taps made before the
        // data arrives do nothing.
        btnPrev.isEnabled = false
        btnNext.isEnabled = false
        btnPrev.setTextColor(buttonTextSelector)
        btnPrev.background = getSelectionDrawable(mPrimaryColor)
        btnNext.setTextColor(buttonTextSelector)
        btnNext.background = getSelectionDrawable(mPrimaryColor)

        // The subject is requested only after the buttons are styled, so the buttons that
        // onBindSubject later updates are already themed.
        presenter?.fetchSubject(editionID, mSubjectId, batchCount)
    }

    //. Update footer layout sesuai dengan posisi saat ini.
    private fun updateView() {
        val pageCount = pageFragments.size
        // For example, index 1 of three pages shows "2 of 3".
        textPageCount.text = String.format("%d of %d", mSelectedItemPosition + 1, pageCount)

        // Mengatur enabled button prev
        btnPrev.isEnabled = mSelectedItemPosition > 0

        // Mengatur button Next atau Finish
        val isLastPage = mSelectedItemPosition == pageCount - 1
        btnNext.isEnabled = true
        // Next and Finish share one button, and its view id is what onClickNext switches on. The
        // background is rebuilt only when the id flips. For example, moving from index 1 to 2 of
        // three pages changes btn_next to btn_finish and paints it red.
        val previousBtnId = btnNext.id
        val currentBtnId: Int = if (isLastPage) { // jika tombol Finish

            btnNext.text = getString(R.string.finish)
            R.id.btn_finish

        }

        else { // jika tombol Next

            btnNext.text = getString(R.string.next_q)
            R.id.btn_next

        }

        btnNext.id = currentBtnId
        if (previousBtnId != currentBtnId) {

            when (currentBtnId) {
                R.id.btn_finish -> btnNext.background =
                    getSelectionDrawable(Color.parseColor("#C62828"))
                R.id.btn_next -> btnNext.background =
                    getSelectionDrawable(primaryColor)
            }

        }
    }

    //. Tombol prev onClick.
    private fun onClickPrev() {
        // The guard keeps the position from dropping below 0. setCurrentItem may also fire
        // onPageSelected, which runs updateView again with the same value.
        if (pageFragments.size > 1 && mSelectedItemPosition > 0) {
            mSelectedItemPosition -= 1
            viewPager.setCurrentItem(mSelectedItemPosition, true)
            updateView()
        }
    }

    //. Tombol next onClick.
    private fun onClickNext(v: View) {
        when (v.id) {
            R.id.btn_next -> {
                val pageCount = pageFragments.size
                // With one page that page is the last, so the button already carries btn_finish
                // and this branch does not run.
                if (pageCount > 1 && mSelectedItemPosition < pageCount - 1) {
                    mSelectedItemPosition += 1
                    viewPager.setCurrentItem(mSelectedItemPosition, true)
                    updateView()
                }
            }
            // Finish only closes the activity; any result must already be set through
            // setSuccessIntent or setCancelIntent.
            R.id.btn_finish -> closeActivity()
        }
    }

    override fun onBindSubject(subject: RMVotingSubject) {
        votingQuestions = subject.votingQuestions
        // The in-place sort by questionOrder runs inside a transaction on the list's realm. If
        // that realm is null, the block is skipped and the fetched order stays.
        votingQuestions.realm?.executeTransaction {
            if (votingQuestions.size > 1) {
                votingQuestions.sortBy { it.questionOrder }
            }
        }
        textSubject.text = subject.name
        val questionCount = votingQuestions.size
        // Every bind starts again from the first page.
        mSelectedItemPosition = 0
        // Prev is hidden when there is only one question. The footer and counter are hidden when
        // there are no questions.
        btnPrev.visibility = if (questionCount > 1) View.VISIBLE else View.GONE
        footerContainer.visibility = if (questionCount > 0) View.VISIBLE else View.GONE
        textPageCount.visibility = if (questionCount > 0) View.VISIBLE else View.GONE

        // Clearing the list stops a second bind from adding duplicate pages.
        pageFragments.clear()
        // Each fragment gets its index in the sorted votingQuestions, the same position
        // getQuestion looks up.
        for ((index, question) in votingQuestions.withIndex()) {
            if (mSubjectStatus == "In progress") {
                if (question.multiselect == 1) {
                    pageFragments.add(MultiQuizFragment.newInstance(question.id, index))
                }
                else {
                    pageFragments.add(QuizFragment.newInstance(question.id, index))
                }
            }
            else if (mSubjectStatus == "Closed") {
                // Uses the first subject's batchesCount, or 1 when the subject list is null or
                // empty.
                val batchesCount = question.subjects?.getOrNull(0)?.batchesCount ?: 1
                pageFragments.add(QuizResultFragment.newInstance(question.id, batchesCount, index))
            }
        }
        supportFragmentManager.let { viewPager.adapter = QuizPagerAdapter(it, pageFragments) }
        // Setting the limit to the question count keeps every page alive. ViewPager raises values
        // below 1 to 1.
        viewPager.offscreenPageLimit = questionCount
        viewPager.currentItem = 0
        updateView()
    }

    //. Mendapatkan RMVotingQuestion berdasarkan itemPosition dari list questions.
    fun getQuestion(itemPosition: Int): RMVotingQuestion? {
        // An out-of-range position returns null instead of throwing.
        return try {
            votingQuestions[itemPosition]
        } catch (e: Exception) {
            null
        }

    }

    // Voting tidak di temukan.
    override fun subjectNotFound(msg: String) {
        // OK is the only way out of the dialog, and it closes the activity, because both cancel
        // paths are turned off below.
        val alertDialog = AlertDialog.Builder(this)
            .setMessage(getString(R.string.poll_not_ready))
            .setPositiveButton(
                R.string.ok
            ) { _, _ -> closeActivity() }
            .create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(position: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // Keeps swipes in step with the position the buttons use.
        override fun onPageSelected(position: Int) {
            mSelectedItemPosition = position
            updateView()
        }
    }

    private val buttonTextSelector: ColorStateList
        get() {
            val disableColor = ContextCompat.getColor(this, R.color.md_grey_600)
            // On Lollipop and later the theme's colorAccent is used; on older versions the
            // img_tint_color attribute is used.
            val selectedColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ColorUtil.getAttributeColor(
                this,
                android.R.attr.colorAccent
            ) else ColorUtil.getAttributeColor(
                this,
                R.attr.img_tint_color
            )

            // ColorStateList takes the first matching state set, so an enabled button matches the
            // white entry and a disabled one matches grey.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_pressed)
            )
            val colors = intArrayOf(Color.WHITE, disableColor, selectedColor)

            return ColorStateList(states, colors)
        }

    /**
     * Builds flat shapes for each state. The pressed shape is primaryColor passed through
     * manipulateColor with factor 0.8, and disabled buttons get md_grey_300.
     */
    private fun getSelectionDrawable(primaryColor: Int): Drawable {
        val disableColor = ContextCompat.getColor(this, R.color.md_grey_300)

        return StateDrawableBuilder()
            .setNormalDrawable(DrawableUtil.getShapeDrawable(0f, primaryColor))
            .setDisabledDrawable(DrawableUtil.getShapeDrawable(0f, disableColor))
            .setSelectedDrawable(DrawableUtil.getShapeDrawable(0f, Color.RED))
            .setPressedDrawable(DrawableUtil.getShapeDrawable(0f, ColorUtil.manipulateColor(primaryColor, .8f)))
            .build()
    }

    /**
     * Hands the caller RESULT_OK with an empty Intent; setCancelIntent does the same with
     * RESULT_CANCELED.
     */
    fun setSuccessIntent() {
        val data = Intent()
        setResult(Activity.RESULT_OK, data)
    }

    fun setCancelIntent() {
        val data = Intent()
        setResult(Activity.RESULT_CANCELED, data)
    }


    override fun swipeRefreshing(isRefreshing: Boolean) {}

    /**
     * Moves relative to the pager's current item. ViewPager clamps the index to its range, and
     * onPageSelected then refreshes the footer.
     */
    fun moveToNextTab() {
        viewPager.setCurrentItem(viewPager.currentItem + 1, true)
    }

    fun moveToPreviousTab() {
        viewPager.setCurrentItem(viewPager.currentItem - 1, true)
    }

    /**
     * Returns the prebuilt fragments by position. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
     * the visible page reaches the resumed state.
     */
    class QuizPagerAdapter(fm: FragmentManager, private val mPageFragments: List<BaseFragment>) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return mPageFragments[position]
        }

        override fun getCount(): Int {
            return mPageFragments.size
        }
    }

    companion object {
        /**
         * onCreate reads these keys: the id and batch count as Int, and the status as a String
         * that must be "In progress" or "Closed".
         */
        const val SUBJECT_ID ="subject_id"
        const val SUBJECT_BACTH_COUNT = "batch_count"
        const val SUBJECT_STATUS = "subject_status"
    }
}
