/*
 * Runs the main activity's side of the app: it builds the screen stack through the router, shows a
 * banner for chat messages while the chat is hidden, and keeps the phone's latest location in a
 * shared field. Notification and menu actions arrive as method calls. Order and chat screens open
 * over a fresh default root, while menu screens are pushed after the sliding menu closes.
 * onActivityCreated and onActivityDestroyed must be called in pairs, since they add and remove the
 * chat listener, and the destroy call also ends any location updates that startLocationUpdates
 * began.
 */
package com.gartebex.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import androidx.core.content.ContextCompat
import api.TaxiApi
import com.gartebex.ui.navigation.AboutAppScreen
import chatsocket.ChatMessage
import chatsocket.isChatShown
import chatsocket.messageListeners
import com.gartebex.ui.navigation.ChatScreen
import com.gartebex.ui.navigation.HistoryScreen
import com.gartebex.ui.navigation.MyAddressScreen
import com.gartebex.ui.navigation.MyOrdersScreen
import com.gartebex.ui.navigation.PaymentSelectionScreen
import com.gartebex.ui.navigation.OrderCompletionScreen
import com.gartebex.ui.navigation.OrderProcessingScreen
import com.gartebex.ui.navigation.ProfileScreen
import com.gartebex.ui.navigation.PromoCodeScreen
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.terrakok.cicerone.Router
import views.MainView
import java.io.IOException

@InjectViewState
class MainPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings,
    private val context: Context = App.instance
) : MvpPresenter<MainView>() {

    /**
     * Looked up once from the context given at construction; every location call below goes
     * through it.
     */
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Each fix replaces the shared lastLocation, which other screens read, for example to search
     * addresses near the user.
     */
    private val locationListener = LocationListener { location: Location -> lastLocation = location }

    /**
     * newRootScreen drops the whole back stack, so anything opened after it has the default screen
     * beneath it.
     */
    fun openDefaultScreen() = router.newRootScreen(Screens.defaultScreen())

    /** A chat message that arrives while the chat is not on the screen shows in the banner. */
    private val onChatMessage: (ChatMessage) -> Unit = { if (!isChatShown) viewState.showChatMessageView() }

    fun onActivityCreated() {
        // The lambda is kept in a field so that onActivityDestroyed can remove the very same
        // instance from the shared list; a new lambda would not match.
        messageListeners += onChatMessage
    }

    fun onActivityDestroyed() {
        messageListeners -= onChatMessage
        // Updates stop here as well, so the listener receives no fixes after the activity is gone.
        stopLocationUpdates()
    }

    fun onOrderNotification(orderId: Long) = openOrder(OrderProcessingScreen(orderId))

    fun onOrderCompleted(orderId: Long) = openOrder(OrderCompletionScreen(orderId))

    fun onBonusNotification(orderId: Long) = openOrder(OrderCompletionScreen(orderId))

    /**
     * Resets the stack to the default screen and then pushes the order screen, so back from a
     * notification's order leads to the default screen rather than whatever was open before.
     */
    private fun openOrder(screen: ru.terrakok.cicerone.Screen) {
        openDefaultScreen()
        router.navigateTo(screen)
    }

    fun onChatJoinRequest(orderId: Long, location: String?) = viewState.showChatMessageView()

    /** The chat opens over the default screen, where back then leads. */
    fun openChat(orderId: Long) {
        openDefaultScreen()
        router.navigateTo(ChatScreen(orderId, "/chat/$orderId"))
    }

    fun openProfile() = openFromMenu { ProfileScreen() }

    /** The bonus program's screen of the user's type; when the server fails, the fail screen restarts the app's screens. */
    fun openBonuses() = openFromMenu {
        Screens.orFail(router, "MainActivity") { api.bonuses(settings.token.orEmpty()) }?.let { Screens.bonuses(it.type) }
    }

    fun openAboutApp() = openFromMenu { AboutAppScreen() }

    fun openMyOrders() = openFromMenu { MyOrdersScreen() }

    fun openPromoCode() = openFromMenu { PromoCodeScreen() }

    fun openHistory() = openFromMenu { HistoryScreen() }

    fun openMyAddresses() = openFromMenu { MyAddressScreen() }

    fun openPaymentMethods() = openFromMenu { PaymentSelectionScreen() }

    /**
     * The menu closes in every case; a null screen, as openBonuses gives when orFail yields null,
     * navigates nowhere.
     */
    private fun openFromMenu(screen: () -> ru.terrakok.cicerone.Screen?) {
        viewState.closeSlidingMenu()
        screen()?.let { router.navigateTo(it) }
    }

    fun onCallDispatcherClicked() {
        viewState.closeSlidingMenu()
        viewState.showCallDispatcherDialog()
    }

    /**
     * Only IOException is caught and shown as an error; the success message appears only if the
     * call returned.
     */
    fun callDispatcher() {
        try {
            api.callDispatcher(settings.phone)
            viewState.showCallDispatcherSuccess()
        } catch (e: IOException) {
            viewState.showCallDispatcherError()
        }
    }

    fun isLocationEnabled(): Boolean =
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        // requestLocationUpdates throws SecurityException without the fine location permission, so
        // updates start only when it is granted and a provider is on; the annotation above
        // silences lint, which can't see this check.
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        if (granted && isLocationEnabled()) {
            // GPS is preferred when it is on; otherwise isLocationEnabled has already shown the
            // network provider to be on.
            val provider = if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
            // Asks for a fix at most every 1000 ms with no minimum distance, so moving is not
            // needed for a new fix.
            locationManager.requestLocationUpdates(provider, 1000L, 0f, locationListener)
        }
    }

    fun stopLocationUpdates() = locationManager.removeUpdates(locationListener)

    companion object {
        /** The phone's last location, for the screens that start from where the user is. */
        var lastLocation: Location? = null
    }
}
