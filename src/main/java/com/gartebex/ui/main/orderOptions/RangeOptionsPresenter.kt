/*
 * Loads the draft tariff's options once, marks those already in the draft, and writes each toggle
 * and comment change straight back to the draft.
 */
package com.gartebex.ui.main.orderOptions

import api.TaxiApi
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import di.App
import l7.RangeOptionsView
import model.OrderDraft
import model.OrderOption
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import java.io.IOException

/** The new order's options for its tariff and its comment; both stay on the order when the screen closes. */
@InjectViewState
class RangeOptionsPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val draft: OrderDraft = App.orderDraft
) : BasePresenter<RangeOptionsView>() {

    private var options = mutableListOf<OrderOption>()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        options = try {
            // A draft without a tariff asks for tariff 0, and a network error leaves the list
            // empty.
            api.options(draft.tariffId ?: 0).onEach { it.isSelected = it.id in draft.optionIds }.toMutableList()
        } catch (e: IOException) {
            mutableListOf()
        }
        viewState.showOptions(App.instance.getString(R.string.currency_sign), options)
        viewState.setCommentText(draft.comment)
    }

    fun onOptionClicked(option: OrderOption) {
        // The tapped option is an item of the list shown, so flipping it changes options too.
        option.isSelected = !option.isSelected
        // The set is rebuilt from the whole list: options 3 and 7 selected give {3, 7}.
        draft.optionIds = options.filter { it.isSelected }.map { it.id }.toSet()
    }

    fun onCommentChanged(comment: String) {
        draft.comment = comment
        // The clear button shows only while the comment has text.
        if (comment.isEmpty()) viewState.hideCloseButton() else viewState.showCloseButton()
    }

    fun onBackPressed() {
        viewState.hideKeyboard()
        router.exit()
    }
}
