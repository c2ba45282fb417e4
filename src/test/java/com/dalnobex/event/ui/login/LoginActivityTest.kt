/*
 * Exercises the login screen against the fake backend: a matching and a mismatched email and
 * registration number, guest entry, registration requests, sign-up, B2B onboarding and the button
 * colours. A successful login is checked through SharedPreferences flags and the UserSession row
 * in Realm. A refusal is checked through the toast text, the unset login flag and the login
 * activity still running. Each screen a click opens is built by passing the value runUntil or
 * settle returns to launch, or by reading its component.
 */
package com.dalnobex.event.ui.login

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.user.UserSession
import com.dalnobex.event.ui.b2b.onboarding.activities.OnBoardingActivity
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.register.RegisterActivity
import com.dalnobex.event.ui.signup.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginActivityTest : StartChainTestBase() {

    @Test
    fun goodRegistrationNumberStoresTheSessionAndOpensHome() {
        loginToHome("lina.haddad@example.com", "5001")
        // A visitor login sets is_user_logged_in and USER_TYPE, and stores the UserSession row
        // selected with appId 2. That row's userId equals the registration number typed.
        assertTrue(preferences.getBoolean("is_user_logged_in", false))
        assertEquals("Visitor", preferences.getString("USER_TYPE", null))
        assertEquals(5001, RealmSingleton.selectRecordAsJavaModel(UserSession::class.java, "appId", 2)?.userId)
    }

    @Test
    fun loginOpenedByThePlainLauncherAfterOneOpenedForAResultOpensHome() {
        val home = loginToHome()
        home.openLoginActivity()
        // Login is opened once for a result and then again through the plain navigate entry. The
        // second instance must still route to HomePageActivity on success.
        LoginActivity.navigate(home)
        val login = launch(runUntil { true }!!) as LoginActivity
        login.type("lina.haddad@example.com", "5001")
        login.findViewById<View>(R.id.btn_login).performClick()
        // The component of the value runUntil returns once the login is finishing names the
        // activity that was started next.
        assertEquals(HomePageActivity::class.java.name, runUntil { login.isFinishing }?.component?.className)
    }

    @Test
    fun wrongRegistrationNumberShowsTheBackendsRefusalAndStays() {
        val login = openLogin()
        login.type("lina.haddad@example.com", "5002")
        login.findViewById<View>(R.id.btn_login).performClick()
        runUntil { toastText() != null }
        // The toast must carry the backend's refusal text word for word.
        assertEquals("The email and registration number do not match any registration", toastText())
        // A refused login leaves the logged-in flag unset and the login screen open.
        assertFalse(preferences.getBoolean("is_user_logged_in", false))
        assertFalse(login.isFinishing)
    }

    @Test
    fun guestOpensHomeAsGuest() {
        loginToHome()
        assertTrue(preferences.getBoolean("is_guest_user", false))
        assertEquals("Guest", preferences.getString("USER_TYPE", null))
    }

    @Test
    fun registrationRequestCarriesTheTypedEmailToTheBackend() {
        val login = openLogin()
        // Only the email is typed. The register screen must prefill it, and the request sent from
        // there must reach the backend's registrationRequests table.
        login.type("new.visitor@example.com", "")
        login.findViewById<View>(R.id.text_req_reg).performClick()
        val register = launch(runUntil { true }!!) as RegisterActivity
        assertEquals("new.visitor@example.com", register.findViewById<EditText>(R.id.edit_email).text.toString())
        register.findViewById<View>(R.id.btn_request_register).performClick()
        runUntil { toastText() != null }
        assertEquals("Your registration request has been sent", toastText())
        // any() matches by email, so other stored requests do not affect the check.
        assertTrue(backend.table("registrationRequests").any { it.asJsonObject["email"].asString == "new.visitor@example.com" })
    }

    @Test
    fun registrationRequestOfARegisteredEmailIsRefused() {
        val login = openLogin()
        // The same email logs in successfully in the first test, so the backend refuses a
        // registration request for it.
        login.type("lina.haddad@example.com", "")
        login.findViewById<View>(R.id.text_req_reg).performClick()
        val register = launch(runUntil { true }!!) as RegisterActivity
        register.findViewById<View>(R.id.btn_request_register).performClick()
        runUntil { toastText() != null }
        assertEquals("This email is already registered", toastText())
    }

    @Test
    fun signUpOpensTheEditionsFormInTheWebView() {
        val login = openLogin()
        login.findViewById<View>(R.id.btn_signUp).performClick()
        val signUp = launch(runUntil { true }!!) as SignUpActivity
        // lastLoadedUrl is the last URL the WebView shadow was asked to load. The expected URL
        // ends with edition id 102.
        assertEquals("https://forms.example/online-forms/102", shadowOf(signUp.findViewById<WebView>(R.id.detailWebView)).lastLoadedUrl)
    }

    @Test
    fun incompleteB2BProfileLoginOpensOnlyOnboarding() {
        val login = openLogin()
        login.type("sara.nolan@example.com", "5003")
        login.findViewById<View>(R.id.btn_login).performClick()
        // settle(5000) gives the login and the navigation after it time to run. The component of
        // what it returns must then be OnBoardingActivity rather than home.
        assertEquals(OnBoardingActivity::class.java.name, settle(5000)?.component?.className)
    }

    @Test
    fun buttonsAreFilledAndTheGuestButtonOutlinedInTheEditionsColour() {
        val login = openLogin()
        // Reads each button's GradientDrawable through its shadow. lastSetColor is the fill passed
        // to setColor and strokeColor is the colour passed to setStroke, so the guest button is
        // checked as an outline in mPrimaryColor. The cast fails if a background is not a
        // GradientDrawable.
        val background = { id: Int -> shadowOf(login.findViewById<View>(id).background as GradientDrawable) }
        assertEquals(login.mPrimaryColor, background(R.id.btn_login).lastSetColor)
        assertEquals(login.mPrimaryColor, background(R.id.btn_signUp).lastSetColor)
        assertEquals(login.mPrimaryColor, background(R.id.text_continue_guest).strokeColor)
    }
}
