/*
 * Shows one multi-select voting question (its text, an optional image and a checkbox list of
 * options) and stores each check or uncheck as a local RMVotingAnswer row in Realm. The host
 * VotingActivity is captured in onAttach. onViewCreated finds the views, creates the presenter and
 * adapter, and restores the position and ids from saved state or arguments. onActivityCreated gets
 * the question by position from the activity and asks the presenter for stored answers;
 * onBindQuestionAndAnswers then marks, sorts and shows the options. The click listener creates,
 * reuses, deletes or flags answer rows, and the presenter reports back through answerUpdated,
 * answerNotUpdated and subjectClosed.
 */
package com.dalnobex.event.ui.voting.quiz

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnobex.event.R
import com.dalnobex.event.api.ApiServiceUtil
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingAnswer
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingOption
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingQuestion
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.voting.detail.VotingActivity
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.GuidGenerator
import com.dalnobex.event.utils.TopRoundedOutlineProvider
import com.dalnobex.event.utils.forceDateToDubai
import com.dalnobex.event.utils.isValidServerId

import io.realm.RealmList

import java.util.Date

class MultiQuizFragment : BaseFragment(), QuizContract.View {

    private lateinit var optionAdapter: MultiOptionListAdapter
    private var presenter: QuizContract.Presenter? = null
    private lateinit var mVotingActivity: VotingActivity

    private var asyncTask: AsyncTask<Int, Void, Any>? = null
    /**
     * Set only in onBindQuestionAndAnswers; new answers created by the click listener take their
     * questionId and batch number from it.
     */
    private var mQuestion: RMVotingQuestion? = null

    /**
     * -1 means no value was supplied by arguments or saved state.
     */
    private var mQuestionId: Int = -1
    private var mPosition: Int = -1
    /**
     * Written by answerUpdated and carried across recreation through the saved-state bundle.
     */
    private var mLastSelectedOptionId = -1

    private lateinit var rvOption: RecyclerView
    private lateinit var quizContainer: ViewGroup
    private lateinit var textQuestion: TextView
    private lateinit var emptyStateLayout: EmptyStateLayout
    private lateinit var imgQuestion: AppCompatImageView

    /**
     * Defaults only; onViewCreated replaces both with dimension resources in pixels.
     */
    private var verticalPadding = 28
    private var horizontalPadding = 32

    /**
     * Acts only when the clicked item is an RMVotingOption and the clicked view is the option
     * checkbox; any other click is ignored.
     */
    private val onItemClickListener: OnRecyclerViewClickListener =
            OnRecyclerViewClickListener { item, parent, view, position ->
                if (item is RMVotingOption && view.id == com.dalnobex.derma032019.R.id.check_option) {
                    if (isNetworkConnected) {
                        (requireActivity() as VotingActivity).setSuccessIntent()
                        val option = item
                        // Finds the existing answer row for this option, if any; the branches
                        // below treat it as the single answer for that option.
                        val votingAnswer = RealmSingleton.selectRecordAsJavaModel(RMVotingAnswer::class.java, "optionId", option.id)

                        if (view is CheckBox) {
                            val votingActivity = requireActivity() as VotingActivity
                            // Check Box check: create the answer or mark the existing one as selected again
                            if (view.isChecked) {
                                if (votingAnswer == null) {
                                    // create new answer
                                    val newVotingAnswer = RMVotingAnswer()
                                    newVotingAnswer.id = GuidGenerator.guid
                                    newVotingAnswer.questionId = mQuestion?.id!!
                                    newVotingAnswer.optionId = option.id
                                    // Uses the first subject's batch count, or 1 when there are no
                                    // subjects. Example: subjects empty gives batch 1, the same
                                    // default onActivityCreated passes to fetchAnswers, so the row
                                    // is found again on the next load.
                                    newVotingAnswer.batchNumber = mQuestion?.subjects?.getOrNull(0)?.batchesCount ?: 1
                                    newVotingAnswer.deviceId = appUniqueId
                                    newVotingAnswer.isSynced = false
                                    newVotingAnswer.updatedAt = forceDateToDubai(Date())
                                    newVotingAnswer.editionId = editionPreferences.editionId
                                    // The answer is inserted asynchronously with
                                    // AnswerInsertCallback, while the option is linked in a
                                    // separate synchronous transaction, so the option can point at
                                    // the GUID before the insert has finished.
                                    RealmSingleton.insertObjectAsync(newVotingAnswer, AnswerInsertCallback(this@MultiQuizFragment))

                                    option.realm.executeTransaction {
                                        option.answerId = newVotingAnswer.id
                                        option.setChecked(true)
                                    }
                                } else {
                                    // An answer row already exists for this option, so it is
                                    // reused: status goes back to 1 and isSynced is cleared so the
                                    // reselection is uploaded again instead of creating a second
                                    // row; the option is linked to it and checked again.
                                    Log.d("VotingAnswer", "Already Created" + votingAnswer.optionId.toString())
                                    votingAnswer.realm.executeTransaction {
                                        votingAnswer.status = 1
                                        votingAnswer.isSynced = false
                                        option.answerId = votingAnswer.id
                                        option.setChecked(true)
                                    }

                                }
                            } else { // Check Box unCheck
                                // update Option for question
                                if (votingAnswer != null) {
                                    // unsynced local answers are deleted, others are marked for removal on the server
                                    if (!votingAnswer.isSynced && !isValidServerId(votingAnswer.id)) {
                                        votingAnswer.realm.executeTransaction {
                                            votingAnswer.deleteFromRealm()
                                            option.answerId = null
                                            option.setChecked(false)
                                        }
                                    } else {
                                        votingAnswer.realm.executeTransaction {
                                            // isSynced is cleared together with status 3 so the
                                            // removal is queued for upload; the option is unlinked
                                            // and unchecked at once either way.
                                            votingAnswer.status = 3
                                            votingAnswer.isSynced = false
                                            option.answerId = null
                                            option.setChecked(false)
                                        }
                                    }
                                }
                            }

                        }
                    } else {
                        // Offline, nothing is written to Realm.
                        showToastMessage(R.string.no_internet)
                        if (view is CheckBox) {
                            // Undoes the toggle the user just made, so the checkbox again matches
                            // the stored state.
                            view.isChecked = !view.isChecked
                        }
                    }
                }
            }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment relies on a VotingActivity host: mVotingActivity is read in
        // onActivityCreated and subjectClosed, and reading an unset lateinit property throws.
        if (context is VotingActivity) {
            this.mVotingActivity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Converts the margin dimensions to pixel sizes for the current screen density.
        verticalPadding = resources.getDimensionPixelSize(R.dimen.activity_vertical_margin)
        horizontalPadding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)

        // The presenter is created once and kept in the field, so a second onViewCreated after the
        // view is recreated reuses it.
        if (presenter == null) {
            presenter = QuizPresenter(this)
        }

        // Attached here and again in onResume; it is detached in onDestroyView.
        presenter?.onViewAttached(this)

        imgQuestion = requireView().findViewById<View>(R.id.img_q_image) as AppCompatImageView
        // The outline provider and clipping round the image's top corners; both calls are limited
        // to Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgQuestion.outlineProvider = TopRoundedOutlineProvider()
            imgQuestion.clipToOutline = true
        }
        quizContainer = requireView().findViewById<View>(R.id.quiz_container) as ViewGroup
        emptyStateLayout = requireView().findViewById<View>(R.id.empty_layout) as EmptyStateLayout

        // The shared quiz layout also holds a single-choice radio group; this fragment hides it
        // and shows the checkbox list instead.
        val radioGroup = requireView().findViewById<View>(R.id.rg_options) as RadioGroup
        radioGroup.visibility = View.GONE

        textQuestion = requireView().findViewById<View>(R.id.text_question) as TextView
        optionAdapter = MultiOptionListAdapter(baseActivity, onItemClickListener)
        optionAdapter.setPrimaryColor(baseActivity.primaryColor)
        rvOption = requireView().findViewById<View>(R.id.rv_options) as RecyclerView
        rvOption.visibility = View.VISIBLE
        ControlUtil.getInstance().setUpLinearRecyclerView(rvOption, RecyclerView.VERTICAL, false, false)
        rvOption.adapter = optionAdapter

        // Saved state takes priority; arguments are read only on first creation, and the last
        // selected option id is restored only from saved state.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(POSITION, -1)
            mQuestionId = savedInstanceState.getInt(QUESTION_ID, -1)
            mLastSelectedOptionId = savedInstanceState.getInt(LAST_SELECTED_OPTION_ID, -1)
        } else {
            val arguments = arguments
            if (arguments != null) {
                mQuestionId = arguments.getInt(QUESTION_ID, -1)
                mPosition = arguments.getInt(POSITION, -1)
            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The question is looked up by its position in the activity, not by mQuestionId.
        val question = mVotingActivity.getQuestion(mPosition)
        if (question != null) {
            // Same batch default as for new answers: first subject's batchesCount, else 1.
            val batchNumber = question.subjects?.getOrNull(0)?.batchesCount ?: 1
            emptyStateLayout.visibility = View.GONE
            quizContainer.visibility = View.VISIBLE
            onBindQuestionAndAnswers(question, presenter?.fetchAnswers(editionPreferences.editionId, question.id, batchNumber, true))

        } else {
            // With no question at that position, the empty-state layout is shown instead of the
            // quiz.
            quizContainer.visibility = View.GONE
            emptyStateLayout.visibility = View.VISIBLE
        }

    }

    /**
     * Shows the question's text and image, fills in missing options, marks options that have
     * stored answers, sorts them and hands them to the adapter.
     */
    override fun onBindQuestionAndAnswers(question: RMVotingQuestion, votingAnswers: RealmList<RMVotingAnswer>?) {
        this.mQuestion = question
        textQuestion.text = question.name

        val imageUrl = ApiServiceUtil.makeUrl(baseActivity.appPreferenceManager, question.image)
        // A null or empty URL hides the image view without starting a Glide request.
        if (!imageUrl.isNullOrEmpty()) {
            Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            Log.e("TAG", "####onLoadFailed ${e?.message}")
                            imgQuestion.visibility = View.GONE
                            // Returning false leaves Glide to finish its own handling of the
                            // target; only the visibility is changed here.
                            return false
                        }

                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            Log.i("TAG", "####onResourceReady")
                            imgQuestion.visibility = View.VISIBLE
                            return false
                        }
                    })
                    .into(imgQuestion)
        } else {
            imgQuestion.visibility = View.GONE
        }

        val votingOptions = question.votingOptions
        // Options missing from the question are loaded by edition and question id and written into
        // the question's list inside the transaction. votingOptions is the same managed list, so
        // it sees them too.
        if (votingOptions.isEmpty()) {
            // fetch Options
            question.realm.executeTransaction {
                val optionList = RealmSingleton.fetchRealmListWithBackLink(RMVotingOption::class.java,
                        arrayOf("editionId", "questionId"),
                        arrayOf(editionID, question.id))

                question.votingOptions.addAll(optionList)
            }
        }

        // When votingAnswers is null every option is skipped and none is marked checked by this
        // loop.
        for (option in votingOptions) {
            if (votingAnswers == null) {
                continue
            }
            // Each option is compared with every answer; each match links the answer id and checks
            // the option in its own transaction.
            for (answer in votingAnswers) {
                if ((option.id == answer.optionId)) {
                    option.realm.executeTransaction {
                        option.answerId = answer.id
                        option.setChecked(true)
                    }
                }
            }
        }

        // Reordering writes into the managed list, so it runs inside a transaction. Example:
        // optionOrder values 3, 1, 2 become 1, 2, 3; a list of zero or one option is left as is.
        votingOptions.realm.executeTransaction {
            if (votingOptions.size > 1) {
                votingOptions.sortWith(compareBy { it.optionOrder })
            }
        }
        // The adapter receives the same managed list, now linked and sorted.
        optionAdapter.addItems(votingOptions)

    }

    /**
     * Only stores the id; it is saved in onSaveInstanceState and restored in onViewCreated.
     */
    override fun answerUpdated(selectedOptionId: Int) {
        mLastSelectedOptionId = selectedOptionId
    }

    override fun subjectClosed(message: String) {
        // The dialog cannot be dismissed by back or an outside touch, so the only exit is OK,
        // which sets RESULT_OK on the activity and closes it.
        val dialog = AlertDialog.Builder(baseActivity, R.style.AlertDialogTheme)
                .setTitle("Voting Closed")
                .setMessage(message)
                .setPositiveButton(R.string.ok) { dialog, which ->
                    mVotingActivity.setResult(Activity.RESULT_OK)
                    closeActivity()
                }.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

    }

    override fun answerNotUpdated(message: String, responseCode: Int) {
        // Response code 405 is treated as the voting being closed and shows the same dialog; any
        // other code only shows the message as a toast.
        if (responseCode == 405) {
            subjectClosed(message)
        } else {
            showToastMessage(message)
        }
    }

    /**
     * Saves the three values that onViewCreated reads back before it falls back to arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(QUESTION_ID, mQuestionId)
        outState.putInt(POSITION, mPosition)
        outState.putInt(LAST_SELECTED_OPTION_ID, mLastSelectedOptionId)
    }

    override fun onResume() {
        super.onResume()
        // Reattaches the view on every resume so presenter callbacks reach this fragment after it
        // returns to the foreground.
        presenter?.onViewAttached(this)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the presenter from the view when the view is destroyed; the presenter itself
        // stays in the field for reuse.
        presenter?.onViewDestroy()
    }

    companion object {

        private val TAG = MultiQuizFragment::class.java.simpleName

        const val POSITION = "position"
        const val QUESTION_ID = "question_id"
        const val LAST_SELECTED_OPTION_ID = "last_selected_option_id"

        /**
         * Creates the fragment with its question id and position as arguments, which onViewCreated
         * reads when there is no saved state.
         */
        fun newInstance(questionId: Int, position: Int): MultiQuizFragment {

            val args = Bundle()
            args.putInt(QUESTION_ID, questionId)
            args.putInt(POSITION, position)
            val fragment = MultiQuizFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
