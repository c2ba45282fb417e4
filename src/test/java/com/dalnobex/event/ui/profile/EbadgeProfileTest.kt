/*
 * Robolectric tests that log a seeded user in through the real API client, then drive the home
 * badge tab, the stand-alone badge activity and the profile screens, checking what they render and
 * what reaches the backend tables. In the first class, selectEdition must run before login,
 * because login sends edition 2 and the screens look up the stored edition row. login writes the
 * token, registration and profile into preferences and Realm. Helpers decode the QR and barcode
 * bitmaps with ZXing and lay out RecyclerViews to read title/subtitle pairs. Backend rows are
 * changed before login to seed a case and read after an action to see what the app sent. The
 * second class reaches the profile through the start chain, from home's initials.
 */
package com.dalnobex.event.ui.profile

import android.app.Dialog
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.BackendTestBase
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.auth.GuestRequest
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.appmodules.RMAppModule
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.ebadge.ActivityEBadge
import com.dalnobex.event.ui.home.EbadgeFragmentOld
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.home.home.EbadgeFragment
import com.dalnobex.event.ui.home.home.HomeFragment
import com.dalnobex.event.ui.profile.edit.EditProfileActivity
import com.dalnobex.event.utils.EasyPreference
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.MultiFormatReader
import io.realm.Realm
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The e-badge (tab and stand-alone) and the own profile, for users logged in on the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EbadgeProfileTest : BackendTestBase() {
    /**
     * Read on each access rather than stored, so it always returns the application Robolectric
     * holds for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = EasyPreference.with(app)

    /**
     * Runs the tasks already queued on the main looper. Tests call it after clicks and launches so
     * that posted work has finished before they assert.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun selectEdition() {
        // These ids have to agree with the RMAppEdition row saved below (id 2, editionId 102) and
        // with appEditionId 2, which login sends.
        prefs.addInt("edition_id", 102).addInt("selected_app_edition_id", 2).save()
        Realm.getDefaultInstance().executeTransaction {
            // copyToRealmOrUpdate replaces a row that already has the same key instead of failing
            // on it.
            it.copyToRealmOrUpdate(RMAppEdition().apply { id = 2; editionId = 102; primaryColor = "#1565C0" })
        }
    }

    /** What the app's login (LoginPresenter) leaves behind for the user. */
    private fun login(email: String, regNo: Int) {
        // execute() is synchronous, so the login has finished before any screen is built. The !!
        // on body and registration fails the test at once if the response lacks them.
        val data = NetworkController.getInstance().apiMethods
            .login(GuestRequest().apply { appEditionId = 2; this.email = email; registrationID = regNo }).execute().body()!!.data
        // The profile is stored as an object under "user_registration_data".
        // ProfileFromHomeTest.storedProfile reads it back under the same key.
        prefs.addString("token", data.token).addInt("reg_no", regNo).addInt("status_b2b", data.registration!!.b2bStatus)
            .addBoolean("is_user_logged_in", true).addObject("user_registration_data", data.profileDetail!!).save()
        // The registration is also saved in Realm, so screens that read it from the database find
        // the logged-in user.
        Realm.getDefaultInstance().executeTransaction { it.copyToRealmOrUpdate(data.registration!!) }
    }

    /**
     * first throws if no row has this registrationId. Tests add properties to the returned row
     * before login to seed a case, and read it after a save to check what arrived.
     */
    private fun registration(id: Int) = backend.table("registrations").map { it.asJsonObject }.first { it.get("registrationId").asInt == id }

    /**
     * The drawable must be a BitmapDrawable, otherwise the cast throws. MultiFormatReader tries
     * every format it knows, so the same helper reads both the QR code and the barcode. It throws
     * if no code is found.
     */
    private fun decode(image: ImageView): String {
        val bitmap: Bitmap = (image.drawable as BitmapDrawable).bitmap
        // getPixels copies rows with a stride equal to the width, so a 300x300 bitmap fills 90000
        // ARGB ints in row order, which is the layout RGBLuminanceSource expects.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    private fun rows(list: RecyclerView): List<Pair<String, String>> {
        // measure(0, 0) passes an UNSPECIFIED spec. The 1000x4000 layout gives the list room to
        // bind its children, and only children that are attached after this layout are read.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        // Every child must hold both text_title and text_sub_title; a row without them throws a
        // NullPointerException.
        return (0 until list.childCount).map(list::getChildAt).map {
            it.findViewById<TextView>(R.id.text_title).text.toString() to it.findViewById<TextView>(R.id.text_sub_title).text.toString()
        }
    }

    /**
     * Switches to tab 2, which these tests treat as the badge tab, and idles so that its fragment
     * has loaded before anything is read.
     */
    private fun openBadgeTab(): HomePageActivity =
        Robolectric.buildActivity(HomePageActivity::class.java).setup().get().also { it.selectTab(2, true); idle() }

    /**
     * Returns the controller rather than the activity, so
     * profileEditReachesBackendAndShowsAfterReopening can pause and resume the same screen.
     */
    private fun openProfile() = Robolectric.buildActivity(ProfileDetailActivity::class.java).setup().also { idle() }

    @Test
    fun badgeTabShowsNameQrAndPrivileges() {
        login("lina.haddad@example.com", 5001)
        val home = openBadgeTab()
        // The tab prefixes the salutation. Compare badgeNameLeavesOutAMissingSalutation..., where
        // no salutation yields the bare name.
        assertEquals("Dr. Lina Haddad", home.findViewById<TextView>(R.id.txt_name).text)
        // The QR code carries the registration number as plain text.
        assertEquals("5001", decode(home.findViewById(R.id.img_qr_code)))
        assertEquals(listOf("Congress pass", "Workshop: lasers"), rows(home.findViewById(R.id.rv_priviliges)).map { it.first })
    }

    @Test
    fun homeBadgeTileShowsFullScreenBadgeWhoseQrOpensTheBadgeTab() {
        login("lina.haddad@example.com", 5001)
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get().also { idle() }
        val fragment = home.supportFragmentManager.findFragmentById(R.id.main_container) as HomeFragment
        // Calls the home fragment's tile click handler directly with a module whose action is
        // E_BADGE, then idles so the dialog is shown.
        fragment.onItemViewClick(RMAppModule().apply { action = "E_BADGE" }, FrameLayout(home), View(home), 0); idle()
        // Of the shown dialogs, takes the one whose layout has a qrcode view.
        val dialog = shownDialog<Dialog> { it.findViewById<View>(R.id.qrcode) != null }!!
        // The full-screen badge shows the name without the salutation that the tab shows.
        assertEquals("Lina Haddad", dialog.findViewById<TextView>(R.id.txt_full_name).text.toString())
        assertEquals("City Skin Clinic", dialog.findViewById<TextView>(R.id.txt_company_name).text.toString())
        assertEquals("5001", decode(dialog.findViewById(R.id.qrcode)))
        // Tapping the QR code switches home's main container to the badge tab fragment.
        dialog.findViewById<View>(R.id.qrcode).performClick(); idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.main_container) is EbadgeFragment)
    }

    @Test
    fun badgeNameLeavesOutAMissingSalutationAndAnOldBadgeOpensForAUserTypeOfNoPersona() {
        login("karim.aziz@example.com", 5004)
        assertEquals("Karim Aziz", openBadgeTab().findViewById<TextView>(R.id.txt_name).text)
        // An empty USER_TYPE is stored before home is rebuilt. The old badge fragment is then
        // swapped in with commitNow, so it is attached before idle runs.
        prefs.addString("USER_TYPE", "").save()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get().also { idle() }
        home.supportFragmentManager.beginTransaction().replace(R.id.main_container, EbadgeFragmentOld.newInstance()).commitNow(); idle()
        assertEquals("Karim Aziz", home.findViewById<TextView>(R.id.txt_name).text)
    }

    @Test
    fun guestOnBadgeTabIsAskedToLogIn() {
        // No login here. Only the guest flag is set, so the badge tab has no user to show.
        prefs.addBoolean("is_guest_user", true).save()
        val home = openBadgeTab()
        val dialog = shownDialog<AlertDialog>()!!
        // The empty layout stays visible behind the login prompt.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.empty_layout).visibility)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Advances the clock by 200 ms so that work delayed after declining can run. The test
        // expects home to be back on tab 0 afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(0, home.curTabId)
    }

    @Test
    fun sideMenuBadgeOpensStandaloneBadgeWhoseQrTapShowsBadgeTabAndCloseCancels() {
        login("lina.haddad@example.com", 5001)
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get().also { idle() }
        home.replaceFragmentsFromSideMenu("E_BADGE", "E-Badge")
        // Consumes the recorded start-for-result. Its request code must be EBADGE_CODE, because
        // home recognises the badge result by that code.
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(ActivityEBadge.EBADGE_CODE, started.requestCode)
        val badge = Robolectric.buildActivity(ActivityEBadge::class.java, started.intent).setup().get()
        assertEquals("5001", decode(badge.findViewById(R.id.qrcode)))
        badge.findViewById<View>(R.id.qrcode).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(badge).resultCode)
        // The badge's result is handed to home explicitly with receiveResult, because the two
        // activities were built separately. A RESULT_OK here makes home open the badge tab.
        shadowOf(home).receiveResult(started.intent, shadowOf(badge).resultCode, shadowOf(badge).resultIntent); idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.main_container) is EbadgeFragment)
        // A second badge built from the same intent covers the close button. Closing sets
        // RESULT_CANCELED and finishes.
        val closed = Robolectric.buildActivity(ActivityEBadge::class.java, started.intent).setup().get()
        closed.findViewById<View>(R.id.btn_iv_close).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)
        assertTrue(closed.isFinishing)
    }

    @Test
    fun standaloneBadgesDtcmBarcodeRenewedFromItsOverlayStillHoldsTheDtcmCode() {
        // The DTCM code is added to the user's profile row before login, so the login response
        // already carries it.
        registration(5001).getAsJsonObject("profile").addProperty("dtcmCode", "DTCM7788")
        login("lina.haddad@example.com", 5001)
        val badge = Robolectric.buildActivity(ActivityEBadge::class.java).setup().get().also { idle() }
        // Opens the DTCM overlay. Tapping the overlay then redraws barcode_new, and the decoded
        // barcode must still give the same code.
        badge.findViewById<View>(R.id.btn_view_dtcm_code).performClick(); idle()
        badge.findViewById<View>(R.id.overlay_include_bar_code).performClick()
        assertEquals("DTCM7788", decode(badge.findViewById(R.id.barcode_new)))
    }

    @Test
    fun profileShowsPersonalThenOrganisationRows() {
        login("lina.haddad@example.com", 5001)
        val profile = openProfile().get()
        val list = profile.findViewById<RecyclerView>(R.id.recycler_view)
        // The first personal row's subtitle is the salutation. rows() lays the list out again on
        // each call.
        assertEquals("Dr." , rows(list).first().second)
        assertEquals(8, rows(list).size)
        // Tab 1 holds the organisation rows, and its first subtitle is the company name.
        profile.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select(); idle()
        assertEquals("City Skin Clinic", rows(list).first().second)
    }

    @Test
    fun profileClosesWithoutLogin() {
        // With no login stored, the profile finishes during setup.
        assertTrue(openProfile().get().isFinishing)
    }

    @Test
    fun profileEditReachesBackendAndShowsAfterReopening() {
        login("lina.haddad@example.com", 5001)
        val controller = openProfile()
        // The edit button starts EditProfileActivity for a result. The recorded intent is replayed
        // to build that activity.
        controller.get().findViewById<View>(R.id.fab_edit_profile).performClick()
        val intent = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(EditProfileActivity::class.java.name, intent.intent.component!!.className)
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, intent.intent).setup().get()
        edit.findViewById<TextView>(R.id.et_website).text = "https://cityskin.example"
        edit.findViewById<View>(R.id.btn_save).performClick()
        // Saving goes over the network, so the test waits until the edit screen finishes before it
        // reads the backend row.
        await { edit.isFinishing }
        assertEquals("https://cityskin.example", registration(5001).getAsJsonObject("companyProfile").get("entityWebsite").asString)
        // Pausing and resuming the same profile makes it show the edited website without being
        // rebuilt.
        controller.pause().resume(); idle()
        controller.get().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select(); idle()
        assertTrue("https://cityskin.example" in rows(controller.get().findViewById(R.id.recycler_view)).map { it.second })
    }

    /** The user, a while after the screen opened, marks himself available with a meeting link. */
    private fun setAvailable(profile: ProfileDetailActivity, zoom: String) {
        // Advances the clock by a second, so that tasks due in the screen's first second have run
        // before the switch is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Tapping the status switch opens a dialog. Availability and the meeting link are set
        // there and confirmed with the positive button.
        profile.findViewById<View>(R.id.switch_status).performClick(); idle()
        val dialog = shownDialog<AlertDialog>()!!
        dialog.findViewById<SwitchMaterial>(R.id.update_status_switch)!!.isChecked = true
        // The meeting radio option is chosen before the link is typed into edit_zoom_link.
        dialog.findViewById<View>(R.id.radio_zoom)!!.performClick()
        dialog.findViewById<TextView>(R.id.edit_zoom_link)!!.text = zoom
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun availabilityUpdatesBoothStatusAndGoToMeetingOpensTheLink() {
        login("omar.saleh@example.com", 5002)
        val profile = openProfile().get()
        val switch = profile.findViewById<SwitchMaterial>(R.id.switch_status)
        // The seeded user has no booth availability set, so the screen opens as not available.
        assertEquals("Current Status: Not Available", switch.text.toString())
        setAvailable(profile, "https://zoom.us/j/1")
        // Waits both for the backend row to show boothAvailability 1 and for the switch to be
        // checked. Either one alone could be observed before the other.
        await { registration(5002).getAsJsonObject("profile").get("boothAvailability").asInt == 1 && switch.isChecked }
        assertEquals("Current Status: Available", switch.text.toString())
        // The confirmed link is also kept in preferences under "zoom_meeting_url".
        assertEquals("https://zoom.us/j/1", prefs.getString("zoom_meeting_url", ""))
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.btn_go_to_meeting).visibility)
        profile.findViewById<View>(R.id.btn_go_to_meeting).performClick()
        // The browser start can come later than the click. peekNextStartedActivity does not
        // consume it, so the next line can still read it.
        await { shadowOf(profile).peekNextStartedActivity() != null }
        assertEquals("https://zoom.us/j/1", shadowOf(profile).nextStartedActivity.dataString)
    }

    @Test
    fun availabilityErrorTurnsSwitchOff() {
        // Availability is seeded as 1 before login, so the switch opens checked.
        registration(5002).getAsJsonObject("profile").addProperty("boothAvailability", 1)
        login("omar.saleh@example.com", 5002)
        val profile = openProfile().get()
        val switch = profile.findViewById<SwitchMaterial>(R.id.switch_status)
        assertTrue(switch.isChecked)
        // The token is swapped only after the screen has loaded. The update request carries
        // "expired", and the test expects that request to fail.
        prefs.addString("token", "expired").save()
        setAvailable(profile, "https://zoom.us/j/1")
        await { !switch.isChecked }
        // After the failure the switch is off, while the stored "booth_availability" keeps the
        // value 1 from login.
        assertEquals(1, prefs.getInt("booth_availability", 0))
    }
}

/** From the login: the own profile opened from home's initials (Matchmaking tab, interests). */
class ProfileFromHomeTest : StartChainTestBase() {
    private fun openProfile(): Activity {
        // Logs in through the start chain, taps home's initials, and launches whatever that tap
        // started.
        val home = loginToHome("lina.haddad@example.com", "5001")
        home.findViewById<View>(R.id.text_initials).performClick()
        return launch(runUntil { true }!!)
    }

    /**
     * Reads the profile stored under the key that login writes.
     */
    private fun storedProfile() = preferences.getObject("user_registration_data", ProfileDetail::class.java)

    @Test
    fun matchmakingTabShowsTheUsersAnswers() {
        val profile = openProfile()
        // The matchmaking answers arrive after the screen opens, so the test waits for them in the
        // stored profile before it picks a tab.
        runUntil { storedProfile()?.b2bMatchmakingCriteria != null }
        val tabs = profile.findViewById<TabLayout>(R.id.tabs)
        // The profile has four tabs, and index 3 is matchmaking.
        assertEquals(4, tabs.tabCount)
        tabs.getTabAt(3)!!.select()
        runUntil { profile.findText("Devices") != null }
        val texts = profile.findViewById<View>(R.id.match_making_recycler_view).texts().map { it.text.toString() }
        // Headings and answers come in one flat list in display order, each heading before its
        // answers.
        assertEquals(listOf("Your field", "Clinical dermatology", "Aesthetics", "You are looking for", "Devices"), texts)
    }

    @Test
    fun editedInterestsReachTheBackendAndShowAfterReopening() {
        val profile = openProfile()
        profile.findViewById<View>(R.id.img_add_interest).performClick(); runUntil { true }
        val dialog = shownDialog<AlertDialog>()!!
        // Clicking position 1 toggles the second choice. Together with the category the user
        // already has, this gives two.
        dialog.listView.performItemClick(null, 1, 1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until the stored profile holds both categories, which happens only after the save
        // has returned.
        runUntil { storedProfile()!!.interestedProductCategories.size == 2 }
        val sent = backend.table("registrations").map { it.asJsonObject }.first { it.get("registrationId").asInt == 5001 }
        // The backend row must list both categories, in this order.
        assertEquals(listOf("Lasers", "Skin care"), sent.getAsJsonObject("profile").getAsJsonArray("interestedProductCategories").map { it.asJsonObject.get("name").asString })
        // A newly built profile screen has to show both interests on tab 2.
        val reopened = Robolectric.buildActivity(ProfileDetailActivity::class.java).setup().get()
        reopened.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        runUntil { reopened.findText("Skin care") != null && reopened.findText("Lasers") != null }
    }
}
