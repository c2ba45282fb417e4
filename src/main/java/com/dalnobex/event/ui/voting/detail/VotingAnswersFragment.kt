/*
 * Shows one voting subject's questions as swipeable result pages, with a footer whose previous and
 * next buttons can also step between tabs of the host VotingAnswersActivity when
 * addNextAndPrevious is set. newInstance packs the arguments and onViewCreated unpacks them, wires
 * the buttons and asks a VotingPresenter for the subject. The presenter answers through
 * onBindSubject, which builds the pages, or subjectNotFound. After every page change, updateView
 * recomputes the counter, labels, colors and the next button's view id. onClickNext branches on
 * that id to tell "next page" from "finish or next tab".
 */
package com.dalnobex.event.ui.voting.detail

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dalnobex.event.R
import com.dalnobex.event.custom.MyViewPager
import com.dalnobex.event.databinding.FragmentVotingAnswersBinding
import com.dalnobex.event.helper.StateDrawableBuilder
import com.dalnobex.event.inetrfaces.ISyncIndex
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingQuestion
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingSubject
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.voting.result.QuizResultFragment
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.DrawableUtil

import io.realm.RealmList

import java.util.ArrayList

/**
 * Implements the presenter's view callbacks and ISyncIndex, whose onActiveIndex moves the pager to
 * a given page.
 */
class VotingAnswersFragment : BaseFragment() , VotingContract.View, ISyncIndex {
    companion object {

        /**
         * Bundle keys shared by newInstance and onViewCreated; both must use the same constants or
         * the arguments read back as defaults.
         */
        const val SUBJECT_ID = "subject_id"
        const val SUBJECT_BACTH_COUNT = "batch_count"
        const val SUBJECT_STATUS = "subject_status"
        const val SUBJECT_NEXT_AND_PREVIOUS = "addNextAndPrevious"

        /**
         * subjectStatus decides whether any pages are built: only "Closed" yields pages in
         * onBindSubject.
         */
        fun newInstance(
            subjectId: Int,
            subjectBatchCount: Int,
            subjectStatus: String?,
            addNextAndPrevious : Boolean = false,
        ): VotingAnswersFragment {
            val fragment = VotingAnswersFragment()
            val bundle = Bundle()
            bundle.putInt(SUBJECT_ID, subjectId)
            bundle.putInt(SUBJECT_BACTH_COUNT, subjectBatchCount)
            bundle.putString(SUBJECT_STATUS, subjectStatus)
            bundle.putBoolean(SUBJECT_NEXT_AND_PREVIOUS, addNextAndPrevious)
            fragment.arguments = bundle
            return fragment
        }


    }


    private var _binding: FragmentVotingAnswersBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val bi: FragmentVotingAnswersBinding get() = _binding!!
    private lateinit var textSubject: TextView
    private lateinit var textPageCount: TextView
    private lateinit var footerContainer: ViewGroup
    private lateinit var btnPrev: AppCompatButton
    private lateinit var btnNext: AppCompatButton
    private lateinit var viewPager: MyViewPager
    private var presenter: VotingContract.Presenter? = null

    var mSubjectId: Int = 0
    private var mSubjectStatus: String?= null
    /**
     * Holds the page fragments in question order; the same list instance is handed to
     * QuizPagerAdapter, so it is cleared and refilled before a new adapter is set.
     */
    private val pageFragments: MutableList<BaseFragment> = ArrayList()
    private var votingQuestions = RealmList<RMVotingQuestion>()
    /**
     * Zero-based index of the shown page, kept in step by the page listener and the two click
     * handlers.
     */
    var mSelectedItemPosition = 0
    var batchCount: Int = 1
    private var addNextAndPrevious = false


    /**
     * Every page change, whether swiped or set by code, records the new position and refreshes the
     * footer.
     */
    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            mSelectedItemPosition = position
            updateView()
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        _binding = FragmentVotingAnswersBinding.inflate(inflater, container, false)

        return bi.root
    }

    /**
     * Missing arguments leave the defaults, and a bundle without the id key yields -1.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            mSubjectId = bundle.getInt(SUBJECT_ID, -1)
            batchCount = bundle.getInt(SUBJECT_BACTH_COUNT, 1)
            mSubjectStatus = bundle.getString(SUBJECT_STATUS, null)
            addNextAndPrevious = bundle.getBoolean(SUBJECT_NEXT_AND_PREVIOUS, false)
        }

        textSubject = view.findViewById(R.id.text_subject)
        textPageCount = view.findViewById(R.id.text_page_count)
        footerContainer = view.findViewById(R.id.layout_footer)
        btnNext = view.findViewById(R.id.btn_next)
        btnNext.setOnClickListener { onClickNext(it) }
        btnPrev = view.findViewById(R.id.btn_prev)
        // Uses the same test as updatePreviousButton, so a click does what the button's label
        // says. Here totalSubjects is already the last index.
        btnPrev.setOnClickListener{
            val totalSubjects = if (addNextAndPrevious) (requireActivity() as VotingAnswersActivity).getTotalTabs() - 1 else pageFragments.size - 1
            val activeIndex =  if (addNextAndPrevious) (requireActivity() as VotingAnswersActivity).getActiveTabIndex() else  mSelectedItemPosition

            // With 3 tabs, the active tab 2 and page 0, this jumps to the previous tab. On any
            // other tab, or a later page, it steps back one page instead.
            if (activeIndex == totalSubjects && mSelectedItemPosition == 0){
                (requireActivity() as VotingAnswersActivity).moveToPreviousTab()
            }else{
                onClickPrev()
            }

        }
        viewPager = view.findViewById(R.id.my_view_pager)
        viewPager.addOnPageChangeListener(onPageChangeListener)
        presenter = VotingPresenter(this)
        // Must run after the buttons and pager are bound, since it styles the buttons and the
        // presenter's callback fills the pager.
        updateDataElements()

    }

    /**
     * Both buttons start disabled, so nothing can be clicked before the subject is bound and
     * updateView re-enables next.
     */
    private fun updateDataElements() {
        btnPrev.isEnabled = false
        btnNext.isEnabled = false
        btnPrev.setTextColor(getButtonTextSelector())
        btnPrev.background = getSelectionDrawable(mPrimaryColor)
        btnNext.setTextColor(getButtonTextSelector())
        btnNext.background = getSelectionDrawable(mPrimaryColor)
        presenter?.fetchSubject(getEditionID(), mSubjectId, batchCount)
    }

    /**
     * Called after binding, after each page change and on resume; it derives all footer state from
     * mSelectedItemPosition and the tab position.
     */
    private fun updateView() {
        val totalQuestions = pageFragments.size
        // For example, the third of five pages shows "3 of 5".
        textPageCount.text = String.format("%d of %d", mSelectedItemPosition + 1, totalQuestions)

        // Also restyles the previous button as a side effect.
        val (totalSubjects, activeIndex) = updatePreviousButton()
        val isLastPage = mSelectedItemPosition == totalQuestions - 1

        Log.d("CHECK_BUTTON", "updateView: $totalSubjects$activeIndex")

        btnNext.isEnabled = true
        val currentId = btnNext.id
        // On the last page the label depends on the tab. Without tab mode, activeIndex equals the
        // page index, so the last page always reads "finish". In tab mode, only the last tab reads
        // "finish", and earlier tabs offer "move to next tab".
        val nextId = if (isLastPage) {
            if (totalSubjects == activeIndex) {
                btnNext.text = getString(R.string.finish)
            } else {
                btnNext.text = getString(R.string.move_to_next_tab)
            }
            R.id.btn_finish
        } else {
            btnNext.text = getString(R.string.next_q)
            R.id.btn_next
        }
        // Swapping the view id is how onClickNext later knows which action the button stands for.
        btnNext.id = nextId
        // The background is rebuilt only when the id changes. While the id stays the same, the
        // color chosen when the last page was reached is kept.
        if (currentId != nextId) {
            when (nextId) {
                R.id.btn_finish -> {
                    if (totalSubjects == activeIndex) {
                        btnNext.background = getSelectionDrawable(Color.parseColor("#C62828"))
                    } else {
                        btnNext.background = getSelectionDrawable(Color.parseColor("#2E7D32"))
                    }
                }
                R.id.btn_next -> {
                    btnNext.background = getSelectionDrawable(mPrimaryColor)
                }
            }
        }
    }

    // Returns the index of the last tab (or page) paired with the active one
    private fun updatePreviousButton(): Pair<Int, Int> {
        // In tab mode the counts come from the activity's tabs; otherwise they are this fragment's
        // pages, so the jump condition can only hold when there is exactly one page.
        val totalSubjects = if (addNextAndPrevious) (requireActivity() as VotingAnswersActivity).getTotalTabs() else pageFragments.size
        val activeIndex = if (addNextAndPrevious) (requireActivity() as VotingAnswersActivity).getActiveTabIndex() else  mSelectedItemPosition
        // Enables a "move to previous tab" action only on the first page of the last subject;
        // elsewhere the button pages back and is disabled on page 0.
        if (totalSubjects - 1 == activeIndex && mSelectedItemPosition == 0) {
            btnPrev.isEnabled = true
            btnPrev.background = getSelectionDrawable(Color.parseColor("#2E7D32"))
            btnPrev.text = getString(R.string.move_to_previous_tab)
        } else {
            btnPrev.isEnabled = mSelectedItemPosition > 0
            btnPrev.background = getSelectionDrawable(mPrimaryColor)
            btnPrev.text = getString(R.string.prev_q)
        }

        return Pair(totalSubjects - 1, activeIndex)
    }

    /**
     * With fewer than two pages or on page 0 nothing happens. Otherwise it scrolls back one page
     * and refreshes the footer.
     */
    private fun onClickPrev() {

        if (pageFragments.size > 1 && mSelectedItemPosition > 0) {
            --mSelectedItemPosition
            viewPager.setCurrentItem(mSelectedItemPosition, true)
            updateView()
        }
    }

    /**
     * The branch follows the id that updateView last gave the button.
     */
    private fun onClickNext(view: View) {
        when (view.id) {
            R.id.btn_finish -> {
                val totalsubject = if (addNextAndPrevious) (requireActivity() as VotingAnswersActivity).getTotalTabs() else pageFragments.size
                val activeIndex = if (addNextAndPrevious) (requireActivity() as VotingAnswersActivity).getActiveTabIndex() else  mSelectedItemPosition
                // On the last tab, or the last page without tab mode, it calls setCancelIntent and
                // then closes the activity; otherwise the activity advances to its next tab.
                if (totalsubject - 1 == activeIndex){
                    (requireActivity() as VotingAnswersActivity).setCancelIntent()
                    closeActivity()
                }else{
                    (requireActivity() as VotingAnswersActivity).moveToNextTab()
                }

            }
            R.id.btn_next -> {
                val totalPages = pageFragments.size
                // Does nothing on the last page, so the index never passes totalPages - 1.
                if (totalPages > 1 && mSelectedItemPosition < totalPages - 1) {
                    ++mSelectedItemPosition
                    viewPager.setCurrentItem(mSelectedItemPosition, true)
                    updateView()
                }

            }
        }

    }
    /**
     * The Handler is bound to the calling thread's looper, and the page change runs only after the
     * current message has finished, not during this call.
     */
    private fun moveToPage(position: Int = 0) {
        Handler().post {
            viewPager.setCurrentItem(position, true)
        }
    }
    /**
     * Reads the pager's own position, which can differ from mSelectedItemPosition while a scroll
     * is settling.
     */
    fun getCurrentItem(): Int {
        return viewPager.currentItem
    }

    /**
     * Returns the prebuilt fragments rather than creating new ones. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the shown page is resumed and its neighbours
     * stay started.
     */
    class QuizPagerAdapter(fm: FragmentManager, private val mPageFragments: List<BaseFragment>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return mPageFragments[position]
        }

        override fun getCount(): Int {
            return mPageFragments.size
        }
    }

    /**
     * Replaces any earlier question list and pages, then resets to the first page.
     */
    override fun onBindSubject(subject: RMVotingSubject) {
        votingQuestions = subject.votingQuestions
        // Sorting a managed RealmList changes stored data and so needs a write transaction. An
        // unmanaged list has no realm, so the ?. skips the sort for it.
        votingQuestions.realm?.executeTransaction {
            if (votingQuestions.size > 1) {
                votingQuestions.sortBy { it.questionOrder }
            }
        }
        textSubject.text = subject.name
        // Only a subject with the status "Closed" gets pages, so any other has no questions to page
        // through and shows no footer or counter.
        val totalQuestions = if (mSubjectStatus == "Closed") votingQuestions.size else 0

        // Resets before the pages are built, so the counter and buttons start from page one.
        mSelectedItemPosition = 0

        btnPrev.visibility = if (totalQuestions > 1) View.VISIBLE else View.GONE
        footerContainer.visibility = if (totalQuestions > 0) View.VISIBLE else View.GONE
        textPageCount.visibility = if (totalQuestions > 0) View.VISIBLE else View.GONE
        pageFragments.clear()
        var position = 0
        // The status test does not change inside the loop, so either every question becomes a
        // page, numbered 0, 1, 2 and so on, or none does.
        for (question in votingQuestions) {
            if (mSubjectStatus == "Closed"){
                val fragment = QuizResultFragment.newInstance(question.id, batchCount, position++)
                pageFragments.add(fragment)

            }
        }

        // childFragmentManager nests the pages in this fragment, so they follow its lifecycle.
        viewPager.adapter = QuizPagerAdapter(childFragmentManager, pageFragments)

        // One page is kept alive on each side of the shown one.
        viewPager.offscreenPageLimit = 1
        viewPager.currentItem = 0

        updateView()

    }

    /**
     * The message argument is not shown. A fixed "not ready" text is displayed instead.
     */
    override fun subjectNotFound(message: String) {

        val dialog = AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.poll_not_ready))
                .setPositiveButton(R.string.ok) { _, _ -> closeActivity() }.create()
        // The dialog cannot be dismissed by back or outside taps, so OK, which closes the
        // activity, is the only way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
    /**
     * On API 21 and above the pressed color is the theme's colorAccent; below that it is the app's
     * img_tint_color attribute. Enabled text is white and disabled text is grey.
     */
    private fun getButtonTextSelector(): ColorStateList {
        val textColorDisabled = ContextCompat.getColor(requireContext(), R.color.md_grey_600)
        val textColorSelected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ColorUtil.getAttributeColor(requireContext(), android.R.attr.colorAccent) else ColorUtil.getAttributeColor(requireContext(), R.attr.img_tint_color)
        // The first matching state wins, so pressed comes before enabled.
        return ColorStateList(arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)),
                intArrayOf(textColorSelected, Color.WHITE, textColorDisabled))
    }

    /**
     * Builds a fresh state drawable on each call, since one drawable instance is not shared
     * between views.
     */
    private fun getSelectionDrawable(primaryColor: Int): Drawable {
        val disableColor = ContextCompat.getColor(requireContext(), R.color.md_grey_300)
        val normalShape = DrawableUtil.getShapeDrawable(0f, primaryColor)

        val disableShape = DrawableUtil.getShapeDrawable(0f, disableColor)
        val selectedShape = DrawableUtil.getShapeDrawable(0f, Color.RED)
        // The pressed state uses primaryColor passed through ColorUtil.manipulateColor with a
        // factor of 0.8.
        val pressedShape = DrawableUtil.getShapeDrawable(0f, ColorUtil.manipulateColor(primaryColor, 0.8f))
        return StateDrawableBuilder()
                .setNormalDrawable(normalShape)
                .setDisabledDrawable(disableShape)
                .setSelectedDrawable(selectedShape)
                .setPressedDrawable(pressedShape)
                .build()
    }

    /**
     * Clearing the binding here means bi must not be touched after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // The active tab index is read from the activity at call time. Refreshing on resume keeps
        // both buttons in line with the tab that is now shown.
        updateView()
    }

    /**
     * Moves to the given page index using the deferred call in moveToPage.
     */
    override fun onActiveIndex(index: Int) {
        moveToPage(index)
    }

    override fun swipeRefreshing(refreshing: Boolean) {
    }

    /**
     * An out-of-range position, or any other failure of the lookup, returns null instead of
     * throwing.
     */
    fun getQuestion(position: Int): RMVotingQuestion? {
        return try {
            votingQuestions[position]
        } catch (e: Exception) {
            null
        }
    }

}
