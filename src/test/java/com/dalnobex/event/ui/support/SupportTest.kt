package com.dalnobex.event.ui.support

import android.view.View
import android.widget.EditText
import com.dalnobex.event.R
import com.dalnobex.event.custom.MyAppCompatEditText
import com.dalnobex.event.ui.StartChainTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric

/** Sending a support message. */
class SupportTest : StartChainTestBase() {

    /**
     * With the defaults, loginToHome is called with no email; the second test passes a visitor's
     * email and registration number.
     */
    private fun openSupport(email: String? = null, regNo: String = ""): SupportActivity {
        val home = loginToHome(email, regNo)
        home.replaceFragmentsFromSideMenu("SUPPORT", "Support")
        // The condition holds at once, so this only takes the intent that the menu choice started
        // and launches it.
        return launch(runUntil { true }!!) as SupportActivity
    }

    @Test
    fun aBadEmailIsRefusedAndAGoodOneReachesTheBackend() {
        val support = openSupport()
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.drawableLeft, "@drawable/ic_arrow_forward")
            .addAttribute(R.attr.met_drawableRight, "@drawable/ic_arrow_forward").build()
        // Index 0 of compoundDrawables is the left drawable.
        assertNotNull(MyAppCompatEditText(support, attrs).compoundDrawables[0])
        support.findViewById<EditText>(R.id.edit_email).setText("guest@example")
        support.findViewById<EditText>(R.id.edit_comment).setText("Where is the cloakroom?")
        support.findViewById<View>(R.id.toolbar_submit).performClick()
        assertNotNull(support.findViewById<EditText>(R.id.edit_email).error)
        // Nothing reaches the backend while the email is invalid.
        assertEquals(0, backend.table("supportRequests").size())

        support.findViewById<EditText>(R.id.edit_email).setText("guest@example.com")
        support.findViewById<View>(R.id.toolbar_submit).performClick()
        // The toast marks the end of the send, so the table is read only after it appears.
        runUntil { toastText() != null }
        val sent = backend.table("supportRequests").single().asJsonObject
        assertEquals("guest@example.com", sent.get("email").asString)
        assertEquals("Where is the cloakroom?", sent.get("message").asString)
        // The type sent is the app's localized suggestion string.
        assertEquals(support.getString(R.string.suggestion), sent.get("type").asString)
        assertEquals("Your request has been sent, we will contact you soon", toastText())
    }

    @Test
    fun aLoggedInUserSendsWithHisEmailAndNeedsAComment() {
        val support = openSupport("lina.haddad@example.com", "5001")
        // The email field is hidden once the user is known; this happens after start, so it is
        // waited for.
        runUntil { !support.findViewById<View>(R.id.til_email).isShown }
        support.findViewById<View>(R.id.toolbar_submit).performClick()
        // Without a comment the submit is refused, and the error is shown on the comment field.
        assertNotNull(support.findViewById<EditText>(R.id.edit_comment).error)
        support.findViewById<EditText>(R.id.edit_comment).setText("The app is great")
        support.findViewById<View>(R.id.toolbar_submit).performClick()
        // No toast is waited for here; the stored row itself shows that the send happened.
        runUntil { backend.table("supportRequests").size() == 1 }
        val sent = backend.table("supportRequests").single().asJsonObject
        assertEquals("lina.haddad@example.com", sent.get("email").asString)
        // The registration number used to log in, 5001, is sent as registrationId.
        assertEquals(5001, sent.get("registrationId").asInt)
        assertFalse(support.findViewById<View>(R.id.txt_contact_details).isShown)
    }
}
