/*
 * Robolectric tests for the two B2B set-up steps, for scheduling a meeting with others and for
 * reserving one's own time, run against the backend tables from StartChainTestBase. Most tests
 * first call login(), which gets a token through the API, writes the session values into
 * EasyPreference and stores the app edition in Realm. Screens opened after that with
 * Robolectric.buildActivity therefore find a logged-in B2B user. Results are checked on screen and
 * also in the backend rows or through API calls, while await, idle() and page() move the main
 * looper so that posted work, dialogs and pager pages can settle between clicks.
 */
package com.dalnobex.event.ui.b2b

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.auth.GuestRequest
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.schedulemeeting.ScheduleMeeting
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.b2b.onboarding.activities.OnBoardingActivity
import com.dalnobex.event.ui.b2b.onboarding.fragments.step1.Step1Fragment
import com.dalnobex.event.ui.b2b.onboarding.fragments.step2.Step2Fragment
import com.dalnobex.event.ui.b2b.schedulemeeting.ScheduleMeetingActivity
import com.dalnobex.event.ui.b2b.schedulemeeting.activities.ReserveMeetingActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.EasyPreference
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.yalantis.ucrop.UCrop
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.parceler.Parcels
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** B2B set-up (steps 1 and 2), scheduling a meeting and reserving a time, on the backend stand-in. */
class OnboardingAndMeetingTest : StartChainTestBase() {
    /**
     * The getter runs on each access, so it returns the application Robolectric has set up for the
     * current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs the tasks queued on the main looper. It is called after clicks whose effects are posted
     * rather than applied at once.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Logs in synchronously through the API and returns the token. The !! fail the test if the
     * body or the token is null. It is also called on its own to get a second user's token without
     * touching the preferences.
     */
    private fun token(email: String, regNo: Int): String = NetworkController.getInstance().apiMethods
        .login(GuestRequest().apply { appEditionId = 2; this.email = email; registrationID = regNo }).execute().body()!!.data.token!!

    /** The session a B2B user's login leaves behind. */
    private fun login(email: String, regNo: Int): String = token(email, regNo).also {
        // Saves the token, edition 102, app edition 2, the registration number, B2B status 1 and
        // the logged-in flag in a single save().
        EasyPreference.with(app).addString("token", it).addInt("edition_id", 102).addInt("selected_app_edition_id", 2)
            .addInt("reg_no", regNo).addInt("status_b2b", 1).addBoolean("is_user_logged_in", true).save()
        // The edition row uses id 2 and edition 102, the same ids saved above. copyToRealmOrUpdate
        // lets the row be written again if login runs twice.
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.copyToRealmOrUpdate(RMAppEdition().apply { id = 2; editionId = 102; primaryColor = "#1565C0" })
        }
    }

    /**
     * asJsonObject casts rather than copies, so the caller gets the table's own row. Calling add()
     * on it changes what the backend serves. first() throws if no row has that id.
     */
    private fun registration(id: Int) = backend.table("registrations").map { it.asJsonObject }.first { it.get("registrationId").asInt == id }

    /**
     * Reads the latest toast's text through its view, which must be a TextView.
     */
    private fun lastToast() = (ShadowToast.getLatestToast().view as TextView).text.toString()

    /**
     * Opens onboarding as an initial request with a fixed time zone. setup() runs the activity
     * through to resumed, so its first step is attached.
     */
    private fun openOnboarding(): OnBoardingActivity = Robolectric.buildActivity(OnBoardingActivity::class.java,
        Intent(app, OnBoardingActivity::class.java).putExtra("is_initial_request", true)
            .putExtra(OnBoardingActivity.SELECTED_TIME_ZONE, "Asia/Dubai")).setup().get()

    /** The question rows of step 1 once loaded, laid out. */
    private fun questions(activity: FragmentActivity, count: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.rvInterests)
        // Waits until the adapter holds exactly count questions.
        await { list.adapter!!.itemCount == count }
        // Measures and lays out the list by hand at 1000 by 4000 px, so its row views exist and
        // childCount matches the loaded rows.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map(list::getChildAt)
    }

    /**
     * Counts the items in a row's inner options list. The tests read this as the number of answers
     * the question holds.
     */
    private fun chips(row: View) = row.findViewById<RecyclerView>(R.id.rvOptions).adapter!!.itemCount

    /**
     * The fragment now in the container, which tells which step is shown.
     */
    private fun step(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun step1InterestsAreSavedAndComeBack() {
        login("sara.nolan@example.com", 5003)
        val activity = openOnboarding()
        // Two questions load. The first already holds one answer from the seeded interests and the
        // second holds none, as the next assertion shows.
        val rows = questions(activity, 2)
        assertEquals(listOf("Your field", "You are looking for"), rows.map { it.findViewById<TextView>(R.id.txtQuestion).text.toString() })
        assertEquals(listOf(1, 0), rows.map(::chips))
        // Clicking the unanswered row opens a select dialog. idle() lets the DialogFragment show
        // before it is looked up by tag.
        rows[1].performClick(); idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("select-dialog") as DialogFragment).dialog as AlertDialog
        // Picks the first option in the list and confirms it.
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        activity.findViewById<View>(R.id.btnProceed).performClick()
        // Proceeding saves the answers and moves to step 2, which is awaited before the backend is
        // read.
        await { step(activity) is Step2Fragment }
        // Question 1 keeps option 12, and question 2 now holds option 21, the first option that
        // was picked.
        assertEquals(JsonParser.parseString("""{"1":["12"],"2":["21"]}"""), registration(5003).get("interests"))
        // A fresh onboarding screen shows one answer for each question, so the saved answers come
        // back.
        assertEquals(listOf(1, 1), questions(openOnboarding(), 2).map(::chips))
    }

    @Test
    fun step1WithAnUnansweredQuestionSavesNothing() {
        login("sara.nolan@example.com", 5003)
        val activity = openOnboarding()
        questions(activity, 2)
        activity.findViewById<View>(R.id.btnProceed).performClick(); idle()
        // Proceeding with question 2 unanswered brings the please_answer_all_questions toast.
        assertEquals(app.getString(R.string.please_answer_all_questions), lastToast())
        assertTrue(step(activity) is Step1Fragment)
        // Step 1 stays on screen and the stored interests keep only their seeded answer.
        assertEquals(JsonParser.parseString("""{"1":["12"]}"""), registration(5003).get("interests"))
    }

    /** Every field is needed; a "custom" question sends the option's value, a "maestro" one (check boxes too) its id. */
    @Test
    fun step2SendsTheProfileAndOpensHome() {
        // Adds a third question, of custom type with radio buttons, whose two options have text
        // values.
        backend.table("matchmakingCriteria").add(JsonParser.parseString("""{"matchMakingQuestionId":3,"editionId":102,
            "title":"slot","userProfileTitle":"Best time","type":"custom","cmmcType":"radio_btn",
            "options":[{"value":"Morning","label":"Morning"},{"value":"Evening","label":"Evening"}]}"""))
        // Answers all three questions in advance, the custom one with the value Evening, so step 1
        // can proceed.
        registration(5003).add("interests", JsonParser.parseString("""{"1":["12"],"2":["21"],"3":["Evening"]}"""))
        login("sara.nolan@example.com", 5003)
        val activity = openOnboarding()
        questions(activity, 3)
        activity.findViewById<View>(R.id.btnProceed).performClick()
        // Waits for both the fragment's type and its view, because requireView would throw before
        // the view is created.
        await { step(activity)?.view != null && step(activity) is Step2Fragment }
        val form = step(activity)!!.requireView()
        form.findViewById<View>(R.id.etCompanyType).performClick()
        // The company type picker is a DialogFragment tagged with the select_company_type string.
        // idle() then lets its dialog be created.
        await { activity.supportFragmentManager.findFragmentByTag(app.getString(R.string.select_company_type)) != null }
        idle()
        ((activity.supportFragmentManager.findFragmentByTag(app.getString(R.string.select_company_type)) as DialogFragment)
            .dialog as AlertDialog).listView.performItemClick(null, 0, 0)
        // refused twice: typing the website after it must not crash
        repeat(2) { form.findViewById<View>(R.id.btnProceed).performClick(); idle() }
        // After both refused attempts the website field, which the form is still missing, shows
        // cannot_be_empty.
        assertEquals(app.getString(R.string.cannot_be_empty), form.findViewById<TextInputLayout>(R.id.tilCompanyWebSite).error)
        // once the website is typed, only the next empty field shows an error
        form.type(R.id.etCompanyWebSite to "https://skin.example.org")
        form.findViewById<View>(R.id.btnProceed).performClick(); idle()
        // With the website typed, its error clears and the phone field carries cannot_be_empty.
        assertEquals(listOf(null, app.getString(R.string.cannot_be_empty)),
            listOf(R.id.tilCompanyWebSite, R.id.tilCompanyPhoneNumber).map { form.findViewById<TextInputLayout>(it).error })
        form.type(R.id.etShortBio to "Pharmacist", R.id.etCompanyPhoneNumber to "+35310000",
            R.id.etCompanyEmailAddress to "sara@green.example.org", R.id.etEntityCountry to "Ireland", R.id.etEntityAddress to "Main St 1",
            R.id.etGender to "Female")
        form.findViewById<View>(R.id.btnProceed).performClick(); idle()
        // Once every text field is filled, the only remaining error asks for a photo, and it
        // appears on the gender field's layout.
        assertEquals("Please select image", form.findViewById<TextInputLayout>(R.id.tilGender).error)
        // the cropped photo coming back (the gallery and crop screens are left out) drops that error
        step(activity)!!.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
            Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(File("stubs/backend/placeholder.png"))))
        // Delivering the crop result for the file's URI clears that error.
        assertEquals(null, form.findViewById<TextInputLayout>(R.id.tilGender).error)
        form.findViewById<View>(R.id.btnProceed).performClick()
        // The last proceed is confirmed by polling the backend registration until it has a
        // companyProfile.
        await { registration(5003).has("companyProfile") }
        idle()
        val profile = registration(5003).getAsJsonObject("companyProfile")
        // The first company type in the picker is stored as entityType Clinic.
        assertEquals("Clinic", profile.get("entityType").asString)
        // Each dynamic answer is serialised as a JSON array, in question order: 12, then 21, then
        // the value Evening.
        assertEquals(listOf("""["12"]""", """["21"]""", """["Evening"]"""),
            profile.getAsJsonArray("dynamic").map { (it as JsonObject).get("answer").toString() })
        // Completion is saved as 1 under profile_complete_b2b, and home is the next activity
        // started.
        assertEquals(1, EasyPreference.with(app).getInt("profile_complete_b2b", 0))
        assertEquals(HomePageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * From the launcher: Sara's set-up, step 2's photo. Gallery asks for storage: refused, she is told; allowed, the
     * gallery opens at once. Camera: once she allows it, the camera gets a content URI to write to.
     */
    @Test
    fun step2PhotoFromTheGalleryOnceAllowedOrByCameraThroughTheFileProvider() {
        // Both questions are answered in advance, so step 1 proceeds straight to step 2.
        registration(5003).add("interests", JsonParser.parseString("""{"1":["12"],"2":["21"]}"""))
        // Registers an activity for the image capture intent, so that intent resolves on the test
        // device.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Capture" } })
        // as on a device, the public folders (DCIM) lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // This test signs in through the login screen instead of login(). The intent runUntil
        // hands back once the logged-in flag is set is launched and cast to onboarding.
        val login = openLogin()
        login.type("sara.nolan@example.com", "5003")
        login.findViewById<View>(R.id.btn_login).performClick()
        val activity = launch(runUntil { preferences.getBoolean("is_user_logged_in", false) }!!) as OnBoardingActivity
        questions(activity, 2)
        activity.findViewById<View>(R.id.btnProceed).performClick()
        await { step(activity)?.view != null && step(activity) is Step2Fragment }
        // the photo dialog's item (0 Gallery, 1 Camera) and the permission prompt it brings
        val choose = { item: Int ->
            val before = shadowOf(activity).lastRequestedPermission
            step(activity)!!.requireView().findViewById<View>(R.id.imgProfilePicture).performClick(); idle()
            shownDialog<AlertDialog>()!!.listView.performItemClick(null, item, item.toLong())
            runUntil { shadowOf(activity).lastRequestedPermission !== before }
            shadowOf(activity).lastRequestedPermission
        }
        // the user's answer to the prompt; returns the screen it opens
        val answer = { request: ShadowActivity.PermissionsRequest, allow: Boolean ->
            if (allow) shadowOf(app).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
            runUntil { true }
        }
        // choose() waits for a request object that is not identical to the previous one, so each
        // call needs the click to trigger a new permission request. A refused gallery request ends
        // in the denial toast.
        answer(choose(0), false)
        assertEquals(app.getString(R.string.permission_has_denied), ShadowToast.getTextOfLatestToast())
        // When the gallery request is allowed, the returned intent is a pick intent.
        assertEquals(Intent.ACTION_PICK, answer(choose(0), true)!!.action)
        // a device refuses what the manifest doesn't declare
        val request = choose(1)
        // Compares the camera's requested permissions with those the app package lists, read with
        // GET_PERMISSIONS.
        assertTrue(app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
            .toList().containsAll(request.requestedPermissions.toList()))
        val camera = answer(request, true)!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // If the extra is absent, toString returns "null" and the prefix check below fails,
        // showing the value as its message.
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).toString()
        // The output URI must use the app's authority with a dcim path and a file name that begins
        // with IMG_.
        assertTrue(photo, photo.startsWith("content://com.dalnobex.event.authority/dcim/IMG_"))
    }

    /**
     * Opens scheduling for one invitee with type 3 and participant limits wrapped by Parceler.
     * idle() lets the first page settle.
     */
    private fun openSchedule(inviteeId: Int, min: Int, max: Int): ScheduleMeetingActivity {
        val intent = Intent(app, ScheduleMeetingActivity::class.java).putExtra(ScheduleMeetingActivity.PERSON_ID, inviteeId)
            .putExtra(ScheduleMeetingActivity.TYPE_KEY_, 3).putExtra(ScheduleMeetingActivity.SCHEDULE_MEETING,
                Parcels.wrap(ScheduleMeeting().apply { minimumParticipants = min; maximumParticipants = max }))
        return Robolectric.buildActivity(ScheduleMeetingActivity::class.java, intent).setup().get().also { idle() }
    }

    /** The page of a step (ViewPager2 tags its fragments "f<position>"), once shown (frames need the clock to move). */
    private fun page(activity: FragmentActivity, position: Int): View {
        // Each poll moves the looper clock forward 50 ms and then checks whether the fragment
        // tagged for that position has a view.
        await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); activity.supportFragmentManager.findFragmentByTag("f$position")?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("f$position")!!.requireView()
    }

    /**
     * Sets text in EditTexts under this view. Each pair holds a view id and the text to type into
     * it.
     */
    private fun View.type(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    @Test
    fun scheduledMeetingReachesBothUsers() {
        // The token is kept so the requester's own meetings can be fetched at the end.
        val token = login("lina.haddad@example.com", 5001)
        // The invitee is stored in Realm with a name, which comes back as SELECTED_NAMES in the
        // result.
        Realm.getDefaultInstance().executeTransaction { it.copyToRealmOrUpdate(AllPeople().apply { registrationId = 5002; completeName = "Omar Saleh" }) }
        val activity = openSchedule(5002, 2, 5)
        val people = page(activity, 0)
        await { people.findViewById<ListView>(R.id.lvParticipants).adapter != null }
        people.findViewById<View>(R.id.btnNext).performClick()
        val place = page(activity, 1)
        // The date is typed day-month-year, and the API later reports it as 2026-03-10.
        place.type(R.id.etLocation to "Hall 4", R.id.etDate to "10-03-2026", R.id.etStartTime to "10:00", R.id.etEndTime to "10:30")
        place.findViewById<View>(R.id.btnNext).performClick()
        val confirm = page(activity, 2)
        confirm.type(R.id.etTitle to "Laser follow-up")
        confirm.findViewById<View>(R.id.btnSend).performClick()
        // Sending finishes the activity, then the result code and chosen names are checked.
        await { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Omar Saleh", shadowOf(activity).resultIntent.getStringExtra("SELECTED_NAMES"))
        val api = NetworkController.getInstance().b2BApi
        // Both the requester's token and a newly fetched token for the invitee must see meeting 3
        // on that date.
        for (user in listOf(token, token("omar.saleh@example.com", 5002))) {
            assertTrue(api.getMeetings(user, 102).execute().body()!!.data.meetings.any { it.dateOfMeeting == "2026-03-10" && it.meetingId == 3 })
        }
    }

    @Test
    fun meetingNeedsTheMinimumOfParticipants() {
        login("lina.haddad@example.com", 5001)
        val activity = openSchedule(0, 2, 5)
        val people = page(activity, 0)
        await { people.findViewById<ListView>(R.id.lvParticipants).adapter != null }
        people.findViewById<View>(R.id.btnNext).performClick(); idle()
        // The message shows the limits reduced by one: 2 and 5 appear as 1 and 4. With invitee id
        // 0 the pager stays on page 0.
        assertEquals(app.getString(R.string.participants_between, 1, 4), lastToast())
        assertEquals(0, activity.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewpager2).currentItem)
    }

    /**
     * Logs in, fills the reserve form with a title, a day-month-year date and 12-hour times, and
     * submits. The date defaults to 11-03-2026.
     */
    private fun reserve(start: String, end: String, date: String = "11-03-2026"): ReserveMeetingActivity {
        login("lina.haddad@example.com", 5001)
        val activity = Robolectric.buildActivity(ReserveMeetingActivity::class.java).setup().get()
        activity.window.decorView.type(R.id.etTitle to "Own time", R.id.etSelectDate to date,
            R.id.etSelectStartTime to start, R.id.etSelectEndTime to end)
        activity.findViewById<View>(R.id.btnSubmit).performClick(); idle()
        return activity
    }

    @Test
    fun reservedTimeIsStoredInTheAgenda() {
        val activity = reserve("10:00 AM", "11:30 AM")
        await { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Reads the stored meetings back through the API with the token saved at login.
        val meetings = NetworkController.getInstance().b2BApi.getMeetings(EasyPreference.with(app).getString("token", "")!!, 102)
            .execute().body()!!.data.meetings
        // kept at the picked (local) time, as the agenda shows it
        assertTrue(meetings.any { it.dateOfMeeting == "2026-03-11" && it.meetingStatus == 1 && it.startTime == "10:00" && it.endTime == "11:30" })
    }

    @Test
    fun reservedTimeOverlappingAMeetingIsRefused() {
        val activity = reserve("11:15 AM", "11:45 AM", "09-03-2026") // Laser demo: 11:00-11:30
        // The refusal arrives later, so the toast is awaited rather than read at once.
        await { ShadowToast.getLatestToast() != null }
        assertEquals("You already have a meeting at this time", lastToast())
        // The refused reservation leaves the activity open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun reservedTimeMustEndAfterItStarts() {
        val activity = reserve("10:00 AM", "09:00 AM")
        // Submitting an end time before the start time is refused right away: the toast is already
        // present after idle().
        assertEquals(app.getString(R.string.start_time_less_then_end_time), lastToast())
        assertFalse(activity.isFinishing)
        // The meetings table still holds only its two seeded rows, so nothing was stored.
        assertEquals(2, backend.table("meetings").size())
    }
}
