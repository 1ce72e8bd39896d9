/*
 * Keeps the order id and the comment text for one edit screen, and sends the text to the server on
 * submit. initData must run first, because it fills both fields and the view. Each edit updates
 * the field and switches the view's edit mode on or off. A failed submit keeps the screen open and
 * shows a message.
 */
package com.gartebex.ui.main.orderOptions.editOrderComment

import api.TaxiApi
import api.TaxiApiException
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import comment.EditOrderCommentView
import di.App
import di.Settings
import model.EditCommentData
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import java.io.IOException

/** The comment of an order already sent: changed on the server, then back. */
@InjectViewState
class EditOrderCommentPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<EditOrderCommentView>() {

    private var orderId = 0L
    private var comment = ""

    fun initData(data: EditCommentData) {
        orderId = data.orderId
        comment = data.comment
        viewState.setComment(comment)
        // Running the change handler here sets the edit mode for the starting text, so an empty
        // comment opens with edit mode hidden.
        onCommentChanged(comment)
        viewState.showKeyboard()
    }

    fun onCommentChanged(comment: String) {
        this.comment = comment
        if (comment.isEmpty()) viewState.hideEditMode() else viewState.showEditMode()
    }

    fun onSubmitClicked() {
        try {
            // A missing token is sent as an empty string. The screen is left only when this call
            // returns without throwing.
            api.updateOrderComment(settings.token.orEmpty(), orderId, comment)
            router.exit()
        } catch (e: IOException) {
            viewState.showMessage(R.string.error_network)
        } catch (e: TaxiApiException) {
            viewState.showMessage(R.string.order_locked)
        }
    }

    fun onBackPressed() = router.exit()
}
