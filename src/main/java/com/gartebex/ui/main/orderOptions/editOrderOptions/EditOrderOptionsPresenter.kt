/*
 * Loads an order's options from the server and sends the whole selected set back each time one is
 * toggled. Each option object is flipped in place before the request, so the shown list and the
 * sent set agree. A failed request flips the option back, redraws the list and says why. A network
 * failure while loading opens the fail screen in place of the list.
 */
package com.gartebex.ui.main.orderOptions.editOrderOptions

import api.TaxiApi
import api.TaxiApiException
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.FailScreenData
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import model.EditOptionsData
import model.OrderOption
import moxy.InjectViewState
import options.EditOrderOptionsView
import ru.terrakok.cicerone.Router
import java.io.IOException

/** The options of an order already sent: each tap changes them on the server. */
@InjectViewState
class EditOrderOptionsPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<EditOrderOptionsView>() {

    private var orderId = 0L
    private var options = listOf<OrderOption>()

    fun initData(data: EditOptionsData) {
        orderId = data.orderId
        try {
            options = api.orderOptions(settings.token.orEmpty(), orderId)
            viewState.showOptions(App.instance.getString(R.string.currency_sign), options)
        } catch (e: IOException) {
            Screens.fail(router, FailScreenData("editOrderOptionsFragment", isConnectionError = true))
        }
    }

    fun onOptionChanged(option: OrderOption) {
        // The flip comes first, so the filter below already sees the new choice.
        option.isSelected = !option.isSelected
        try {
            // The server gets every selected id, not just the change. For example, with 3 and 5
            // selected, tapping 7 sends {3, 5, 7}.
            api.updateOrderOptions(settings.token.orEmpty(), orderId, options.filter { it.isSelected }.map { it.id }.toSet())
        } catch (e: IOException) {
            undo(option, R.string.error_network)
        } catch (e: TaxiApiException) {
            undo(option, R.string.order_locked)
        }
    }

    private fun undo(option: OrderOption, message: Int) {
        option.isSelected = !option.isSelected
        viewState.showOptions(App.instance.getString(R.string.currency_sign), options)
        viewState.showMessage(message)
    }

    fun onBackPressed() = router.exit()
}
