/*
 * Drives a screen where the user picks an address by moving a map under a fixed pin. onCreate
 * gives the presenter the screen data parcel from the arguments. onViewCreated picks the toolbar
 * title from the presenter's source screen name and wires the back, locate-me and done controls to
 * the presenter. After that, the presenter drives the view through its interface methods. It swaps
 * the pin between its small and large images, fades the address label and the locate-me button,
 * and slides the toolbar. It also moves the pin and shows the address or an info message. Tapping
 * done reaches the presenter only when the device reports a network connection.
 */
package com.gartebex.ui.main.searchOnMapScreen

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import by.bertel.kareta.client.R
import c8.SearchOnMapView
import com.gartebex.ui.customView.SimpleMapPinView
import com.gartebex.ui.navigation.SearchOnMapScreenData
import utils.setClickListener
import utils.setVisible
import moxy.presenter.InjectPresenter
import base.BaseMvpFragment

@Suppress("DEPRECATION")
class SearchOnMapFragment: BaseMvpFragment<SearchOnMapView, SearchOnMapPresenter>(),
    SearchOnMapView {

    companion object {
        const val DEFAULT_CODE = 0
    }

    @InjectPresenter
    override lateinit var presenter: SearchOnMapPresenter

    override val layoutId = R.layout.fragment_search_on_map

    /**
     * Both pin images live inside SimpleMapPinView. The small one fades and shrinks to zero while
     * the large one grows to full size, both over 200 ms, so they swap in place. showSmallPin runs
     * the same swap in reverse.
     */
    override fun showLargePinAnimated() {
        val simpleMapPinView = requireView().findViewById<SimpleMapPinView>(R.id.simpleMapPin)

        val smallPin = simpleMapPinView.findViewById<ImageView>(R.id.smallPinImageView)
        smallPin.clearAnimation()
        smallPin.animate()
            .alpha(0f)
            .scaleX(0f)
            .scaleY(0f)
            .setDuration(200)
            .start()

        val largePin = simpleMapPinView.findViewById<ImageView>(R.id.largePinImageView)
        largePin.clearAnimation()
        largePin.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(200)
            .start()
    }

    override fun onMapIdle() {
    }

    override fun hideDestinationLabel() {
        animateDestinationLabelAlpha(0f)
    }

    override fun hideDestinationDoneButton() {
        requireView().findViewById<TextView>(R.id.fragmentDestinationAddressDoneTextView)
            .setVisible(false)
    }

    override fun hideLocateMe() {
        animateLocateMeAlpha(0f)
    }

    override fun showDestinationDoneButton() {
        requireView().findViewById<TextView>(R.id.fragmentDestinationAddressDoneTextView)
            .setVisible(true)
    }

    override fun showLargePin() {
        // Fades the destination address label back to full opacity, the reverse of
        // hideDestinationLabel.
        animateDestinationLabelAlpha(1f)
    }

    override fun showLocateMe() {
        animateLocateMeAlpha(1f)
    }

    override fun showOverMessageInfo() {
        requireView().findViewById<TextView>(R.id.departureMapFragmentOverMessageInfoTextView)
            .setVisible(true)
    }

    override fun showSmallPin() {
        val simpleMapPinView = requireView().findViewById<SimpleMapPinView>(R.id.simpleMapPin)

        val smallPin = simpleMapPinView.findViewById<ImageView>(R.id.smallPinImageView)
        smallPin.clearAnimation()
        smallPin.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(200)
            .start()

        val largePin = simpleMapPinView.findViewById<ImageView>(R.id.largePinImageView)
        largePin.clearAnimation()
        largePin.animate()
            .alpha(0f)
            .scaleX(0f)
            .scaleY(0f)
            .setDuration(200)
            .start()
    }

    override fun showToolbar() {
        animateToolbarTranslation(0f)
    }

    /**
     * Cancelling the running fade first means quick show/hide calls settle on the alpha of the
     * latest call. Each fade takes 100 ms.
     */
    private fun animateDestinationLabelAlpha(alpha: Float) {
        val destinationAnimator = requireView().findViewById<TextView>(R.id.fragmentMapDestinationAddressTextView).animate()
        destinationAnimator.cancel()
        destinationAnimator.alpha(alpha).setDuration(100).start()
    }

    /**
     * A translation of 0 is the toolbar's laid-out position. hideToolbar passes minus its height,
     * so a 168 px toolbar slides to -168 and ends fully above that position.
     */
    private fun animateToolbarTranslation(yTranslation: Float) {
        val toolbarAnimator = requireView().findViewById<Toolbar>(R.id.toolbar).animate()
        toolbarAnimator.cancel()
        toolbarAnimator.translationY(yTranslation).setDuration(200).start()
    }

    private fun animateLocateMeAlpha(alpha: Float) {
        val locateMeAnimator = requireView().findViewById<FrameLayout>(R.id.viewLocateMe).animate()
        locateMeAnimator.cancel()
        locateMeAnimator.alpha(alpha).setDuration(100).start()
    }

    override fun hideToolbar() {
        animateToolbarTranslation(-requireView().findViewById<Toolbar>(R.id.toolbar).height.toFloat())
    }

    override fun setDestinationAddress(addressName: String) {
        // An empty address name shows the point_to_maps text instead.
        requireView().findViewById<TextView>(R.id.fragmentMapDestinationAddressTextView).text = addressName.ifEmpty {
            getString(R.string.point_to_maps)
        }
    }

    /**
     * Fresh wrap-content params replace the existing ones on each call, so any other margins go
     * back to zero. Setting the left margin to pinX minus half the pin's width centres the pin
     * horizontally. For example, pinX 540 and width 80 give a margin of 500.
     */
    override fun updatePinPosition(pinX: Int, pinY: Int) {
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.leftMargin = pinX - requireView().findViewById<SimpleMapPinView>(R.id.simpleMapPin).width / 2
        requireView().findViewById<SimpleMapPinView>(R.id.simpleMapPin).layoutParams = params

        // translationY is pinY minus the pin's height, which puts the pin's bottom edge at pinY.
        // For example, pinY 900 and height 120 move it to 780. The animator uses its default
        // duration.
        requireView().findViewById<SimpleMapPinView>(R.id.simpleMapPin).animate().translationY(pinY.toFloat() - requireView().findViewById<SimpleMapPinView>(R.id.simpleMapPin).height)
    }

    override fun showOverMessage(message: String) {
        requireView().findViewById<TextView>(R.id.departureMapFragmentOverMessageInfoTextView).text = message
        requireView().findViewById<TextView>(R.id.departureMapFragmentOverMessageInfoTextView).setVisible(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The nullable cast keeps a missing parcel as null, and that null is handed to the
        // presenter as it is.
        val mapData = arguments?.getParcelable("searchOnMapScreen") as SearchOnMapScreenData?
        presenter.setScreenData(mapData)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbarTitleView = requireView().findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.fragmentDestinationAddressTitleTextView)

        // Any other source name, null included, gets the destination title.
        toolbarTitleView.text = when (presenter.getSourceScreenName()) {
            "addressDepartureFragment" -> getString(R.string.departure_address_title)
            "myAddressGeocodingFragment" -> getString(R.string.my_address_geocoding_title)
            else -> getString(R.string.destination_address_title)
        }

        setupToolbar(
            requireView().findViewById<Toolbar>(R.id.toolbar), navigationIconRes(), View.OnClickListener {
                presenter.onBackPressed()
            })

        requireView().findViewById<ImageView>(R.id.locateMeImageView).setClickListener { presenter.onLocateMeClicked() }

        // Proceeds only when a network connection is available
        requireView().findViewById<TextView>(R.id.fragmentDestinationAddressDoneTextView).setClickListener {
            // The check counts as connected if the active network reports connected, or if Wi-Fi
            // association has reached COMPLETED. If the fragment has no context, the flag stays
            // false and the tap is ignored. These network APIs are deprecated, which the
            // class-level suppression covers.
            val currentContext = context
            var isConnected = false
            if (currentContext != null) {
                val connectivityManager =
                    currentContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                // The WifiManager is obtained through the application context rather than the
                // fragment's own context.
                val wifiManager = currentContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val connectionInfo = wifiManager.connectionInfo
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected
                    || connectionInfo.supplicantState == SupplicantState.COMPLETED) {
                    isConnected = true
                }
            }
            if (isConnected) {
                presenter.onDoneClicked()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
