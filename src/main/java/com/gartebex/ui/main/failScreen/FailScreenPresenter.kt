/*
 * Chooses where to go after the failure screen and owns the retry timer that drives repeated
 * retries. setFailData stores the FailScreenData and shows a message. scheduleRetry cancels the
 * current timer and starts one whose action calls the view's retry. navigateBack cancels that
 * timer and routes by the stored previous-screen key. onDestroy also cancels the timer, so no
 * retry reaches the view after the presenter is gone.
 */
package com.gartebex.ui.main.failScreen

import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.ConfirmRegistrationScreen
import com.gartebex.ui.navigation.ConfirmRegistrationScreenData
import com.gartebex.ui.navigation.DepartureMapScreen
import com.gartebex.ui.navigation.FailScreenData
import com.gartebex.ui.navigation.HistoryDetailsScreen
import com.gartebex.ui.navigation.MyOrdersScreen
import com.gartebex.ui.navigation.OneScreenOrderCreation
import com.gartebex.ui.navigation.OrderProcessingScreen
import com.gartebex.ui.navigation.Screens
import com.gartebex.ui.navigation.SplashScreen
import listener.OrderSettings
import payment.RetryTimers
import model.ShortOrderInfo
import moxy.InjectViewState
import by.bertel.kareta.client.R
import di.App
import ru.terrakok.cicerone.Router
import failscreen.FailScreenView

 @InjectViewState
class FailScreenPresenter constructor(
    private val orderSettings: OrderSettings = App.orderSettings,
    private val router: Router = App.router

) : BasePresenter<FailScreenView>() {

    /**
     * This stays null until setFailData is called, and navigateBack then returns without
     * navigating.
     */
    private var failData: FailScreenData? = null

    /**
     * Navigate to back
     */
    fun navigateBack() = with(failData) {
        // The timer is cancelled before the null check, so a pending retry is stopped even when
        // there is no fail data.
        RetryTimers.Timer(1).current()?.let {
            it.cancel()
        }
        if (this == null) return@with
        // For example, "departureMapFragment" with a one-screen order setting replaces this screen
        // with OneScreenOrderCreation, and otherwise with DepartureMapScreen.
        when (previousScreenKey) {
            "departureMapFragment" -> if (orderSettings.isOneScreenOrder()) {
                router.replaceScreen(OneScreenOrderCreation())
            } else {
                router.replaceScreen(DepartureMapScreen())
            }
            "orderProcessingFragment" -> previousScreenData?.let {
                router.replaceScreen(OrderProcessingScreen(it))
            }
            "editOrderOptionsFragment" -> router.exit()
            "historyItemDetailsFragment" -> previousScreenParcelable?.let {
                // The parcelable is cast directly, so the opener must store a ShortOrderInfo here,
                // or a ConfirmRegistrationScreenData for the case below.
                router.replaceScreen(HistoryDetailsScreen(it as ShortOrderInfo))
            }
            "confirmRegistrationFragment" -> previousScreenParcelable?.let {
                router.replaceScreen(ConfirmRegistrationScreen(it as ConfirmRegistrationScreenData))
            }
            "MainActivity" -> {
                router.newRootChain()
                viewState.restartActivity()
            }
            "agreementFragment" -> {
                // A key that maps to a known screen returns back to it. Otherwise the chain is
                // finished and a new root is chosen by the same one-screen order rule.
                val key = Screens.createFrom(previousScreenKey)
                if (key == null) {
                    router.finishChain()
                    if (orderSettings.isOneScreenOrder()) {
                        router.newRootChain(OneScreenOrderCreation())
                    } else {
                        router.newRootChain(DepartureMapScreen())
                    }
                } else {
                    router.backTo(key)
                }
            }
            "HitchhikingCreateTicket",
            "HitchhikingEditTicket" -> router.replaceScreen(MyOrdersScreen())
            else -> {
                val key = Screens.createFrom(previousScreenKey)
                if (key == null) {
                    // An unknown key restarts from SplashScreen with "openDefault", while a known
                    // key replaces this screen.
                    router.newRootScreen(SplashScreen(null, null, "openDefault"))
                } else {
                    router.replaceScreen(key)
                }
            }
        }
    }

    /**
     * Set fail data
     *
     * @param failData the fail data
     */
    fun setFailData(failData: FailScreenData) {
        this.failData = failData

        // The fragment may overwrite this message right afterwards if it finds no network.
        if (failData.isConnectionError) {
            viewState.showMessage(R.string.fail_screen_please_check_connection)
        } else {
            viewState.showMessage(R.string.fail_screen_something_went_wrong)
        }
    }

    /**
     * Schedule retry
     */
    fun scheduleRetry() {
        // The current timer is cancelled before the new one is made, so each call from retry
        // replaces the old timer instead of adding another.
        RetryTimers.Timer(1).current()?.let {
            it.cancel()
        }
        val timer = RetryTimers.Timer(1)
        timer.setAction {
            viewState.retry()
        }
        timer.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        RetryTimers.Timer(1).current()?.let {
            it.cancel()
        }
    }
}
