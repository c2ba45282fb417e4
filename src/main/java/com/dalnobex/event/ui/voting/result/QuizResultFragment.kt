/*
 * Shows the results of one voting question: its text, an optional image, and a list of its
 * options, each with its share of the answers as a percentage. The question id, batch number and
 * position arrive through newInstance arguments or saved state. Once the activity is created, the
 * question is looked up by position from the host VotingActivity or the parent
 * VotingAnswersFragment. onBindQuestion then sorts the options, computes a total and writes each
 * option's totalPercentage inside Realm transactions before handing the list to the adapter. A
 * presenter is created with the view and is told when the view attaches, resumes and is destroyed.
 */
package com.dalnobex.event.ui.voting.result

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.reflect.TypeToken
import com.dalnobex.event.R
import com.dalnobex.event.api.ApiServiceUtil
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.syncresponse.voting.RMPerBatchCount
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingOption
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingQuestion
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.voting.detail.VotingActivity
import com.dalnobex.event.ui.voting.detail.VotingAnswersFragment
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.TopRoundedOutlineProvider
import com.dalnobex.event.utils.isZero
import io.realm.RealmList

class QuizResultFragment : BaseFragment(), QuizResultContract.View {

    companion object {
        const val QUESTION_ID = "question_id"
        const val POSITION = "position"
        const val BATCH_NUMBER = "batch_number"
        /**
         * Packs the three ints into the fragment's arguments; onViewCreated reads them back and
         * falls back to -1, -1 and 1 when a key is missing.
         */
        fun newInstance(questionId: Int, batchNumber: Int, position: Int): QuizResultFragment {
            val fragment = QuizResultFragment()
            val args = Bundle()
            args.putInt(QUESTION_ID, questionId)
            args.putInt(BATCH_NUMBER, batchNumber)
            args.putInt(POSITION, position)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var rvResult: RecyclerView
    private lateinit var imgQuestion: AppCompatImageView
    private lateinit var textQuestion: TextView
    private lateinit var resultAdapter: ResultListAdapter
    private lateinit var emptyStateLayout: EmptyStateLayout
    private lateinit var resultContainer: ViewGroup
    private var mQuestion: RMVotingQuestion? = null
    /**
     * onAttach sets at most one of these two lateinit fields, depending on the host.
     * onActivityCreated uses the activity if it was set and otherwise the parent fragment, so one
     * of the two hosts must match.
     */
    private lateinit var mVotingActivity: VotingActivity
    private lateinit var mVotingAnswersFragment: VotingAnswersFragment
    private var presenter: QuizResultContract.Presenter? = null
    /**
     * -1 marks an id or position that came neither from the arguments nor from saved state; the
     * batch number defaults to 1 instead.
     */
    private var mQuestionId: Int = -1
    private var mPosition: Int = -1
    private var batchNumber: Int = 1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is VotingActivity) {
            mVotingActivity = context
        }
        val parentFragment = parentFragment
        if (parentFragment is VotingAnswersFragment) {
            mVotingAnswersFragment = parentFragment
        }
        Log.d("ParentFragment", "onAttach: $parentFragment $context")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //presenter
        if (presenter == null) {
            // Created only when none exists yet, so a fragment instance whose view is rebuilt
            // keeps the same presenter and reattaches it.
            presenter = QuizResultPresenter(this)
        }
        presenter?.onViewAttached(this)

        imgQuestion = requireView().findViewById<AppCompatImageView>(R.id.img_q_image).apply {
            // Outline clipping requires API 21 or later; on older devices the image is drawn with
            // plain corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Set the outline provider to the image using the custom OutlineProvider
                outlineProvider = TopRoundedOutlineProvider()
                // Clip the image to its outline
                clipToOutline = true
            }
        }
        resultContainer = requireView().findViewById(R.id.quiz_result_container)
        emptyStateLayout = requireView().findViewById(R.id.empty_layout)
        textQuestion = requireView().findViewById(R.id.text_question)
        //Result List
        resultAdapter = ResultListAdapter(baseActivity, null)
        resultAdapter.setPrimaryColor(baseActivity.primaryColor)
        rvResult = requireView().findViewById<RecyclerView>(R.id.rv_result).apply {
            ControlUtil.getInstance().setUpLinearRecyclerView(this, RecyclerView.VERTICAL, false, false)
            adapter = resultAdapter

        }
        // Saved state takes precedence over the arguments. onSaveInstanceState writes the same
        // three keys, so a recreated fragment restores the values it had, not the ones it was
        // created with.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(POSITION, -1)
            mQuestionId = savedInstanceState.getInt(QUESTION_ID, -1)
            batchNumber = savedInstanceState.getInt(BATCH_NUMBER, 1)
        } else {
            val arguments = arguments
            if (arguments != null) {
                mQuestionId = arguments.getInt(QUESTION_ID, -1)
                mPosition = arguments.getInt(POSITION, -1)
                batchNumber = arguments.getInt(BATCH_NUMBER, 1)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // mPosition is already set at this point, because onViewCreated runs before
        // onActivityCreated.
        val question = if (::mVotingActivity.isInitialized) {
            mVotingActivity.getQuestion(mPosition)
        } else {
            mVotingAnswersFragment.getQuestion(mPosition)
        }
        if (question != null) {
            // The first subject's isBatch flag decides whether counts are read per batch; it is 0
            // when there are no subjects, and it is passed on as isRecurring.
            val isBatch = question.subjects?.getOrNull(0)?.isBatch ?: 0
            emptyStateLayout.visibility = View.GONE
            resultContainer.visibility = View.VISIBLE
            onBindQuestion(question, batchNumber, isBatch)
        } else {
            resultContainer.visibility = View.GONE
            emptyStateLayout.visibility = View.VISIBLE
        }
    }


    override fun onBindQuestion(question: RMVotingQuestion, batchNumber: Int, isRecurring: Int) {
        mQuestion = question
        textQuestion.text = question.name
        // A null or empty URL skips the load and hides the image view.
        val imgUrl = ApiServiceUtil.makeUrl(baseActivity.appPreferenceManager, question.image)
        if (!imgUrl.isNullOrEmpty()) {
            Glide.with(this)
                    .asBitmap()
                    .load(imgUrl)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                isFirstResource: Boolean
                        ): Boolean {
                            Log.e("TAG", "####onLoadFailed " + e?.message)
                            imgQuestion.visibility = View.GONE
                            // Returning false lets Glide continue its own handling of the failure;
                            // the listener only changes the view's visibility.
                            return false
                        }

                        override fun onResourceReady(
                                resource: Bitmap?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                        ): Boolean {
                            Log.i("TAG", "####onResourceReady")
                            imgQuestion.visibility = View.VISIBLE
                            return false
                        }
                    })
                    .into(imgQuestion)
        } else {
            imgQuestion.visibility = View.GONE
        }
        // options is the question's managed RealmList itself, not a copy, so the writes below
        // change the stored objects.
        val options = question.votingOptions
        // When the question carries no options, they are fetched by edition and question id and
        // added to the question's list; the local list is the same managed list, which keeps the
        // sorting and sums below working on the same data.
        if (options.isEmpty()) {
            mQuestion?.realm?.executeTransaction {
                val list: RealmList<RMVotingOption> = RealmSingleton.fetchRealmListWithBackLink(
                        RMVotingOption::class.java,
                        arrayOf("editionId", "questionId"),
                        arrayOf(this@QuizResultFragment.editionID, question.id)
                )
                mQuestion?.votingOptions?.addAll(list)
            }
        }
        // Denominator for every option's percentage; it stays 0 when there are no answers.
        var totalAnswer = 0F
        // sortBy sorts the managed list in place, which counts as a write and so must run inside a
        // transaction; with fewer than two options there is nothing to sort.
        options.realm.executeTransaction {
            if (options.size > 1) {
                //Sort by option order
                options.sortBy { it.optionOrder }
            }
        }
        // Non-batch case: the total is the Realm sum of answerCount over the options. For example,
        // counts 3 and 1 give 4, and the percentages become 75 and 25.
        if (isRecurring.isZero()) {
            for (option in options) {
                Log.d("ABCDEFGH", "onBindQuestion: CHECK_NOT" + option.answerCount)
            }
            options.where().sum("answerCount").let { totalAnswer = it.toFloat() }
        } else {
            // Batch case: each option's perBatchCounts JSON is parsed into RMPerBatchCount
            // entries, and only entries whose batchNumber equals the requested batch are added.
            // For example, A = [batch 1: 2, batch 2: 5] and B = [batch 2: 5] with batch 2 give a
            // total of 10.
            for (option in options) {
                val gson = NetworkController.getInstance().gson
                val type = object : TypeToken<RealmList<RMPerBatchCount>>() {}.type
                val batchCount = gson.fromJson<RealmList<RMPerBatchCount>>(option.perBatchCounts, type)
                for (perbatch in batchCount) {
                    if (perbatch.batchNumber == batchNumber)
                        totalAnswer += perbatch.answersCount.toFloat()
                }
            }
        }
        // A read-only copy of the finished total, used by each transaction below.
        val totalSum = totalAnswer
        for (option in options) {
            // One write transaction per option, each setting that option's totalPercentage.
            options.realm.executeTransaction {
                // A zero total sets every percentage to 0 instead of dividing by zero.
                if (totalSum != 0F) {
                    if (isRecurring.isZero()) {
                        // answerCount divided by a Float total gives a fraction, which is scaled
                        // to 0–100; for example, 3 of 4 gives 75.
                        option.totalPercentage = (option.answerCount / totalSum) * 100
                    } else {
                        val gson = NetworkController.getInstance().gson
                        val type = object : TypeToken<RealmList<RMPerBatchCount>>() {}.type
                        val batchCount = gson.fromJson<RealmList<RMPerBatchCount>>(option.perBatchCounts, type)
                        option.totalPercentage = 0.toFloat()
                        for (perbatch in batchCount) {
                            // If no entry matches batchNumber, totalPercentage stays 0; a later
                            // matching entry overwrites an earlier one.
                            if (perbatch.batchNumber == batchNumber) {
                                val sum: Float = perbatch.answersCount.toFloat()
                                option.totalPercentage = (sum / totalSum) * 100
                            }
                        }
                    }
                } else
                    option.totalPercentage = 0.toFloat()
            }
        }
        // The adapter receives the sorted managed list, with every option's totalPercentage
        // already written.
        resultAdapter.addItems(options)

    }

    /**
     * Keeps the values read in onViewCreated so a recreated fragment binds the same question and
     * batch.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(QUESTION_ID, mQuestionId)
        outState.putInt(POSITION, mPosition)
        outState.putInt(BATCH_NUMBER, batchNumber)
    }

    override fun onResume() {
        super.onResume()
        // The presenter is attached again on every resume, in addition to the attach in
        // onViewCreated.
        presenter?.onViewAttached(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tells the presenter the view is gone; the presenter instance itself is kept for a later
        // onViewCreated.
        presenter?.onViewDestroy()
    }

}
