package com.gartebex.ui.main.departureAddressMapScreen

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import api.TaxiApi
import by.bertel.kareta.client.R
import com.gartebex.ui.common.map.MapScreenPresenter
import com.gartebex.ui.main.MainPresenter
import com.gartebex.ui.navigation.AgreementScreen
import com.gartebex.ui.navigation.GeocodingScreen
import com.gartebex.ui.navigation.GeocodingScreenData
import com.gartebex.ui.navigation.OrderCreationScreen
import departuremap.DepartureMapView
import di.App
import di.Settings
import model.Address
import model.GeoPoint
import model.MyAddress
import model.OrderDraft
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import java.io.IOException

@InjectViewState
class DepartureMapPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings,
    private val draft: OrderDraft = App.orderDraft
) : MapScreenPresenter<DepartureMapView>() {

    /** The address under the pin. */
    private var address: Address? = null
    private val handler = Handler(Looper.getMainLooper())
    private val driversUpdate = object : Runnable {
        override fun run() {
            updateDrivers()
            handler.postDelayed(this, DRIVERS_PERIOD_MS)
        }
    }

    /** The signed-in user's main screen has the sliding menu; a guest gets the sign-in bar instead. */
    fun isMainScreen() = settings.isSignedIn

    override fun attachView(view: DepartureMapView) {
        super.attachView(view)
        viewState.setSlidingMenuEnabled(isMainScreen())
        viewState.setToolbarMode(isMainScreen())
        map.onCameraIdle = ::onCameraIdle
        map.moveCamera(draft.departure?.location?.point ?: map.target ?: MainPresenter.lastLocation?.let {
            GeoPoint(it.latitude, it.longitude)
        } ?: CITY_CENTRE)
        viewState.showFavoriteAddresses(try { api.favoriteAddresses(settings.token) } catch (e: IOException) { null })
        viewState.updateFooterOffset()
        handler.post(driversUpdate)
    }

    override fun detachView(view: DepartureMapView) {
        handler.removeCallbacks(driversUpdate)
        super.detachView(view)
    }

    fun onResume() {
        val context = App.instance
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        val locationManager = context.getSystemService(LocationManager::class.java)
        if (granted && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) viewState.enableLocateMe()
        else viewState.dimLocateMe()
    }

    private fun onCameraIdle(point: GeoPoint) {
        map.pinPosition()?.let { viewState.placePin(it.x, it.y) }
        try {
            val departure = draft.departure
            address = if (departure?.location?.point == point) departure else api.addressAt(point)
            viewState.showAddressName(address!!.place.title)
            viewState.hideOverMessage()
            val served = api.isServiceAvailable(point)
            viewState.setServiceNotSupportedVisible(!served)
            if (served) viewState.showAcceptButton() else viewState.hideAcceptButton()
        } catch (e: IOException) {
            address = null
            viewState.hideAcceptButton()
            viewState.showOverMessage(App.instance.getString(R.string.error_network))
        }
    }

    private fun updateDrivers() {
        val point = map.target ?: return
        try {
            viewState.updateDrivers(api.nearbyDrivers(point))
        } catch (e: IOException) {
            viewState.updateDrivers(emptyList())
        }
    }

    fun onFooterHeightChanged(heightDp: Float) {
        map.setPaddingBottom(heightDp)
        map.pinPosition()?.let { viewState.placePin(it.x, it.y) }
    }

    fun onRequestRegistrationClicked() = router.navigateTo(AgreementScreen(SCREEN_KEY))

    fun onChangeAddressClicked(addressText: String) =
        router.navigateTo(GeocodingScreen(GeocodingScreenData("addressDepartureFragment", addressText)))

    fun onLocateMeClicked() {
        val location = MainPresenter.lastLocation ?: return viewState.requestLocation()
        map.moveCamera(GeoPoint(location.latitude, location.longitude))
    }

    /** With the permission given, location itself is off: the settings are asked to turn it on. */
    fun onDisabledLocateMeClicked() {
        val granted = ContextCompat.checkSelfPermission(App.instance, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        if (granted) viewState.checkLocationSettings() else viewState.requestLocation()
    }

    fun onAcceptClicked() {
        draft.departure = address ?: return
        router.navigateTo(OrderCreationScreen(SCREEN_KEY))
    }

    /** Takes the pin's address as departure and goes on to pick the destination. */
    fun onChooseAddressClicked() {
        draft.departure = address ?: return
        router.navigateTo(OrderCreationScreen(SCREEN_KEY))
        router.navigateTo(GeocodingScreen(GeocodingScreenData("addressDestinationFragment")))
    }

    fun onFavoriteAddressClicked(myAddress: MyAddress) {
        draft.departure = myAddress.destination
        map.moveCamera(myAddress.destination.location.point)
    }

    fun onBackPressed() = if (isMainScreen()) viewState.openDrawer() else router.exit()

    override fun onDestroy() {
        handler.removeCallbacks(driversUpdate)
        super.onDestroy()
    }

    companion object {
        const val SCREEN_KEY = "departureMapFragment"
        const val DRIVERS_PERIOD_MS = 5_000L
        val CITY_CENTRE = GeoPoint(53.9023, 27.5619)
    }
}
