/*
 * Shows the waiting car and, when the client taps, tells the server they are coming out, then
 * leaves the screen. setCarInfo must run first, because before it the tap does nothing.
 */
package com.gartebex.ui.main.orderWaitingScreen

import api.TaxiApi
import api.TaxiApiException
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import di.App
import di.Settings
import model.CarInfoWithOrderId
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import waiting.OrderWaitingView
import java.io.IOException

/** The car waiting for the client, who says they are coming out. */
@InjectViewState
class OrderWaitingPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<OrderWaitingView>() {

    private var carInfo: CarInfoWithOrderId? = null

    fun setCarInfo(carInfo: CarInfoWithOrderId) {
        this.carInfo = carInfo
        viewState.showCarInfo(carInfo)
    }

    fun reportExit() {
        val orderId = carInfo?.orderId ?: return
        try {
            api.reportComingOut(settings.token.orEmpty(), orderId)
            router.exit()
        } catch (e: IOException) {
            viewState.showMessage(R.string.error_network)
        } catch (e: TaxiApiException) {
            // A server error also leaves the screen; only a network failure keeps it open with a
            // message.
            router.exit()
        }
    }
}
