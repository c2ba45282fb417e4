/*
 * Shows one voting question from the hosting VotingActivity: its text, an optional image loaded
 * with Glide, and one radio button per option. The question is looked up by position, and its
 * earlier answers come from the presenter; those answers are copied out of Realm into
 * DataRepository.previousAnswersMutable, and matching options are flagged checked in Realm before
 * the buttons are built. When the user presses an option while online, the stored answers for the
 * question are deleted or set to status 3, and the chosen option's answer is revived or a new one
 * is inserted. mLastSelectedOptionId lets resetOption put the previous selection back when the
 * device is offline or the presenter reports a failure.
 */
package com.dalnobex.event.ui.voting.quiz

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.widget.CompoundButtonCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnobex.event.R
import com.dalnobex.event.api.ApiServiceUtil
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingAnswer
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingOption
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingQuestion
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.voting.detail.VotingActivity
import com.dalnobex.event.utils.DataRepository
import com.dalnobex.event.utils.GuidGenerator
import com.dalnobex.event.utils.TopRoundedOutlineProvider
import com.dalnobex.event.utils.forceDateToDubai
import com.dalnobex.event.utils.isValidServerId

import io.realm.RealmList

import java.util.Date

class QuizFragment : BaseFragment(), QuizContract.View {
    /**
     * Set in onBindQuestionAndAnswers, which also builds the buttons, so it is non-null by the
     * time saveAnswer dereferences it with !!.
     */
    private var mQuestion: RMVotingQuestion? = null
    /**
     * Both stay at -1 when neither saved state nor arguments supply them.
     */
    private var mPosition = -1
    private var mQuestionId = -1
    private lateinit var rgOption: RadioGroup
    private lateinit var textQuestion: TextView
    private lateinit var mVotingActivity: VotingActivity
    private lateinit var imgQuestion: AppCompatImageView
    private lateinit var emptyStateLayout: EmptyStateLayout
    private lateinit var quizContainer: ViewGroup
    private var presenter: QuizContract.Presenter? = null

    /**
     * Pixel defaults that onViewCreated replaces with the activity margin dimensions.
     */
    private var verticalPadding = 28
    private var horizontalPadding = 32

    /**
     * Id of the button resetOption re-checks; with -1 the lookup finds no view and nothing is
     * checked.
     */
    private var mLastSelectedOptionId = -1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a VotingActivity host initialises mVotingActivity; with any other host,
        // onActivityCreated fails on the uninitialised lateinit.
        if (context is VotingActivity) {
            mVotingActivity = context
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_quiz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        verticalPadding = resources.getDimensionPixelSize(R.dimen.activity_vertical_margin);
        horizontalPadding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin);

        // Reuses an existing presenter when the fragment instance outlives its view.
        if (presenter == null)
            presenter = QuizPresenter(this)
        presenter?.onViewAttached(this)

        imgQuestion = requireView().findViewById(R.id.img_q_image)
        // Outline clipping needs API 21, so older devices show the image with square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgQuestion.outlineProvider = TopRoundedOutlineProvider()
            imgQuestion.clipToOutline = true
        }
        quizContainer = requireView().findViewById(R.id.quiz_container)
        emptyStateLayout = requireView().findViewById(R.id.empty_layout)
        rgOption = requireView().findViewById(R.id.rg_options)
        textQuestion = requireView().findViewById(R.id.text_question)

        // Saved state wins over arguments, which are only read on first creation; the last
        // selection is only restored from saved state.
        savedInstanceState?.let {
            mPosition = it.getInt(POSITION, -1);
            mQuestionId = it.getInt(QUESTION_ID, -1)
            mLastSelectedOptionId = it.getInt(LAST_SELECTED_OPTION_ID, -1)
        } ?: arguments?.let {
            mQuestionId = it.getInt(QUESTION_ID, -1)
            mPosition = it.getInt(POSITION, -1)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A null question (bad or -1 position) hides the quiz and shows the empty state.
        val question = mVotingActivity.getQuestion(mPosition);
        if (question != null) {
            // Uses the first subject's batch count, or 1 when there are no subjects; saveAnswer
            // derives batchNumber the same way.
            val batchesCount =
                    question.subjects?.getOrNull(0)?.batchesCount ?: 1;
            emptyStateLayout.visibility = View.GONE;
            quizContainer.visibility = View.VISIBLE;
            onBindQuestionAndAnswers(
                    question, presenter?.fetchAnswers(
                    editionPreferences.editionId,
                    question.id,
                    batchesCount, false
            ));
        } else {
            quizContainer.visibility = View.GONE;
            emptyStateLayout.visibility = View.VISIBLE;
        }
    }

    override fun onBindQuestionAndAnswers(question: RMVotingQuestion, votingAnswers: RealmList<RMVotingAnswer>?) {
        mQuestion = question

        textQuestion.text = question.name
        // copyFromRealm makes detached copies, so when the checked-change listener later sets
        // managed answers to status 3, this snapshot keeps the statuses from bind time for its
        // comparisons.
        if (votingAnswers != null) {
            Log.d("RealmAnswers", "" + votingAnswers.size)
            DataRepository.previousAnswersMutable =
                    RealmSingleton.getRealm().copyFromRealm(votingAnswers)
        }

        // A null or empty URL hides the image instead of starting a load.
        val imageUrl = ApiServiceUtil.makeUrl(baseActivity.appPreferenceManager, question.image)
        if (!imageUrl.isNullOrEmpty()) {
            Glide.with(this).asBitmap().load(imageUrl)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onResourceReady(
                                resource: Bitmap,
                                model: Any?,
                                target: Target<Bitmap>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                        ): Boolean {
                            Log.i("TAG", "####onResourceReady")
                            imgQuestion.visibility = View.VISIBLE
                            // Returning false lets Glide go on and set the bitmap into
                            // imgQuestion.
                            return false
                        }

                        override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                isFirstResource: Boolean
                        ): Boolean {
                            Log.e("TAG", "####onLoadFailed ${e?.message}")
                            imgQuestion.visibility = View.GONE
                            // Returning false leaves Glide's normal failure handling in place
                            // after the image is hidden.
                            return false
                        }

                    })
                    .into(imgQuestion)
        } else {
            imgQuestion.visibility = View.GONE
        }

        val optionsList = question.votingOptions
        // Load the options by edition and question when the question has none linked
        if (optionsList.isEmpty()) {
            question.realm.executeTransaction {
                val list = RealmSingleton.fetchRealmListWithBackLink<RMVotingOption>(
                        RMVotingOption::class.java,
                        arrayOf("editionId", "questionId"),
                        arrayOf(editionID, question.id)
                )
                // optionsList is the same managed list, so the loop below and the radio buttons
                // see the loaded options right away, and the question keeps them linked for next
                // time.
                question.votingOptions.addAll(list)
            }
        }

        // Each match is written in its own transaction; this loop only sets options to checked and
        // never clears the flag.
        for (option in optionsList) {
            votingAnswers?.let { answers ->
                for (answer in answers) {
                    if (option.id == answer.optionId) {
                        option.realm.executeTransaction {
                            option.answerId = answer.id
                            option.checked = true
                        }
                    }
                }
            }
        }

        // Sorting a managed RealmList changes it, so it must run in a write transaction; the new
        // order is persisted. Lists of zero or one option skip the sort.
        optionsList.realm.executeTransaction {
            if (optionsList.size > 1)
                optionsList.sortWith(compareBy({ it.optionOrder }))
        }

        onCreateRadioButtons(optionsList, votingAnswers)
    }

    /**
     * Rebuilds the group from scratch on each bind; the change listener is attached only after all
     * buttons exist.
     */
    private fun onCreateRadioButtons(
            optionsList: List<RMVotingOption>,
            votingAnswersList: RealmList<RMVotingAnswer>?
    ) {
        val primaryColor = baseActivity.primaryColor

        rgOption.removeAllViews()
        val layoutParams = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
        )
        for (option in optionsList) {
            val optionId = option.id
            // Options with id 0 or below get no button. The button id equals the option id, so
            // checkedId and mLastSelectedOptionId map straight back to options.
            if (optionId > 0) {
                val radioButton = AppCompatRadioButton(baseActivity)
                radioButton.layoutParams = layoutParams
                radioButton.id = optionId
                radioButton.text = option.name
                radioButton.tag = option

                // Restore the selection of an already answered option
                if (option.checked) {
                    mLastSelectedOptionId = optionId
                    votingAnswersList?.let {
                        for (answer in votingAnswersList) {
                            Log.d("QuizFragment", "$optionId--${answer.optionId}--${answer.isSynced}")
                            // Each answer whose status is not 3 overwrites isChecked, so the last
                            // such answer decides. For option A with answers [A status 1, B status
                            // 3], the button ends checked; with [A status 1, B status 1], it ends
                            // unchecked.
                            if (answer.status != 3) {
                                radioButton.isChecked = option.id == answer.optionId
                            }
                        }
                    }
                }
                // Example: a vertical margin of 28 px gives 22 px of top and bottom padding.
                radioButton.setPadding(
                        radioButton.paddingLeft,
                        (verticalPadding * 0.8).toInt(),
                        radioButton.paddingRight,
                        (verticalPadding * 0.8).toInt()
                )
                // All three state sets map to the primary colour, so the tint is the same whether
                // checked or not.
                CompoundButtonCompat.setButtonTintList(
                        radioButton,
                        ColorStateList(
                                arrayOf(
                                        intArrayOf(android.R.attr.state_checked),
                                        intArrayOf(-android.R.attr.state_checked),
                                        intArrayOf()
                                ), intArrayOf(
                                primaryColor,
                                primaryColor,
                                primaryColor
                        )
                        )
                )
                rgOption.addView(radioButton)
            }
        }

        rgOption.setOnCheckedChangeListener { group, checkedId ->
            val optionButton = group.findViewById<RadioButton>(checkedId)

            // This click listener only logs the checked state.
            optionButton?.setOnClickListener { view -> Log.d("OptionsClick", "" + (view as RadioButton).isChecked) }

            // Check if this function is called due to user action or otherwise, so as to not save or alert
            if (optionButton != null && optionButton.isPressed) {
                if (isNetworkConnected) {
                    (requireActivity() as VotingActivity).setSuccessIntent()

                    // A tag that is not an RMVotingOption cannot be saved, so the previous
                    // selection is restored.
                    when (val tag = optionButton.tag) {
                        is RMVotingOption -> {
                            // Every stored answer for the question, across all options.
                            val answer =
                                    RealmSingleton.fetchRealmResultsWithBackLinks(
                                            RMVotingAnswer::class.java,
                                            "questionId", tag.questionId
                                    )
                            // Answers already stored for the pressed option, queried before the
                            // transaction changes anything.
                            val currentAnswer =
                                    answer.where().equalTo("optionId", tag.id).findAll()
                            answer.realm.executeTransaction {
                                val iterator: Iterator<RMVotingAnswer?> = answer.iterator()
                                while (iterator.hasNext()) {
                                    val existingAnswer = iterator.next()
                                    // An answer that was never synced and has no valid server id
                                    // is removed locally; any other answer is kept but set to
                                    // status 3 and unsynced.
                                    if (!existingAnswer!!.isSynced && !existingAnswer.id.isValidServerId()) {
                                        existingAnswer.deleteFromRealm()
                                    } else {
                                        existingAnswer.status = 3
                                        existingAnswer.isSynced = false
                                    }
                                }

                                // Revives the pressed option's existing answers with status 1.
                                for (newCurrentAnswer in currentAnswer) {
                                    val previousAnswer = DataRepository.previousAnswersMutable.firstOrNull { it.optionId == newCurrentAnswer.optionId }
                                    // Synced only if the option was answered before and that answer is not deleted (status 3)
                                    newCurrentAnswer.status = 1
                                    // Example: if the snapshot held an answer for this option with
                                    // status 1, it counts as synced; with status 3, or with no
                                    // earlier answer, it stays unsynced.
                                    newCurrentAnswer.isSynced = previousAnswer != null && previousAnswer.status != 3
                                }
                            }
                            // With no stored answer for this option, a new one is inserted.
                            if (currentAnswer.size == 0) {
                                saveAnswer(tag)
                            }
                        }
                        else -> {
                            resetOption()
                        }
                    }
                } else {
                    showToastMessage(R.string.no_internet)
                    resetOption()
                }
            }
        }
    }

    /**
     * Builds an unsynced answer with a generated id and stores it asynchronously; the callback
     * reports the result with a toast.
     */
    private fun saveAnswer(option: RMVotingOption) {
        val answer = RMVotingAnswer()
        answer.id = GuidGenerator.guid
        answer.questionId = mQuestion!!.id
        answer.optionId = option.id
        answer.deviceId = appUniqueId
        answer.editionId = editionPreferences.editionId
        answer.isSynced = false
        answer.updatedAt = Date().forceDateToDubai()
        // Same batch rule as onActivityCreated: the first subject's batch count, or 1.
        answer.batchNumber = mQuestion?.subjects?.getOrNull(0)?.batchesCount ?: 1

        RealmSingleton.insertObjectAsync(answer, object : RealmSingleton.RealmCallBack {
            override fun onSuccess() {
                showToastMessage(R.string.answer_saved)
            }

            override fun onFailed(error: Throwable) {
                showToastMessage(R.string.failed_to_save_answer)
                error.printStackTrace()
            }
        })
    }

    /**
     * Re-checks the last known selection, which fires the group listener, but isPressed stops it
     * from saving again.
     */
    private fun resetOption() {
        val optionButton = rgOption.findViewById<RadioButton>(mLastSelectedOptionId)
        optionButton?.isChecked = true
    }

    /**
     * Called by the presenter to record the option it accepted, so later resets return to it.
     */
    override fun answerUpdated(selectedOptionId: Int) {
        mLastSelectedOptionId = selectedOptionId
    }

    /**
     * The dialog cannot be cancelled or dismissed by touch, so OK is the only way out; it sets
     * RESULT_OK on the activity and closes it.
     */
    override fun subjectClosed(message: String?) {
        val builder = AlertDialog.Builder(
                baseActivity,
                R.style.AlertDialogTheme
        )

        val dialog = builder.setTitle(getString(R.string.voting_closed))
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ ->
                    mVotingActivity.setResult(Activity.RESULT_OK)
                    closeActivity()
                }
                .create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun answerNotUpdated(message: String?, responseCode: Int) {
        resetOption()
        // Any failure first restores the previous selection; code 405 is handled as a closed
        // subject, and every other code only shows the message.
        if (responseCode == 405) subjectClosed(message) else showToastMessage(message)
    }

    /**
     * Writes the three values that onViewCreated reads back from saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(QUESTION_ID, mQuestionId)
        outState.putInt(POSITION, mPosition)
        Log.d("SaveInstanceState", "" + mLastSelectedOptionId)
        outState.putInt(LAST_SELECTED_OPTION_ID, mLastSelectedOptionId)
    }

    override fun onResume() {
        super.onResume()
        // Re-attaches on every resume as well as in onViewCreated; onDestroyView detaches it.
        presenter?.onViewAttached(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }

    companion object {
        const val QUESTION_ID = "question_id"
        const val POSITION = "position"
        const val LAST_SELECTED_OPTION_ID = "last_selected_option_id"

        /**
         * Puts the question id and position into the arguments that onViewCreated reads when there
         * is no saved state.
         */
        fun newInstance(questionId: Int, position: Int): QuizFragment {
            val fragment = QuizFragment()
            val args = Bundle()
            args.putInt(QUESTION_ID, questionId)
            args.putInt(POSITION, position)
            fragment.arguments = args
            return fragment
        }
    }
}
