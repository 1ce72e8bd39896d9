/*
 * Shows the departure map screen, where the presenter drives every visible change by calling the
 * view methods here: the centre pin, the footer, the address bar, the locate-me button, the
 * toolbar and the car markers. Clicks and lifecycle events go back to the presenter. The fragment
 * keeps three pieces of state: the toolbar reference, a map of car markers keyed by driver id
 * string, and the animator set for the arrows on the registration prompt. Arrow animations are
 * always cancelled and replaced before they restart, and the footer and fade animations cancel any
 * running animation before they start.
 */
package com.gartebex.ui.main.departureAddressMapScreen

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import base.BaseMvpFragment
import by.bertel.kareta.client.R
import com.gartebex.ui.customView.MapPinView
import com.gartebex.ui.main.MainActivity
import departuremap.DepartureMapView
import ui.myaddress.MyAddressAdapter
import utils.hasContent
import utils.hide
import utils.pxToDp
import utils.setClickAction
import utils.setEndAction
import utils.setStartAction
import utils.show
import model.CarMarker
import model.DriverLocation
import model.MyAddress
import moxy.presenter.InjectPresenter
import pin.PinState

class DepartureMapFragment :
    BaseMvpFragment<DepartureMapView, DepartureMapPresenter>(),
    DepartureMapView {

    override val layoutId: Int = R.layout.fragment_map_over_departure

    /**
     * When enabled, the registration prompt is hidden and its arrows are stopped. When disabled,
     * the prompt is shown, its click goes to the presenter, and the arrows start looping.
     */
    override fun setSlidingMenuEnabled(enabled: Boolean) {
        val mainActivity = activity as MainActivity
        if (enabled) {
            mainActivity.setSlidingMenuEnabled(true)
            arrowAnimatorSet.cancel(); arrowAnimatorSet.removeAllListeners(); arrowAnimatorSet = AnimatorSet()
            requireView().findViewById<FrameLayout>(R.id.toolbarRequestRegistrationFrameLayout).hide(true)
        } else {
            requireView().findViewById<FrameLayout>(R.id.toolbarRequestRegistrationFrameLayout).show()
            mainActivity.setSlidingMenuEnabled(false)
            requireView().findViewById<FrameLayout>(R.id.toolbarRequestRegistrationFrameLayout).apply {
                setClickAction { presenter.onRequestRegistrationClicked() }
            }
            startArrowAnimations()
        }
    }

    override fun checkLocationSettings() { (activity as MainActivity).checkLocationSettings() }
    override fun requestLocation() { (activity as MainActivity).requestLocationPermissions(true) }
    /**
     * Does nothing once the fragment is detached, because activity is then null.
     */
    override fun openDrawer() { activity?.let { (it as MainActivity).findViewById<DrawerLayout>(R.id.activityMainDrawerLayout).openDrawer(GravityCompat.START) } }

    /**
     * The pin is centred on screenX through its left margin and slid so that its bottom edge lands
     * on screenY. For example, width 40 and screenX 200 give leftMargin 180, and height 60 and
     * screenY 500 give translationY 440. Before layout, width and height are 0.
     */
    override fun placePin(screenX: Int, screenY: Int) {
        val params = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        val stateablePin = requireView().findViewById<MapPinView>(R.id.stateablePin)
        params.leftMargin = screenX - (stateablePin.width / 2)
        stateablePin.layoutParams = params
        stateablePin.animate().translationY(screenY.toFloat() - stateablePin.height)
    }

    /**
     * Both icons route their click to onBackPressed, which hands the decision to the presenter.
     * The call does nothing while toolbar is still null, before onViewCreated.
     */
    override fun setToolbarMode(isMainScreen: Boolean) {
        val activity = activity as MainActivity
        activity.setSlidingMenuEnabled(isMainScreen)
        val icon: Int = when (isMainScreen) {
            true -> R.drawable.ic_menu
            false -> R.drawable.ic_arrow_back
        }
        toolbar?.setToolbarNavigation(icon, View.OnClickListener { onBackPressed() })
    }

    /**
     * onStart and onStop are paired, so the menu is on only while a main-screen fragment is
     * started.
     */
    override fun onStart() { super.onStart(); if (presenter.isMainScreen()) (activity as MainActivity).setSlidingMenuEnabled(true) }
    override fun onResume() { super.onResume(); presenter.onResume() }
    override fun onStop() { super.onStop(); if (presenter.isMainScreen()) (activity as MainActivity).setSlidingMenuEnabled(false) }

    /**
     * Cancelling before removing listeners lets the end actions from startArrowAnimation put the
     * arrows back in place. The fresh set then starts empty.
     */
    override fun stopArrowAnimations() { arrowAnimatorSet.cancel(); arrowAnimatorSet.removeAllListeners(); arrowAnimatorSet = AnimatorSet() }
    override fun playArrowAnimations() { startArrowAnimations() }

    /**
     * Reports the footer height in dp: the favourites list height plus 64, or 64 alone when the
     * list is empty. For example, if pxToDp returns 120, the presenter gets 184.
     */
    override fun updateFooterOffset() {
        requireView().findViewById<ConstraintLayout>(R.id.departureMapFragmentFooterConstraintLayout).show()
        moveFooter(INITIAL_STATE.toFloat())
        val favoriteAddressesRecyclerView = requireView().findViewById<RecyclerView>(R.id.departureMapFragmentFavoriteAddressesRecyclerView)
        if (favoriteAddressesRecyclerView.hasContent())
            presenter.onFooterHeightChanged(pxToDp(resources, favoriteAddressesRecyclerView.height) + 64)
        else
            presenter.onFooterHeightChanged(64f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is stored first because the toolbar methods skip their work while it is
        // null.
        toolbar = view.findViewById(R.id.toolbar)

        // базовые клики
        requireView().findViewById<TextView>(R.id.departureMapFragmentChangeAddressTextView).setClickAction {
            // Sends the address currently shown, which may be the placeholder text set by
            // showAddressName.
            presenter.onChangeAddressClicked(
                requireView().findViewById<TextView>(R.id.departureMapFragmentAddressTextView).text.toString()
            )
        }
        requireView().findViewById<View>(R.id.viewLocateMe).setClickAction { presenter.onLocateMeClicked() }
        requireView().findViewById<ImageView>(R.id.departureMapFragmentAcceptImageView).setClickAction { presenter.onAcceptClicked() }
        requireView().findViewById<RelativeLayout>(R.id.departureMapFragmentChooseAddressRelativeLayout)
            .setClickAction { presenter.onChooseAddressClicked() }
        // The pin always starts in the default state on a new view.
        requireView().findViewById<MapPinView>(R.id.stateablePin).setState(PinState.Default)
    }

    /**
     * Cancelling first makes the latest call win, so showing and hiding in quick succession does
     * not stack translations.
     */
    private fun moveFooter(destination: Float) {
        val animator = requireView().findViewById<ConstraintLayout>(R.id.departureMapFragmentFooterConstraintLayout)
            .animate()
        animator.cancel()
        animator.translationY(destination).setDuration(200)
            .start()
    }

    override fun enableLocateMe() {
        requireView().findViewById<View>(R.id.viewLocateMe).alpha = 1f
        requireView().findViewById<View>(R.id.viewLocateMe).setClickAction { presenter.onLocateMeClicked() }
    }

    /**
     * The dimmed button stays clickable but reports to a different presenter callback.
     * enableLocateMe restores the normal one.
     */
    override fun dimLocateMe() {
        requireView().findViewById<View>(R.id.viewLocateMe).alpha = 0.7f
        requireView().findViewById<View>(R.id.viewLocateMe).setClickAction { presenter.onDisabledLocateMeClicked() }
    }

    /**
     * Works in two passes. The first drops markers whose id no longer appears in driverList,
     * iterating over a copy of the keys so entries can be removed from the map. The second adds or
     * replaces markers. For example, with markers {1, 2} and a list {2 moved, 3}, marker 1 is
     * removed, 2 is rebuilt and 3 is added.
     */
    override fun updateDrivers(driverList: List<DriverLocation>) {
        for (id in markers.keys.toList())
            if (driverList.firstOrNull { id == it.id.toString() } == null)
                markers.remove(id)?.let { removeMarker(it) }
        for (driver in driverList) {
            val id = driver.id.toString()
            // A marker is rebuilt only for a new id or a changed location, so a known driver that
            // stands still keeps its old bitmap even if its angle has changed.
            if (markers[id]?.location != driver.location) {
                markers[id]?.let { removeMarker(it) }
                // The icon is decoded again for each rebuilt marker and rotated clockwise by the
                // driver's angle in degrees, with filtering to smooth the rotated edges.
                val bitmap = BitmapFactory.decodeResource(resources, R.drawable.car_icon)
                val matrix = Matrix().apply { postRotate(driver.angle.toFloat()) }
                val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                val carMarker = CarMarker(rotated, driver.id.toString(), driver.location)
                addMarker(carMarker)
                markers[id] = carMarker
            }
        }
    }

    /**
     * Only changes visibility. The markers stay in the map, so updateDrivers keeps comparing
     * against them.
     */
    override fun hideMarkers() { for ((_, carMarker) in markers) hideMarker(carMarker) }
    override fun showMarkers() { for ((_, carMarker) in markers) showMarker(carMarker) }

    /**
     * Always reports the back press as consumed and leaves the decision to the presenter.
     */
    override fun onBackPressed(): Boolean { presenter.onBackPressed(); return true }

    override fun setPinState(pinState: PinState) {
        requireView().findViewById<MapPinView>(R.id.stateablePin).setState(pinState)
    }

    /**
     * The toolbar's clickability follows the accept button's visibility.
     */
    override fun showAcceptButton() {
        toolbar?.isClickable = true
        val imageView = requireView().findViewById<ImageView>(R.id.departureMapFragmentAcceptImageView)
        imageView.show()
    }

    override fun hideAcceptButton() {
        toolbar?.isClickable = false
        val imageView = requireView().findViewById<ImageView>(R.id.departureMapFragmentAcceptImageView)
        imageView.hide(false)
    }

    /**
     * A null list hides the view but keeps the previous adapter. An empty list hides it and still
     * installs an empty adapter.
     */
    override fun showFavoriteAddresses(favoriteAddresses: List<MyAddress>?) {
        val favoriteAddressesRecyclerView = requireView().findViewById<RecyclerView>(R.id.departureMapFragmentFavoriteAddressesRecyclerView)
        if (favoriteAddresses == null || favoriteAddresses.isEmpty()) {
            favoriteAddressesRecyclerView.hide(true)
        } else {
            favoriteAddressesRecyclerView.show()
        }
        if (favoriteAddresses != null) {
            favoriteAddressesRecyclerView.adapter = MyAddressAdapter(favoriteAddresses) { myAddress ->
                presenter.onFavoriteAddressClicked(myAddress)
            }
        }
    }

    override fun hideFooter() {
        // Slides the footer down by its own full height from its resting position, which is 0.
        moveFooter(requireView().findViewById<ConstraintLayout>(R.id.departureMapFragmentFooterConstraintLayout).height.toFloat())
    }

    /**
     * The footer's resting translationY.
     */
    companion object { const val INITIAL_STATE = 0 }

    override fun showToolbar() { toolbar?.show() }
    override fun hideToolbar() { toolbar?.hide(true) }

    override fun showAddressLayout() {
        fadeAddressLayout(1.0f)
    }
    override fun hideAddressLayout() {
        fadeAddressLayout(0.0f)
    }

    override fun showLocateMe() { fadeLocateMeIcon(1.0f) }
    override fun hideLocateMe() { fadeLocateMeIcon(0.0f) }

    /**
     * Uses the nullable view, so the call is ignored when no view exists. hideOverMessage uses
     * requireView and needs a live view.
     */
    override fun showOverMessage(message: String) {
        val tv = view?.findViewById<TextView?>(R.id.departureMapFragmentOverMessageInfoTextView)
        tv?.let { it.text = message; it.show() }
    }
    override fun hideOverMessage() {
        val tv = requireView().findViewById<TextView>(R.id.departureMapFragmentOverMessageInfoTextView)
        tv.hide(true)
    }

    /**
     * An empty name shows the point-to-map hint instead of blank text.
     */
    override fun showAddressName(addressName: String) {
        requireView().findViewById<TextView>(R.id.departureMapFragmentAddressTextView).text =
            if (addressName.isEmpty()) getString(R.string.point_to_maps) else addressName
    }

    private fun fadeAddressLayout(alpha: Float) {
        val v = requireView().findViewById<ConstraintLayout>(R.id.departureMapFragmentAddressLinearLayout)
        val animator = v.animate()
        animator.cancel()
        animator.alpha(alpha).setDuration(100).start()
    }
    private fun fadeLocateMeIcon(alpha: Float) {
        // The icon sits inside the locate-me container. If either view is missing, the fade is
        // skipped silently.
        val locateMeImageView = view?.findViewById<View?>(R.id.viewLocateMe)
            ?.findViewById<View?>(R.id.locateMeImageView) ?: return
        val animator = locateMeImageView.animate()
        animator.cancel()
        animator.alpha(alpha).setDuration(100).start()
    }

    private var toolbar: Toolbar? = null
    /**
     * Keys are driver ids as strings, matching the comparison in updateDrivers.
     */
    private val markers = mutableMapOf<String, CarMarker>()
    /**
     * Replaced, never reused, after each stop, so old listeners and animators do not pile up.
     */
    private var arrowAnimatorSet: AnimatorSet = AnimatorSet()

    @InjectPresenter override lateinit var presenter: DepartureMapPresenter

    /**
     * The arrow travels from its current offset to just past the right screen edge. For example,
     * width 1080, initial offset -30 and arrow width 24 give a target of 1074. Each call adds its
     * own end action to the shared set, which puts that arrow back at its initial offset.
     */
    private fun startArrowAnimation(arrowImageView: ImageView, delay: Long) {
        val arrowInitialPosition = arrowImageView.translationX
        val arrowFinalPosition = resources.displayMetrics.widthPixels + arrowInitialPosition + arrowImageView.width
        arrowAnimatorSet.setEndAction { arrowImageView.translationX = arrowInitialPosition }
        val translationAnimator = ObjectAnimator.ofFloat(arrowImageView, View.TRANSLATION_X, arrowFinalPosition).apply {
            arrowImageView.show()
            duration = 2100
            // The animation restarts from the initial offset forever until the set is cancelled.
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            // On start the arrow is hidden, then revealed after the delay. The three calls use 0,
            // 125 and 250 ms, so the arrows appear one after another.
            setStartAction {
                arrowImageView.visibility = View.INVISIBLE
                arrowImageView.postDelayed({ arrowImageView.visibility = View.VISIBLE }, delay)
            }
        }
        arrowAnimatorSet.play(translationAnimator)
    }

    private fun startArrowAnimations() {
        // Cancelling, dropping listeners and taking a new set first keeps repeated calls from
        // piling up animators and reset listeners on one set.
        arrowAnimatorSet.cancel(); arrowAnimatorSet.removeAllListeners(); arrowAnimatorSet = AnimatorSet()
        // All three arrows must be added to the set before start, so they begin together and only
        // their reveal delays differ.
        startArrowAnimation(requireView().findViewById(R.id.toolbarRequestRegistrationFistArrowImageView), 0L)
        startArrowAnimation(requireView().findViewById(R.id.toolbarRequestRegistrationSecondArrowImageView), 125L)
        startArrowAnimation(requireView().findViewById(R.id.toolbarRequestRegistrationThirdArrowImageView), 250L)
        arrowAnimatorSet.start()
    }
}
