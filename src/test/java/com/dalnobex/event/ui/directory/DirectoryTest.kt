/*
 * Drives the exhibitor side of messaging through Robolectric. A member of exhibitor 301 signs in
 * and opens the messaging screen from the side menu. The tests check four things: the list of
 * visitors who favourited the exhibitor or its products, the intents that open a socket chat or a
 * stored chat, visitor search, and socket messages on the private-exhibitor.301 channel reaching
 * the visitor's chat. Favourites are written into backend.db before signing in. openDirectory is
 * only called on a home screen already signed in. Started chats are read from the intent runUntil
 * hands back right after the click that starts them.
 */
package com.dalnobex.event.ui.directory

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.auth.GuestRequest
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.directory.chat.ChatActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.virtual.socket.chat.SocketChatActivity
import com.google.gson.JsonParser
import net.mrbin99.laravelechoandroid.Echo
import net.mrbin99.laravelechoandroid.EchoOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Visitor directory, messages, visitor search and the chat socket, from home. */
class DirectoryTest : StartChainTestBase() {
    /**
     * A getter, so each use reads the modules object inside backend.db again; arrays taken from it
     * are Gson's own members, and adding to them changes the data the backend serves.
     */
    private val modules get() = backend.db.getAsJsonObject("modules")

    /** Lina (an attendee) favourited a product of exhibitor 301, Sara the exhibitor itself. */
    private fun addFavourites() {
        // Owner 5001 favourites product 501 and owner 5003 favourites exhibitor 301, both in
        // edition 102 with status 1; the listing test expects both owners to appear, one reached
        // through a product and one through the company itself.
        modules.getAsJsonArray("favoriteProducts").add(JsonParser.parseString(
            """{"id":900,"exhibitorProductId":501,"editionId":102,"ownerId":5001,"status":1}"""))
        modules.getAsJsonArray("favoriteExhibitors").add(JsonParser.parseString(
            """{"id":901,"exhibitorId":301,"editionId":102,"ownerId":5003,"status":1}"""))
    }

    /**
     * Switches home to the messaging module by its side-menu key and title, waits for the Visitors
     * tab label, then returns the first VisitorDirectoryActivity found among the fragments of
     * supportFragmentManager.
     */
    private fun HomePageActivity.openDirectory(): VisitorDirectoryActivity {
        replaceFragmentsFromSideMenu("MESSAGING", "Messaging")
        runUntil { findText("Visitors") != null }
        return supportFragmentManager.fragments.filterIsInstance<VisitorDirectoryActivity>().first()
    }

    private fun RecyclerView.rows(): List<View> {
        // Measuring and laying out inside a 1000 by 2000 box makes the RecyclerView create its row
        // views. rows then returns only the attached children that fit, not every adapter item.
        measure(0, 0); layout(0, 0, 1000, 2000)
        return (0 until childCount).map(::getChildAt)
    }

    /**
     * Signs in as registration 5002, whom the later tests store as a member of exhibitor 301.
     */
    private fun omarHome() = loginToHome("omar.saleh@example.com", "5002")

    @Test
    fun visitorsWhoFavouritedMyProductsOrCompanyAreListed() {
        // Added before signing in, so the directory loads with both favourites present.
        addFavourites()
        val home = omarHome()
        home.openDirectory()
        runUntil { home.findText("Lina Haddad") != null }
        // Checked only once the first name has appeared, so both rows come from the same load.
        assertNotNull(home.findText("Sara Nolan"))
    }

    @Test
    fun anExhibitorWithoutFavouritesSeesTheEmptyState() {
        val home = omarHome()
        val screen = home.openDirectory()
        // With no favourites no row text ever appears, so the wait is on empty_layout becoming
        // visible instead.
        runUntil { screen.requireView().findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }
        assertNull(home.findText("Lina Haddad"))
    }

    @Test
    fun anAttendeeFromTheListIsMessagedAsAUserOnMyExhibitorChannel() {
        addFavourites()
        val home = omarHome()
        val screen = home.openDirectory()
        runUntil { home.findText("Lina Haddad") != null }
        // Row 0 is the attendee who favourited a product; clicking it starts an activity rather
        // than showing a fragment.
        screen.requireView().findViewById<RecyclerView>(R.id.rv_favorite_by).rows()[0].performClick()
        // The condition is always true, so runUntil returns at once; its value is read as the
        // started intent, and !! fails the test if there is none.
        val chat = runUntil { true }!!
        assertEquals(SocketChatActivity::class.java.name, chat.component!!.className)
        // The chat targets user 5001 with type u, but on the exhibitor's own channel
        // private-exhibitor.301 rather than a user channel.
        assertEquals(5001, chat.getIntExtra("TO_USER_ID", 0))
        assertEquals("u", chat.getStringExtra("TYPE"))
        assertEquals("private-exhibitor.301", chat.getStringExtra("channel_name"))
    }

    /**
     * Types the query, then sends IME_ACTION_SEARCH through onEditorAction, as the keyboard's
     * search key would.
     */
    private fun search(activity: Activity, text: String) {
        val edit = activity.findViewById<EditText>(R.id.edit_search)
        edit.setText(text)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun aSearchFindsAVisitorAndAnEmptySearchListsNone() {
        val home = omarHome()
        home.openDirectory()
        // The search menu item starts a separate activity for a result, so its intent is taken
        // from runUntil and launched by hand.
        shadowOf(home).clickMenuItem(R.id.item_search_visitor)
        val request = runUntil { true }!!
        val activity = launch(request)
        val list = activity.findViewById<RecyclerView>(R.id.rv_visitor)
        search(activity, "lumina") // Omar's own company: Karim, not the searching Omar
        runUntil { list.adapter!!.itemCount > 0 }
        assertEquals(1, list.adapter!!.itemCount)
        // A blank query empties the list instead of listing every visitor.
        search(activity, " ")
        runUntil { list.adapter!!.itemCount == 0 }
        search(activity, "lina")
        runUntil { list.adapter!!.itemCount == 1 }
        // Picking a visitor finishes the search activity with a result intent; home only sees it
        // once receiveResult is called below.
        list.rows()[0].performClick()
        assertTrue(activity.isFinishing)
        // Hands the search's result intent back to home with RESULT_OK, after which home starts a
        // ChatActivity whose intent is launched and cast next.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).resultIntent)
        val chat = launch(runUntil { true }!!) as ChatActivity
        // Waits for the stored conversation message before checking the visitor's name in the
        // chat.
        runUntil { chat.findText("Could we see the Pulse 1064 at your booth?") != null }
        assertNotNull(chat.findText("Lina Haddad"))
    }

    @Test
    fun aVisitorsMessageToAnExhibitorReachesItsSocketAndItsMessagesTab() {
        // A one-slot array lets the listener lambda store the last payload it receives.
        val received = arrayOfNulls<String>(1)
        // A second Echo client listens as the exhibitor, apart from the app's own socket.
        val exhibitor = Echo(EchoOptions())
        // Keeps the string form of the last argument of each .SendUserMessage event on the
        // exhibitor channel.
        exhibitor.channel("private-exhibitor.301").listen(".SendUserMessage") { received[0] = it.last().toString() }
        // Connected before the visitor sends, so the event can reach it.
        exhibitor.connect({}, {})
        val home = loginToHome("lina.haddad@example.com", "5001")
        // Launched directly on the visitor's own channel private-user.5001, with recipient 301 and
        // type e; the message is expected on the exhibitor channel, whose subscription the next
        // line waits for.
        val chat = launch(Intent(RuntimeEnvironment.getApplication(), SocketChatActivity::class.java)
            .putExtra("channel_name", "private-user.5001").putExtra("TO_USER_ID", 301).putExtra("TYPE", "e"))
        // Sending only after the subscription exists keeps the publish from going out before
        // anyone listens.
        runUntil { backend.socket.subscribed("private-exhibitor.301") }
        chat.findViewById<EditText>(R.id.edit_message).setText("Is the Glow LED on show?")
        chat.findViewById<View>(R.id.btn_send).performClick()
        // The message must reach both the exhibitor's listener and the visitor's own chat list.
        runUntil { received[0] != null && chat.findText("Is the Glow LED on show?") != null }
        assertTrue(received[0]!!.contains("\"fromUserId\":5001"))
        // Disconnected before the member signs in on the same device.
        exhibitor.disconnect()

        // Omar, a member of the exhibitor, signs in on the same device.
        val session = NetworkController.getInstance().apiMethods.login(GuestRequest().apply {
            // execute runs the login call synchronously. body()!! fails the test if the reply has
            // no body. appEditionId is 2 here, while the data uses edition 102.
            appEditionId = 2; email = "omar.saleh@example.com"; registrationID = 5002
        }).execute().body()!!.data
        // Overwrites the stored token, registration number and exhibitor id, so the open home
        // screen now acts for member 5002 of exhibitor 301; save commits the chained writes.
        preferences.addString("token", session.token).addInt("reg_no", 5002).addInt("exhibitor_id", 301).save()
        // Page 1 of the view pager is the messages tab, where the visitor's message should now be
        // listed.
        home.openDirectory().requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        runUntil { home.findText("Is the Glow LED on show?") != null }
    }

    @Test
    fun theMessagesTabOpensTheVisitorsChatWhereTheirSocketMessagesArrive() {
        val home = omarHome()
        val screen = home.openDirectory().requireView()
        // Page 1 is the messages tab.
        screen.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        runUntil { home.findText("Could we see the Pulse 1064 at your booth?") != null }
        // The first conversation row opens a ChatActivity, launched by hand from the returned
        // intent.
        screen.findViewById<RecyclerView>(R.id.rv_message).rows()[0].performClick()
        val chat = launch(runUntil { true }!!) as ChatActivity
        // Waits for the stored history and for the chat's subscription to the exhibitor channel,
        // so the publishes below have a listener.
        runUntil { chat.findText("Could we see the Pulse 1064 at your booth?") != null && backend.socket.subscribed("private-exhibitor.301") }
        // A message from user 5003 on the same channel must not show in this chat.
        backend.socket.publish("private-exhibitor.301", ".SendUserMessage", JsonParser.parseString(
            """{"fromUserId":5003,"fromName":"Sara Nolan","message":"Not for this chat","type":"u"}""").asJsonObject)
        // Only messages from 5001, the visitor of this chat, are expected to show.
        backend.socket.publish("private-exhibitor.301", ".SendUserMessage", JsonParser.parseString(
            """{"fromUserId":5001,"fromName":"Lina Haddad","message":"See you there","type":"u"}""").asJsonObject)
        runUntil { chat.findText("See you there") != null }
        // Checked after the later message has arrived; since both were published in that order,
        // the first one's absence is meaningful.
        assertNull(chat.findText("Not for this chat"))
    }
}
