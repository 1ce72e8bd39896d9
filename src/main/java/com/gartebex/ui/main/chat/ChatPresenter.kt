/*
 * Holds the chat path of one order and hands it to the view, which sets up the chat from it on
 * first attach and again on reloadChat. setOrderChat must run before the view attaches; until then
 * the path is empty.
 */
package com.gartebex.ui.main.chat

import chat.ChatView
import com.gartebex.ui.common.base.BasePresenter
import di.App
import moxy.InjectViewState
import ru.terrakok.cicerone.Router

/** The chat of an order with its driver or the dispatcher. */
@InjectViewState
class ChatPresenter(private val router: Router = App.router) : BasePresenter<ChatView>() {
    private var chatPath = ""

    fun setOrderChat(orderId: Long, chatPath: String) {
        this.chatPath = chatPath
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initChat(chatPath)
    }

    fun reloadChat() = viewState.initChat(chatPath)

    fun closeChat() = router.exit()
}
