/*
 * Hosts the chat for one order. The order id and chat path come from the arguments and go to
 * ChatPresenter. When the ChatView callback initChat runs, it opens a connection through connect
 * with an OkHttp client built there, then puts a ChatListFragment into the container. disconnect
 * in onDestroy closes that connection, so it lasts as long as the fragment rather than its view.
 * Back presses are always consumed: they hide the keyboard, pass to the child list and ask the
 * presenter to close the chat, and a close request from the list takes the same path.
 */
package com.gartebex.ui.main.chat

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import base.BaseFragment
import by.bertel.kareta.client.R
import chat.ChatInterceptor
import chat.ChatView
import chat.BackClickListener
import chatlist.ChatListFragment
import chatsocket.connect
import chatsocket.disconnect
import moxy.presenter.InjectPresenter
import okhttp3.OkHttpClient
import okhttp3.Protocol
import di.App
import utils.show
import utils.hideKeyboard
import java.util.Collections
import java.util.concurrent.TimeUnit

class ChatFragment : BaseFragment(), ChatView, ChatListFragment.Listener {

    companion object {
        const val defaultId = 0
    }

    @InjectPresenter
    lateinit var presenter: ChatPresenter

    /**
     * This stays null until initChat runs, which is why onBackPressed uses a safe call on it.
     */
    private var contentFragment: ChatListFragment? = null
    override fun getLayoutId() = R.layout.fragment_chat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the presenter gets no order at all. A missing id reads as 0L and a
        // missing chatPath becomes an empty string.
        arguments?.let {
            val idOrder = it.getLong("idOrderInfo")
            val chatPath = it.getString("chatPath") ?: ""
            presenter.setOrderChat(idOrder, chatPath)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is tied to onDestroy, not onDestroyView, so the connection survives when only the
        // view is recreated.
        disconnect()
    }

    override fun initChat(chatPath: String) {
        val httpClient = OkHttpClient.Builder()
        httpClient.apply {
            // Limits protocol negotiation to HTTP/1.1, and the ping interval makes OkHttp send a
            // ping every 30 seconds to keep the connection checked.
            protocols(Collections.singletonList(Protocol.HTTP_1_1))
            addInterceptor(ChatInterceptor())
            pingInterval(30, TimeUnit.SECONDS)
        }
        // chatPath is appended to the chat server's address as is, so it must begin with "/".
        connect(App.settings.chatUrl + chatPath, httpClient.build())

        // Each call replaces whatever is in R.id.chatFragment with a new list, so repeated calls
        // leave only the newest one in place.
        contentFragment = ChatListFragment()
        childFragmentManager
            .beginTransaction()
            .replace(R.id.chatFragment, contentFragment!!)
            .commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireView()) {

            setupToolbar(
                toolbar = findViewById(R.id.toolbar),
                action = BackClickListener(this@ChatFragment, 0)
            )
            findViewById<TextView>(R.id.toolbarTitleTextView).run {
                show()
                setTextColor(ContextCompat.getColor(requireContext(), R.color.colorGrey))
                setText(R.string.title_chat_fragment)
            }
        }
    }

    /**
     * Order matters here: the keyboard is hidden while the view still exists, then the child list
     * and the presenter react. Returning true marks the press as handled.
     */
    override fun onBackPressed(): Boolean {
        view?.hideKeyboard()
        contentFragment?.onBackPressed()
        presenter.closeChat()
        return true
    }

    /**
     * The child list calls this, so closing from the list behaves exactly like the back key.
     */
    override fun onCloseChat() {
        onBackPressed()
    }

    override fun reloadChat() {
        presenter.reloadChat()
    }
}
