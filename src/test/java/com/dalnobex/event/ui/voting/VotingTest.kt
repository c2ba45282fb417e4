package com.dalnobex.event.ui.voting

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import backend.BackendStandIn
import com.dalnobex.event.BackendTestBase
import com.dalnobex.event.R
import com.dalnobex.event.annotations.CreateSyncRequest
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingQuestion
import com.dalnobex.event.ui.voting.detail.VotingActivity
import com.dalnobex.event.ui.voting.detail.VotingAnswersActivity
import com.dalnobex.event.ui.voting.detail.VotingAnswersFragment
import com.dalnobex.event.ui.voting.quiz.MultiQuizFragment
import com.dalnobex.event.ui.voting.quiz.QuizFragment
import com.dalnobex.event.ui.voting.result.QuizResultFragment
import com.dalnobex.event.utils.EasyPreference
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** A second poll on the backend: one multiple-choice question, counted overall. */
internal fun BackendStandIn.addMultiplePoll() = db.getAsJsonObject("modules").getAsJsonArray("votingSubjects").add(JsonParser.parseString(
    """{"id":2,"editionId":102,"name":"Closing poll","isBatch":0,"batchesCount":1,"updatedAt":"2026-02-01T08:00:00Z",
    "votingQuestions":[{"id":21,"editionId":102,"name":"Which topics?","questionOrder":1,"multiselect":1,"votingOptions":[
    {"id":211,"editionId":102,"questionId":21,"name":"Acne","optionOrder":1,"answerCount":0,"perBatchCounts":"[]"},
    {"id":212,"editionId":102,"questionId":21,"name":"Eczema","optionOrder":2,"answerCount":0,"perBatchCounts":"[]"},
    {"id":213,"editionId":102,"questionId":21,"name":"Lasers","optionOrder":3,"answerCount":0,"perBatchCounts":"[]"}]}]}"""))

/**
 * Skips the start chain, so each test syncs for itself before it opens a poll.
 */
class VotingTest : BackendTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The edition the app has selected, as the start chain leaves it. */
    @Before
    fun selectEdition() {
        // Edition 102 and app edition 2 are the ids the splash test sees stored for the single
        // active edition.
        EasyPreference.with(app).addInt("edition_id", 102).addInt("selected_app_edition_id", 2).save()
        Realm.getDefaultInstance().executeTransaction {
            it.copyToRealmOrUpdate(RMAppEdition().apply { id = 2; editionId = 102; primaryColor = "#1565C0" })
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun sync() {
        // Counts the done logs before starting, so a log left by an earlier sync is not taken as
        // the end of this one.
        val done = ShadowLog.getLogsForTag("All Process Done").size
        CreateSyncRequest().savingDataUsingThreadPool(emptyList(), 102, false)
        await { ShadowLog.getLogsForTag("All Process Done").size > done }
    }

    private fun poll(subjectId: Int, status: String): ActivityController<VotingActivity> {
        val intent = Intent(app, VotingActivity::class.java).putExtra(VotingActivity.SUBJECT_ID, subjectId)
            .putExtra(VotingActivity.SUBJECT_BACTH_COUNT, 1).putExtra(VotingActivity.SUBJECT_STATUS, status)
        // setup() creates, starts and resumes the activity; idle then runs what was posted to the
        // main looper meanwhile.
        return Robolectric.buildActivity(VotingActivity::class.java, intent).setup().also { idle() }
    }

    // Drops the controller; poll is used where the test drives the lifecycle itself.
    private fun openPoll(subjectId: Int, status: String): VotingActivity = poll(subjectId, status).get()

    /** Questions stored without their options, which then are loaded by question id. */
    private fun unlinkOptions() = Realm.getDefaultInstance().executeTransaction { realm ->
        realm.where(RMVotingQuestion::class.java).findAll().forEach { it.votingOptions.clear() }
    }

    /** The user's tap on an option (radio button or check box). */
    private fun tap(button: CompoundButton) {
        // The button counts as pressed only for the click itself, as with a real touch.
        button.isPressed = true
        button.performClick()
        button.isPressed = false
    }

    private fun checkBox(activity: VotingActivity, name: String): CompoundButton {
        val list = activity.findViewById<RecyclerView>(R.id.rv_options)
        // A RecyclerView adds its rows only on a layout pass; 1000 by 2000 gives room for all of
        // them.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // first throws when no row carries that name.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<CompoundButton>(R.id.check_option) }.first { it.text == name }
    }

    /** The results of a closed poll, option name to the share shown. */
    private fun results(subjectId: Int): Map<String, String> {
        // The "Closed" status makes the activity show the results list instead of the options.
        val list = openPoll(subjectId, "Closed").findViewById<RecyclerView>(R.id.rv_result)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // associate keeps the last row if two options share a name.
        return (0 until list.childCount).map(list::getChildAt).associate { row: View ->
            row.findViewById<TextView>(R.id.text_option).text.toString() to row.findViewById<TextView>(R.id.text_percentage).text.toString()
        }
    }

    @Test
    fun aSingleAnswerIsCountedInTheResults() {
        sync()
        // The option's button has the option id, 112, as its view id.
        tap(openPoll(1, "In progress").findViewById(112))
        await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.answer_saved) }
        sync()
        assertEquals(mapOf("Topicals" to "0%", "Phototherapy" to "100%", "Biologics" to "0%"), results(1))
    }

    @Test
    fun anAnswerTappedJustBeforeLeavingThePollIsSaved() {
        sync()
        val poll = poll(1, "In progress")
        tap(poll.get().findViewById(112))
        // The activity is destroyed right after the tap; the toast that still appears after idle
        // shows that the save outlived the screen.
        poll.pause().stop().destroy()
        idle()
        assertEquals(app.getString(R.string.answer_saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun optionsLoadedForQuestionsStoredWithoutThemShowOnce() {
        sync()
        // Clears the options from every stored question, so the poll must load them by question id
        // and show each one once: three, not six.
        unlinkOptions()
        val fragments = openPoll(1, "In progress").supportFragmentManager.fragments
        assertEquals(3, fragments.filterIsInstance<QuizFragment>().single().requireView().findViewById<RadioGroup>(R.id.rg_options).childCount)
        assertEquals(3, fragments.filterIsInstance<MultiQuizFragment>().single().requireView().findViewById<RecyclerView>(R.id.rv_options).adapter!!.itemCount)
        // Cleared again before the closed view, so the results also load their options by question
        // id.
        unlinkOptions()
        assertEquals(3, openPoll(1, "Closed").findViewById<RecyclerView>(R.id.rv_result).adapter!!.itemCount)
    }

    @Test
    fun twoChoicesOfAMultiplePollAreBothCounted() {
        backend.addMultiplePoll()
        sync()
        val poll = openPoll(2, "In progress")
        tap(checkBox(poll, "Acne"))
        tap(checkBox(poll, "Lasers"))
        idle()
        sync()
        // Both answers belong to one question, so each chosen option has 1 of 2 answers (50%) and
        // Eczema has 0 of 2.
        assertEquals(mapOf("Acne" to "50%", "Eczema" to "0%", "Lasers" to "50%"), results(2))
    }

    @Test
    fun aFailedSaveShowsTheFailureMessage() {
        backend.addMultiplePoll()
        sync()
        val poll = openPoll(2, "In progress")
        tap(checkBox(poll, "Eczema"))
        val realm = Realm.getDefaultInstance()
        // Opened before idle runs the pending save, so the app's write finds a transaction already
        // under way and its failure path runs; the transaction is cancelled afterwards so the
        // Realm stays usable.
        realm.beginTransaction() // another write still open when the answer is stored
        idle()
        realm.cancelTransaction()
        assertEquals(app.getString(R.string.failed_to_save_answer), ShadowToast.getTextOfLatestToast())
    }
}

/** From the app's start (no edition preset): home's Polls open the running or only poll with the status the sync stored, or else the closed polls as tabs. */
class VotingFromHomeTest : StartChainTestBase() {
    private val subjects get() = backend.db.getAsJsonObject("modules").getAsJsonArray("votingSubjects")

    @Test
    fun aRunningPollBesideAClosedOneOpensFromHomeAndIsAnswered() {
        backend.addMultiplePoll()
        // Index 1 is the added poll; once it is closed, subject 1 is the only running poll and
        // home opens it directly.
        subjects[1].asJsonObject.addProperty("status", "Closed")
        loginToHome().tapSideMenu("Polls")
        val intent = runUntil { true }!!
        assertEquals(1 to "In progress", intent.getIntExtra(VotingActivity.SUBJECT_ID, 0) to intent.getStringExtra(VotingActivity.SUBJECT_STATUS))
        val voting = launch(intent) as VotingActivity
        runUntil { voting.findViewById<CompoundButton>(112) != null }
        // isPressed is left true here; the screen is not used again after the save.
        voting.findViewById<CompoundButton>(112).apply { isPressed = true; performClick() }
        runUntil { ShadowToast.getTextOfLatestToast() == voting.getString(R.string.answer_saved) }
    }

    @Test
    fun aClosedPollOpensFromHomeWithItsResults() {
        // With its only subject closed, home opens that poll by itself with status Closed, not as
        // tabs.
        subjects[0].asJsonObject.addProperty("status", "Closed")
        loginToHome().tapSideMenu("Polls")
        val intent = runUntil { true }!!
        assertEquals(1 to "Closed", intent.getIntExtra(VotingActivity.SUBJECT_ID, 0) to intent.getStringExtra(VotingActivity.SUBJECT_STATUS))
        val voting = launch(intent) as VotingActivity
        // Waits until both result fragments exist and the option texts are drawn.
        runUntil { voting.supportFragmentManager.fragments.count { it is QuizResultFragment } == 2 && voting.findText("Topicals") != null }
    }

    @Test
    fun twoClosedPollsOpenAsTabsWhoseNextPollLeadsToTheLastTabsFinish() {
        backend.addMultiplePoll()
        subjects.forEach { it.asJsonObject.addProperty("status", "Closed") }
        // A third subject with no status and no questions; the titles checked below show that the
        // tabs hold only the two closed polls.
        subjects.add(JsonParser.parseString("""{"id":3,"editionId":102,"name":"Poll to come","batchesCount":1,"votingQuestions":[]}"""))
        loginToHome().tapSideMenu("Polls")
        val tabs = launch(runUntil { true }!!) as VotingAnswersActivity
        // Finds a label in the footer of one subject's tab; it gives null until that fragment's
        // view exists.
        fun button(subjectId: Int, label: String) = tabs.supportFragmentManager.fragments.filterIsInstance<VotingAnswersFragment>()
            .firstOrNull { it.mSubjectId == subjectId }?.view?.findViewById<View>(R.id.layout_footer)?.texts()?.firstOrNull { it.text == label }
        runUntil { button(1, "Next") != null }
        val titles = tabs.findViewById<TabLayout>(R.id.tab_layout).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
        assertEquals(listOf("Opening plenary poll", "Closing poll"), titles)
        // Next passes the poll's question; Next poll then moves to the second tab, whose Finish
        // closes the activity.
        button(1, "Next")!!.performClick()
        button(1, "Next poll")!!.performClick()
        runUntil { tabs.getActiveTabIndex() == 1 && button(2, "Finish") != null }
        button(2, "Finish")!!.performClick()
        assertTrue(tabs.isFinishing)
    }
}
