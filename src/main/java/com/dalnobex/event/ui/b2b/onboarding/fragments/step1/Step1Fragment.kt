/*
 * Lets the user pick options for each matchmaking question and saves them as interests before step
 * 2. The presenter is created in onViewCreated and loads the questions; populateData marks the
 * options answered before. The questions are shared with ParentAdapter, so picks from the
 * multi-select dialog show after notifyItemChanged. Proceed checks that every question has a pick
 * and sends them. When the presenter then calls proceedToNext, the questions are copied into the
 * host SetupAccountActivity, which moves to step 2.
 */
package com.dalnobex.event.ui.b2b.onboarding.fragments.step1

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.helper.multiselect.MultiSelectDialogWithOutSearchFragment
import com.dalnobex.event.master.dialog.MatchMakingMultiSelectCallBack
import com.dalnobex.event.networking.b2b.onboarding.request.UserInterestRequest
import com.dalnobex.event.networking.b2b.onboarding.response.AnswerB2B
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMakingOptions
import com.dalnobex.event.ui.b2b.onboarding.activities.SetupAccountActivity
import com.dalnobex.event.ui.b2b.onboarding.interfaces.MoveViewPager
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.utils.DrawableUtil

/** Onboarding step 1: pick the options of each matchmaking question, saved before step 2. */
class Step1Fragment : BaseFragment(), Step1Contract.View, ParentAdapter.OnParentItemClickListener,
    MultiSelectDialogWithOutSearchFragment.MultiSelectDialogListener<MatchMakingOptions> {
    private var presenter: Step1Contract.Presenter? = null
    private var adapter: ParentAdapter? = null
    private var moveViewPager: MoveViewPager? = null
    private var matchMakings: List<MatchMaking> = emptyList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host is not a MoveViewPager; proceedToNext then does not move.
        moveViewPager = context as? MoveViewPager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.step1_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments in order: interests mode, the choose hint shown, rows open their options,
        // profile titles shown, and no chip listener.
        adapter = ParentAdapter(true, false, matchMakings, true, true, mPrimaryColor, this, null)
        view.findViewById<RecyclerView>(R.id.rvInterests).adapter = adapter
        val btnProceed = view.findViewById<Button>(R.id.btnProceed)
        btnProceed.background = DrawableUtil.setButtonFilledDrawable(btnProceed, mPrimaryColor)
        btnProceed.setOnClickListener { saveInterests() }
        presenter = Step1Presenter(this).also { it.callApi(getEditionID(), getAppToken()) }
    }

    /** The interests saved before come back as the answers: their options start chosen. */
    override fun populateData(matchMakings: MutableList<MatchMaking>) {
        for (question in matchMakings) {
            // An option counts as answered when its answer string, built by answerOf, is among the
            // question's saved answers. E.g. a non-custom question with answers ["4"] checks the
            // option with id 4.
            question.options.filter { answerOf(question, it) in question.answers }.forEach { it.isChecked = true; question.checkedOptions.add(it) }
        }
        this.matchMakings = matchMakings
        // The adapter gets the same objects, so later edits to checkedOptions show after
        // notifyItemChanged.
        adapter?.reAddItems(matchMakings)
    }

    override fun onParentItemClick(view: View, parentPosition: Int, data: MatchMaking) {
        val dialog = MultiSelectDialogWithOutSearchFragment<MatchMakingOptions>()
        dialog.setMultiSelectCallBack(MatchMakingMultiSelectCallBack().apply { setPrimaryColor(mPrimaryColor) })
        dialog.setParentPosition(parentPosition)
        dialog.addItems(data.options)
        dialog.show(parentFragmentManager, "select-dialog")
        // The dialog's choice comes back in onMultiSelectResponse with the parentPosition set
        // here.
        dialog.setTargetFragment(this, 123)
    }

    override fun onMultiSelectResponse(
        dialog: Dialog?, parentPosition: Int, viewId: Int,
        tList: MutableList<MatchMakingOptions>?, childPositions: HashSet<Int>?
    ) {
        // The returned list replaces the earlier picks rather than adding to them; a null list
        // clears them.
        matchMakings[parentPosition].checkedOptions.apply { clear(); addAll(tList.orEmpty()) }
        adapter?.notifyItemChanged(parentPosition)
    }

    /** Every question needs an answer. */
    private fun saveInterests() {
        // Saving stops with a message if any question has no pick; an empty question list passes.
        if (matchMakings.any { it.checkedOptions.isEmpty() }) return showErrorMessage(getString(R.string.please_answer_all_questions))
        presenter?.callSaveMatchMakingApi(UserInterestRequest().apply {
            token = getAppToken()
            editionId = getEditionID()
            answers = matchMakings.map { question ->
                AnswerB2B().apply {
                    id = question.matchMakingQuestionId
                    // Each pick becomes its answer string, the same form populateData matched
                    // against.
                    answer = question.checkedOptions.map { answerOf(question, it) }
                }
            }
        })
    }

    /** A "custom" question is answered by the option's value, any other by its id. */
    private fun answerOf(question: MatchMaking, option: MatchMakingOptions) =
        if (question.type == "custom") option.value.orEmpty() else option.id.toString()

    override fun showErrorMessage(message: String) = showCustomMessage(message, false)

    override fun proceedToNext(forward: Boolean) {
        // The save reply may arrive after the fragment has left its activity, where
        // requireActivity would throw.
        if (!isAdded) return
        (requireActivity() as SetupAccountActivity).matchMakings.apply { clear(); addAll(matchMakings) }
        moveViewPager?.move(forward)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
        presenter?.cancelApiCalls()
    }
}
