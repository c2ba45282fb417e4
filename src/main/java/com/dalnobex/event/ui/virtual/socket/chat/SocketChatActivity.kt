/*
 * Loads the edition's messages once and keeps those that inChat places in this conversation. After
 * that it appends new messages from two sources: the response to a send, and socket events from
 * the peer. peerId and peerType come from the intent and are open, so a subclass can supply them
 * instead. This activity is set as the socket listener before connecting; the listener is cleared
 * and the socket disconnected in onDestroy.
 */
package com.dalnobex.event.ui.virtual.socket.chat

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.response.messaging.RMExhibitorAppMessage
import com.dalnobex.event.ui.base.BaseSocketActivity
import com.dalnobex.event.ui.base.OnListenerTriggered
import com.dalnobex.event.ui.virtual.socket.SocketConnector
import com.dalnobex.event.ui.virtual.socket.SocketConstants
import com.dalnobex.event.ui.virtual.socket.model.BaseSocketResponse

/**
 * A conversation with one user or exhibitor (TO_USER_ID of TYPE "u" or "e", named
 * MSG_RECEIVED_FROM_NAME): the messages between the two, a field to send one, and the socket on
 * the user's own channel (channel_name), whose messages from the other side join the list.
 * Exhibitor members write as their exhibitor.
 */
open class SocketChatActivity : BaseSocketActivity(), OnListenerTriggered {
    private lateinit var adapter: ChatMessageAdapter
    private lateinit var rvChat: RecyclerView
    private lateinit var editMessage: EditText
    /**
     * A getter, so the controller's apiMethods are fetched again on each use.
     */
    private val api get() = NetworkController.getInstance().apiMethods

    /** The other user of the conversation. */
    protected open val peerId: Int get() = intent.getIntExtra("TO_USER_ID", 0)
    /**
     * A missing TYPE extra counts as a user peer.
     */
    protected open val peerType: String get() = intent.getStringExtra("TYPE") ?: "u"

    /**
     * For an exhibitor peer, a message belongs here when the sender's exhibitor is the peer or
     * when it was sent to that exhibitor. For a user peer, it belongs when the peer sent it or
     * when it was sent to the peer with any toType other than "e". For peer user 7, that means
     * visitorId 7, or toRegistrationId 7 with toType "u" or null.
     */
    private fun inChat(m: RMExhibitorAppMessage) = if (peerType == "e")
        m.visitorInfo?.exhibitorId == peerId || (m.toType == "e" && m.toRegistrationId == peerId)
    else m.visitorId == peerId || (m.toType != "e" && m.toRegistrationId == peerId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_socket_chat)
        getAppEditionDetail()
        createThemedToolbar(findViewById(R.id.toolbar), findViewById(R.id.toolbar_title), intent.getStringExtra("MSG_RECEIVED_FROM_NAME"), true)
        // The registration number is myId, so messages whose visitorId equals it are drawn as the
        // user's own.
        adapter = ChatMessageAdapter(this, registrationNumber).apply { setPrimaryColor(mPrimaryColor) }
        rvChat = findViewById(R.id.rv_chat)
        rvChat.layoutManager = LinearLayoutManager(this)
        rvChat.adapter = adapter
        editMessage = findViewById(R.id.edit_message)
        findViewById<View>(R.id.btn_send).setOnClickListener { sendMessage() }

        NetworkController.getInstance().NetworkCall(api.getMessages(appToken, editionID), object : IApiResponse<BaseResponse<List<RMExhibitorAppMessage>>> {
            override fun onSuccess(response: BaseResponse<List<RMExhibitorAppMessage>>) =
                adapter.addItems(response.data.orEmpty().filter(::inChat))

            override fun onError(throwable: Throwable) = showToastMessage(throwable.message)
        })
        // Without channel_name (chats opened from the messages or an exhibitor's page) it is the
        // user's own channel, or their exhibitor's for its members, as the other callers pass it.
        val exhibitorId = appPreferenceManager.exhibitorId
        (intent.getStringExtra("channel_name") ?: SocketConstants.getChannelName(if (exhibitorId != 0) exhibitorId else registrationNumber, exhibitorId != 0)).let {
            // The listener is set before connecting, so the first event already has somewhere to
            // go.
            SocketConnector.onListenerTriggered = this
            SocketConnector.connectToSocket(this, it)
        }
    }

    private fun sendMessage() {
        val text = editMessage.text.toString().trim()
        // Blank input is not sent, and the trimmed text is what goes to the server.
        if (text.isEmpty()) return
        NetworkController.getInstance().NetworkCall(api.sendMessage(appToken, editionID, peerId, text, peerType), object : IApiResponse<BaseResponse<RMExhibitorAppMessage>> {
            override fun onSuccess(response: BaseResponse<RMExhibitorAppMessage>) {
                // The field is cleared only on success, so text that failed to send stays for
                // another try.
                editMessage.text = null
                // The server's copy is appended; a response without data leaves the list as it
                // was.
                response.data?.let { addMessage(it) }
            }

            override fun onError(throwable: Throwable) = showToastMessage(throwable.message)
        })
    }

    override fun onEventTriggered(response: BaseSocketResponse) {
        val received = response.message
        // Drops events from other senders, and from the same id with another type, such as
        // exhibitor 7 in a chat with user 7. A missing type counts as "u".
        if (received.fromUserId != peerId || (received.type ?: "u") != peerType) return
        // The sender becomes visitorId, so the adapter compares it with the user's own id and
        // draws it as the peer's message.
        addMessage(RMExhibitorAppMessage().apply {
            visitorId = received.fromUserId
            toRegistrationId = registrationNumber
            message = received.message
        })
    }

    private fun addMessage(message: RMExhibitorAppMessage) {
        adapter.addItem(message)
        // Scrolls to the newest message after each one is added.
        rvChat.scrollToPosition(adapter.itemCount - 1)
    }

    override fun onDestroy() {
        // Clears the listener reference held by SocketConnector before the disconnect.
        SocketConnector.onListenerTriggered = null
        SocketConnector.disconnectFromSocket()
        super.onDestroy()
    }
}
