/*
 * Implements the one-screen order-creation view: it wires taps on the map screen to the presenter,
 * and the presenter calls back through OneScreenOrderCreationView to fill addresses, tariffs,
 * payment, the order time, the map pin and driver markers. Tariff selection runs from the
 * TariffRecycler through two listener objects to the presenter, and estimates come back into the
 * tariff description view. Work that needs measured sizes, such as the map padding and the
 * destination name, waits for a global layout pass. The last reported bottom panel height is
 * cached, so the presenter hears only of real changes. Shared mutable state is the arrow animator
 * set, the map of driver markers and three dialog handles, each dismissed before it is replaced.
 */
package com.gartebex.ui.main.oneScreenOrderCreation

import android.annotation.SuppressLint
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import by.bertel.kareta.client.R

import com.gartebex.ui.customView.MapPinView
import com.gartebex.ui.customView.tariffDescription.TariffDescriptionView
import com.gartebex.ui.customView.tariffsRecycler.TariffRecycler
import com.gartebex.ui.main.MainActivity

import base.BaseMvpFragment
import dialogs.DialogBuilder
import dialogs.DialogHandle
import utils.dpToPx
import utils.formatDate
import utils.formatTime
import utils.hide
import utils.gone
import utils.reveal
import utils.setEndAction
import utils.onAnimationRepeated
import utils.onClick
import utils.show
import utils.pxToDp
import infodialog.InfoDialogFragment
import model.Address
import model.GeoPoint
import model.DriverLocation
import model.CarMarker
import model.PickupPoint
import model.RouteInfo
import model.RoutePolyline
import model.TariffEstimate
import payment.PaymentType
import pin.PinState
import screens.OneScreenOrderCreationView
import e6.OrderCreationCallbacks
import tariff.TariffPresenter
import tariff.TariffRecyclerCallbacks

import moxy.presenter.InjectPresenter
import javax.inject.Inject
import bonus.payment.openBonusPayment

/**
 * Views are looked up with findViewById each time they are used. Methods that go through
 * requireView throw IllegalStateException when the fragment has no view, so the presenter may call
 * them only while the view exists. Methods that use view?. do nothing in that case.
 */
class OneScreenOrderCreationFragment : BaseMvpFragment<OneScreenOrderCreationView, OneScreenOrderCreationPresenter>(), OneScreenOrderCreationView {

    @InjectPresenter
    override lateinit var presenter: OneScreenOrderCreationPresenter

    /**
     * A lateinit field set by injection. It is handed to the recycler in showTariffs, so injection
     * must happen first, or that call throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var tariffPresenter: TariffPresenter

    override val layoutId = R.layout.fragment_one_screen_order_creation

    /**
     * This is a var because setRequestRegistrationMode swaps in a fresh, empty set each time the
     * arrows restart or stop.
     */
    private var arrowAnimatorSet: AnimatorSet = AnimatorSet()
    /**
     * Maps a driver id, as a string, to the marker currently on the map. updateDriverMarkers diffs
     * against this map and refreshDriverMarkers redraws from it.
     */
    private val driverMarkers = mutableMapOf<String, CarMarker>()

    /**
     * Each handle keeps its dialog reachable so that showing it again first dismisses the earlier
     * one, and so that onDestroyView can close any that are still open.
     */
    private var debtDialog: DialogHandle? = null
    private var notEnoughMoneyDialog: DialogHandle? = null
    private var priceChangeDialog: DialogHandle? = null

    /**
     * Registers every click handler and sets the pin's starting state. The clickable flags set
     * here are later toggled in bulk by disableControls and enableControls.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // disableLocateMeButton and enableLocateMeButton register other handlers on this same view
        // later.
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationLocateMeConstraintLayout).onClick {
            presenter.onLocateMeButtonClicked()
        }
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationAddDestinationAddressImageView).onClick {
            presenter.onAddDestinationClicked()
        }
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationDestinationAddressImageView).onClick {
            presenter.onDestinationAddressClicked()
        }
        requireView().findViewById<LinearLayout>(R.id.fragmentOneScreenOrderCreationButtonLinearLayout).onClick {
            presenter.onToOrderButtonClicked()
        }
        requireView().findViewById<ConstraintLayout>(R.id.optionsLinearLayout).onClick {
            presenter.onOptionsClicked()
        }
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationEntranceAddressConstaintLayout).onClick {
            // Passes the departure name currently shown, as last set by showClientAddress, so the
            // presenter knows which address is being edited.
            presenter.onDestinationAddressChangeClicked(requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressNameTextView).text.toString())
        }
        // bringToFront moves the view to the top of its parent's drawing order, so overlapping
        // siblings don't cover it or take its taps.
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationEntranceTextView).bringToFront()
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationEntranceTextView).onClick {
            presenter.onDetailsClicked()
        }
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationPaymentMethodLinearLayout).onClick {
            presenter.onPaymentMethodClicked()
        }

        // The clock icon and the timer block shown by showOrderTime both open the same time
        // picker.
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationTimeOrderImageView).onClick {
            presenter.onTimeOrderImageViewClicked()
        }
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationTimerCloseImageView).bringToFront()
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationTimerCloseImageView).onClick {
            presenter.onCloseTimeOrderImageViewPressed()
        }
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationTimerConstraintLayout).onClick {
            presenter.onTimeOrderImageViewClicked()
        }
        // The pin starts in Idle until the presenter pushes another state through setPinState.
        requireView().findViewById<MapPinView>(R.id.stateablePin).overrideState(PinState.Idle)
    }

    /**
     * The sliding menu is enabled only while this screen is started, and only when the presenter
     * reports it came from the menu. onStart turns it back on.
     */
    override fun onStop() {
        super.onStop()

        if (presenter.getCameFromMenu()) (activity as MainActivity).setSlidingMenuEnabled(false)
    }

    /**
     * Mirrors onStop: it restores the swipe menu when the screen becomes visible again.
     */
    override fun onStart() {
        super.onStart()

        if (presenter.getCameFromMenu()) (activity as MainActivity).setSlidingMenuEnabled(true)
    }

    /**
     * The presenter exposed publicly. The tariff listener and showRoute use this getter to reach
     * the presenter.
     */
    val presenterInstance: OneScreenOrderCreationPresenter
        get() = presenter

    fun getLayoutResId(): Int = layoutId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The previous screen key is read but not used further
        arguments?.apply {
            getString("previousScreenKey")
            presenterInstance
        }
    }

    /**
     * The presenter's onResume runs before onResumeLDM on every resume.
     */
    override fun onResume() {
        super.onResume()

        presenter.onResume()
        presenter.onResumeLDM()
    }

    override fun onPause() {
        super.onPause()

        presenter.onPause()
    }

    /**
     * Dismissing the dialogs here keeps their windows from outliving the fragment's view. The
     * recycler's data is cleared in the same step.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        requireView().findViewById<TariffRecycler>(R.id.fragmentOneScreenOrderCreationTariffsRecyclerView).clearRecyclerData()
        debtDialog?.dismiss()
        notEnoughMoneyDialog?.dismiss()
        priceChangeDialog?.dismiss()
    }

    /**
     * The swipe menu follows isMenu. The toolbar shows a menu icon or a back arrow, and both send
     * onBackButtonClicked, leaving the decision to the presenter.
     */
    override fun setNavigationMode(isMenu: Boolean) {
        (activity as MainActivity).setSlidingMenuEnabled(isMenu)

        // Apply the navigation icon and its click action to the toolbar
        view?.findViewById<Toolbar>(R.id.fragmentOneScreenOrderCreationToolbar)?.let { toolbar ->
            setupToolbar(
                toolbar,
                if (isMenu) R.drawable.ic_menu else R.drawable.ic_arrow_back
            ) { presenter.onBackButtonClicked() }
        }
    }

    /**
     * Returns true when it has consumed back: an open tariff description goes back to the tariff
     * list instead of leaving the screen.
     */
    override fun onBackPressed(): Boolean {
        if (requireView().findViewById<TariffDescriptionView>(R.id.fragmentOneScreenOrderCreationTariffDescriptionView).visibility == View.VISIBLE) {
            requireView().findViewById<TariffDescriptionView>(R.id.fragmentOneScreenOrderCreationTariffDescriptionView).returnToTariffs()
            return true
        }
        return false
    }

    override fun setOptionsCount(text: String) {
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationOptionsCountTextView).text = text
    }

    /**
     * This hides the same text view as hideDestinationAddress.
     */
    override fun hideDestinationAddressView() {
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationCityDestinationAddressTextView).hide(gone = true)
    }

    override fun showDestinationAddress(text: String) {
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationCityDestinationAddressTextView).text = text
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationCityDestinationAddressTextView).show()
    }

    override fun openDrawer() {
        activity?.let { (it as MainActivity).findViewById<DrawerLayout>(R.id.activityMainDrawerLayout).openDrawer(GravityCompat.START) }
    }

    /**
     * Both branches set the swipe menu to the flag's value. When the flag is false, the
     * registration toolbar is shown and its three arrows animate. When it is true, the arrows stop
     * and the toolbar collapses.
     */
    override fun setRequestRegistrationMode(isRequestRegistrationModeOn: Boolean) {
        val activity = activity as MainActivity

        if (!isRequestRegistrationModeOn) {
            activity.setSlidingMenuEnabled(isRequestRegistrationModeOn)

            requireView().findViewById<FrameLayout>(R.id.departureMapFragmentRequestRegistrationToolbar).onClick { presenter.onBackButtonClicked() }
            requireView().findViewById<FrameLayout>(R.id.departureMapFragmentRequestRegistrationToolbar)?.show()

            // The shared AnimatorSet is cancelled and swapped for an empty one before the arrows are
            // added again. Otherwise each call would stack more animators and finish listeners on it.
            arrowAnimatorSet.cancel()
            arrowAnimatorSet.removeAllListeners()
            arrowAnimatorSet = AnimatorSet()

            // Start delays of 0, 125 and 250 ms stagger the three arrows, so they sweep across one
            // after another.
            val firstArrowImageView = requireView().findViewById<ImageView>(R.id.toolbarRequestRegistrationFistArrowImageView)
            animateArrow(firstArrowImageView, 0L)
            val secondArrowImageView = requireView().findViewById<ImageView>(R.id.toolbarRequestRegistrationSecondArrowImageView)
            animateArrow(secondArrowImageView, 125L)
            val thirdArrowImageView = requireView().findViewById<ImageView>(R.id.toolbarRequestRegistrationThirdArrowImageView)
            animateArrow(thirdArrowImageView, 250L)

            arrowAnimatorSet.start()
        } else {
            // The set is cancelled and replaced here too, so a later false call rebuilds the
            // animation from scratch instead of resuming a stale set.
            activity.setSlidingMenuEnabled(isRequestRegistrationModeOn)

            arrowAnimatorSet.cancel()
            arrowAnimatorSet.removeAllListeners()
            arrowAnimatorSet = AnimatorSet()

            requireView().findViewById<FrameLayout>(R.id.departureMapFragmentRequestRegistrationToolbar).hide(gone = true)
        }
    }

    /**
     * Sends the position the recycler reports to the presenter as the selected tariff.
     */
    private val tariffRecyclerListener = object : TariffRecyclerCallbacks {
        override fun onPositionSelected(position: Int) {
            presenter.onTariffSelected(position)
        }
    }

    /**
     * Connects the recycler to the order flow. A chosen tariff id and every estimate update go to
     * the presenter, and the id-to-estimate map goes straight into the description view.
     */
    private val tariffListener = object : OrderCreationCallbacks {
        override fun onTariffChosen(tariffId: Long) = presenterInstance.selectTariff(tariffId)

        override fun onEstimateUpdated(
            routeInfo: RouteInfo?,
            pickupPoint: PickupPoint?,
            tariffEstimates: List<TariffEstimate>?,
            clientOrderCost: Double?
        ) = presenterInstance.setTariffEstimates(
            routeInfo,
            pickupPoint,
            tariffEstimates,
            clientOrderCost
        )

        // Uses view?., so estimates that arrive after the view is destroyed are dropped without
        // error.
        override fun showTariffEstimates(tariffIdToEstimate: LinkedHashMap<Long, TariffEstimate>) {
            view?.findViewById<TariffDescriptionView>(R.id.fragmentOneScreenOrderCreationTariffDescriptionView)?.setEstimates(tariffIdToEstimate)
        }
    }

    /**
     * The data is posted 30 ms later on the description view's message queue, not applied in the
     * current call. Nothing happens when the view is gone.
     */
    override fun showTariffDescription(position: Int, tariffs: List<TariffEstimate>) {
        val descriptionView = view?.findViewById<TariffDescriptionView>(R.id.fragmentOneScreenOrderCreationTariffDescriptionView) ?: return
        descriptionView.postDelayed({ descriptionView.enrichWithDataForUpdater(tariffs, position) }, 30L)
    }

    /**
     * Callbacks and the position are set before setTariffs, so the price it reports for the selection
     * reaches the presenter.
     */
    override fun showTariffs(currentPosition: Int, tariffs: List<TariffEstimate>) {
        requireView().findViewById<TariffRecycler>(R.id.fragmentOneScreenOrderCreationTariffsRecyclerView).apply {
            setOrderCreationRecyclerTariffCallback(tariffListener)
            setRecyclerCallback(tariffRecyclerListener)
        }

        requireView().findViewById<TariffDescriptionView>(R.id.fragmentOneScreenOrderCreationTariffDescriptionView).apply {
            setSelectedHandler(TariffSelectedHandler(this@OneScreenOrderCreationFragment))
            setPositionHandler(TariffPositionHandler(this@OneScreenOrderCreationFragment))
        }

        // setSelectedPosition comes before setTariffs so the list is bound with the right
        // selection, and selectPosition repeats it once the data is in.
        requireView().findViewById<TariffRecycler>(R.id.fragmentOneScreenOrderCreationTariffsRecyclerView).apply {
            setSelectedPosition(currentPosition)
            setTariffs(tariffs)
            setTariffPresenterInRecycler(tariffPresenter)

            selectPosition(currentPosition)
            // The tariff list can change the panel's height, so the map padding is recomputed
            // after the next layout.
            updateMapPadding(false)

            // A layout request is posted 50 ms later, so it runs after the calls above have
            // returned.
            postDelayed({
                requestLayout()
            }, 50L)
        }
    }

    /**
     * Adds one infinitely repeating slide for the given arrow to arrowAnimatorSet. The caller must
     * start the set.
     */
    private fun animateArrow(arrow: ImageView, startDelay: Long) {
        val start = arrow.translationX
        // The target lies one screen width plus the arrow's own width past its start. For example,
        // with a 1080 px screen, start 0 and a 48 px arrow, end is 1128, so the arrow fully leaves
        // the right edge.
        val end = resources.displayMetrics.widthPixels + start + arrow.width

        // Put the arrow back to its initial position when the set finishes
        arrowAnimatorSet.setEndAction { arrow.translationX = start }

        // Each pass lasts 2100 ms and restarts from the start value, so the arrows move only
        // rightward.
        val anim = ObjectAnimator.ofFloat(arrow, View.TRANSLATION_X, end).apply {
            arrow.show()

            duration = 2100L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }

        // Keep the arrows staggered by hiding each one for its own delay on every pass
        anim.onAnimationRepeated {
            // The arrow is made invisible without freeing its space, so the toolbar layout does
            // not jump while the arrow waits out its delay.
            arrow.hide(gone = false)
            arrow.postDelayed({ arrow.show() }, startDelay)
        }

        // play adds the animator without ordering it against the others, so all arrows start
        // together and only their hide delays stagger them.
        arrowAnimatorSet.play(anim)
    }

    /**
     * The distance string is put into the f_r_info_km format resource, and then the route block is
     * shown.
     */
    override fun showRouteInformation(distance: String) {
        val info = String.format(getString(R.string.f_r_info_km), distance)

        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationRouteInformationTextView).text = info
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationRouteInformationLinearLayout).show()
    }

    override fun hideRouteInformation() {
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationRouteInformationLinearLayout).hide(gone = true)
    }

    /**
     * Every branch sets the same name text view and icon view. Only the source of the text differs
     * by payment type.
     */
    override fun setPaymentMethod(typePaymentMethod: PaymentType.PaymentMethodType) {
        when (typePaymentMethod) {
            is PaymentType.CardPayment -> {
                val cardNumber = typePaymentMethod.displayText
                requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationPaymentMethodNameTextView).text = cardNumber
                requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationPaymentMethodImageView).setImageResource(typePaymentMethod.cardIconRes)
            }
            is PaymentType.LocalPayment -> {
                requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationPaymentMethodNameTextView).text = typePaymentMethod.title
                requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationPaymentMethodImageView).setImageResource(typePaymentMethod.iconRes)
            }
            is PaymentType.CounteragentPayment -> {
                // A counteragent is shown as its localized title, a space, and then its name.
                val paymentName =
                    resources.getText(typePaymentMethod.titleRes).toString() + " " + typePaymentMethod.name
                requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationPaymentMethodNameTextView).text = paymentName
                requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationPaymentMethodImageView).setImageResource(typePaymentMethod.iconRes)
            }

            is PaymentType.PersonalAccountPayment -> {
                requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationPaymentMethodNameTextView).text = typePaymentMethod.accountText
                requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationPaymentMethodImageView).setImageResource(typePaymentMethod.iconRes)
            }
        }
    }

    override fun showAddDestinationButton() {
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationAddDestinationAddressImageView).show()
    }

    override fun hideAddDestinationButton() {
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationAddDestinationAddressImageView).hide(gone = true)
    }

    override fun hideDestinationAddress() {
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationCityDestinationAddressTextView).hide(gone = true)
    }

    /**
     * The color falls back to Color.WHITE when the fragment is detached and has no context. The
     * text itself still needs the view.
     */
    override fun setDestinationName(destinationResId: Int) {
        val textColor = context?.let { ContextCompat.getColor(it, R.color.text_white) } ?: Color.WHITE
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressDestinationNameTextView).text =
            getString(destinationResId)
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressDestinationNameTextView)
            .setTextColor(textColor)
    }

    override fun setCommentCheckMarkVisible(isVisible: Boolean) {
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationOptionsCommentCheckMarkImageView).apply {
            if (isVisible) {
                this.show()
            } else {
                this.hide(gone = true)
            }
        }
    }

    /**
     * Does nothing when there is no context, so the color is left unchanged.
     */
    override fun setDestinationNameColor(colorResId: Int) {
        context?.let {
            requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressDestinationNameTextView)
                .setTextColor(
                    ContextCompat.getColor(
                        it,
                        colorResId
                    )
                )
        }
    }

    /**
     * The text is set only after a layout pass, because line counts need a measured Layout; its '#'
     * are then drawn as arrows. The listener removes itself on its first call, so it runs once per
     * call of this method.
     */
    @SuppressLint("CheckResult")
    override fun showDestinationName(position: Int, text: String) {
        // Each call adds its own listener, and each one removes itself after its first layout
        // callback.
        view?.findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressDestinationNameTextView)?.viewTreeObserver?.let { viewTreeObserver ->
            viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The view is looked up again inside the callback, so it requires that the
                        // view still exists when layout happens.
                        val textView =
                            requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressDestinationNameTextView)
                        textView.text = text
                        // lineCount is read right after the text is set, so it reflects the width
                        // the view already has.
                        val lineCount = textView.layout.lineCount

                        // If the text wraps, it is cut to the first line minus two characters and
                        // "..." is appended. For example, if the first line ends at offset 20,
                        // substring(0, 18) plus "..." gives 21 characters.
                        if (lineCount > 1) {
                            val ellipsizedText =
                                text.substring(
                                    0,
                                    textView.layout.getLineEnd(0) - 2
                                ) + "..."

                            // Only the trailing "..." is underlined: characters 18 to 21 in the
                            // example above.
                            val span = SpannableString(ellipsizedText)
                            span.setSpan(
                                UnderlineSpan(),
                                ellipsizedText.length - "...".length,
                                ellipsizedText.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            DestinationSpanLayoutListener(this@OneScreenOrderCreationFragment, span, position).onGlobalLayout()
                            textView.show()
                            // The listener is removed and the method returns early, so the
                            // single-line branch below never runs for this text.
                            requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressDestinationNameTextView).viewTreeObserver.removeOnGlobalLayoutListener(this)
                            updateMapPadding(false)
                            return
                        } else {
                            // Text that fits on one line goes to the span listener unchanged.
                            DestinationSpanLayoutListener(this@OneScreenOrderCreationFragment, text, position).onGlobalLayout()
                            textView.show()
                            updateMapPadding(false)
                            requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressDestinationNameTextView).viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    }
                }
            )
        }
    }

    override fun setPinState(pinState: PinState) {
        requireView().findViewById<MapPinView>(R.id.stateablePin).overrideState(pinState)
    }

    override fun showPin() {
        requireView().findViewById<MapPinView>(R.id.stateablePin).show()
    }

    /**
     * Places the pin so its bottom-center sits on the given screen offset.
     */
    override fun updatePinPosition(offsetX: Int, offsetY: Int) {
        // A negative vertical offset is ignored, and the pin keeps its last position.
        if (offsetY < 0) return
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        val stateablePin = requireView().findViewById<MapPinView>(R.id.stateablePin)

        // Centers the pin horizontally. For example, offsetX 540 with a 60 px wide pin gives a
        // left margin of 510.
        layoutParams.leftMargin = offsetX - stateablePin.width / 2
        stateablePin.layoutParams = layoutParams

        // Subtracting the height puts the pin's tip on the point. For example, offsetY 800 with a
        // 100 px tall pin gives a translationY of 700.
        val stateablePinYOffset = offsetY - stateablePin.height.toFloat()

        // A translationY of 0 marks the first placement. The pin jumps there without animation,
        // and the enclosing frame is revealed.
        if (stateablePin.translationY == 0f && stateablePinYOffset != stateablePin.translationY) {
            stateablePin.translationY = stateablePinYOffset
            requireView().findViewById<FrameLayout>(R.id.fragmentOneScreenOrderCreationFrameLayout).reveal()
        } else if (stateablePinYOffset != stateablePin.translationY) {
            stateablePin.animate().apply {
                translationY(stateablePinYOffset)
            }
        }
    }

    override fun hidePin() {
        requireView().findViewById<MapPinView>(R.id.stateablePin).hide(gone = true)
    }

    /**
     * Fills the departure block: a name line, an optional city or description line, and a details
     * line built from entrance, flat and comment.
     */
    override fun showClientAddress(clientAddress: Address, isMoveToDestination: Boolean) {
        var clientAddressName = clientAddress.place.nameAndCity.first
        // An empty name is replaced by the point_to_maps string, so the line is never blank.
        if (clientAddressName.isEmpty()) clientAddressName = (getString(R.string.point_to_maps))

        val cityDepartureAddress = clientAddress.place.nameAndCity.second

        val cityDepartureAddressTextView = requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationCityDepartureAddressTextView)

        // When moving to the destination, the second line is the city. Otherwise it is the place
        // description, or null when the location has no address.
        val hint = if (isMoveToDestination) {
            cityDepartureAddress
        } else {
            clientAddress.location.address?.let { clientAddress.place.description }
        }
        cityDepartureAddressTextView.text = hint

        // The city line is shown only when it is non-empty and differs from the name. The name
        // then gets 2 lines when an address exists, or 1 line when it does not.
        if (cityDepartureAddress.isNotEmpty() && cityDepartureAddress != clientAddressName) {
            cityDepartureAddressTextView.show()
            requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressNameTextView).isSingleLine = false
            requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressNameTextView).ellipsize = TextUtils.TruncateAt.END

            // The same nullable address decides both the hint above and this line limit.
            if (clientAddress.location.address != null) {
                requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressNameTextView).maxLines = 2
            } else {
                requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressNameTextView).maxLines = 1
            }
        } else {
            requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressNameTextView).isSingleLine = false
            requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressNameTextView).ellipsize = TextUtils.TruncateAt.END
            requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressNameTextView).maxLines = 2
            cityDepartureAddressTextView.hide(gone = true)
        }

        // This overrides the branches above: a null or empty hint always hides the second line.
        if (cityDepartureAddressTextView.text.isNullOrEmpty()) {
            cityDepartureAddressTextView.hide(gone = true)
        }

        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressNameTextView).text = clientAddressName

        val addressDetailsTextView = requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressCommentTextView)
        val details = clientAddress.details

        val clientDetailsBuilder = StringBuilder()

        // Entrance and flat are formatted only when they are not blank, so a value of spaces adds
        // nothing.
        val frontDoorText =
            details.entrance?.takeIf { it.isNotBlank() }?.let {
                getString(
                    R.string.order_creation_front_door_acronym,
                    details.entrance
                )
            } ?: ""

        val flatText =
            details.flat?.takeIf { it.isNotBlank() }?.let { getString(R.string.order_creation_flat_acronym, details.flat) } ?: ""

        val commentText =
            details.comment ?: ""

        // The non-empty pieces are joined in the order entrance, flat, comment, each of the first
        // two followed by a space. With only a comment, the result is just the comment.
        val clientDetailsText = with(clientDetailsBuilder) {

            if (frontDoorText.isNotEmpty()) {
                append("$frontDoorText ")
            }

            if (flatText.isNotEmpty()) {
                append("$flatText ")
            }

            if (commentText.isNotEmpty()) {
                append(commentText)
            }

            toString()
        }

        addressDetailsTextView.text = clientDetailsText

        // The details line collapses when the built text is empty or only whitespace.
        if (!clientDetailsText.isBlank()) {
            addressDetailsTextView.show()
        } else {
            addressDetailsTextView.hide(gone = true)
        }

        // The name's line count can change the panel height, so the map padding is rechecked.
        updateMapPadding(false)
    }

    /**
     * Blocks taps on the order controls. The order button fades to half opacity, and the tariffs
     * overlay is raised and shown over the tariff list. enableControls undoes each step.
     */
    override fun disableControls() {
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationEntranceAddressConstaintLayout).isClickable = false
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationDestinationAddressImageView).isClickable = false
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationAddDestinationAddressImageView).isClickable = false
        requireView().findViewById<LinearLayout>(R.id.fragmentOneScreenOrderCreationButtonLinearLayout).isClickable = false
        requireView().findViewById<ConstraintLayout>(R.id.optionsLinearLayout).isClickable = false
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationEntranceTextView).isClickable = false
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationPaymentMethodLinearLayout).isClickable = false
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationTimeOrderImageView).isClickable = false
        // The alpha change only shows the disabled state. The button's clickable flag above is
        // what blocks taps.
        requireView().findViewById<LinearLayout>(R.id.fragmentOneScreenOrderCreationButtonLinearLayout).alpha = 0.5f
        // Raising the overlay before showing it keeps it above the tariff list, so it intercepts
        // touches there.
        requireView().findViewById<View>(R.id.fragmentOneScreenOrderCreationTariffsView).bringToFront()
        requireView().findViewById<View>(R.id.fragmentOneScreenOrderCreationTariffsView).show()
    }

    override fun enableControls() {
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationEntranceAddressConstaintLayout).isClickable = true
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationDestinationAddressImageView).isClickable = true
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationAddDestinationAddressImageView).isClickable = true
        requireView().findViewById<LinearLayout>(R.id.fragmentOneScreenOrderCreationButtonLinearLayout).isClickable = true
        requireView().findViewById<ConstraintLayout>(R.id.optionsLinearLayout).isClickable = true
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationEntranceTextView).isClickable = true
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationPaymentMethodLinearLayout).isClickable = true
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationTimeOrderImageView).isClickable = true
        requireView().findViewById<LinearLayout>(R.id.fragmentOneScreenOrderCreationButtonLinearLayout).alpha = 1f
        requireView().findViewById<View>(R.id.fragmentOneScreenOrderCreationTariffsView).hide(gone = true)
    }

    /**
     * The button stays tappable but dims to 0.7, and taps go to onDisabledLocateMeButtonClicked so
     * the presenter can react.
     */
    override fun disableLocateMeButton() {
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationLocateMeConstraintLayout).alpha = 0.7f
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationLocateMeConstraintLayout).onClick {
            presenter.onDisabledLocateMeButtonClicked()
        }
    }

    override fun enableLocateMeButton() {
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationLocateMeConstraintLayout).alpha = 1f
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationLocateMeConstraintLayout).onClick {
            presenter.onLocateMeButtonClicked()
        }
    }

    /**
     * Builds a 4 dp grey polyline from the route points and hands it, with the address positions,
     * to the presenter to draw.
     */
    override fun showRoute(
        route: List<GeoPoint>,
        addressPositionList: List<GeoPoint>
    ) {
        // Falls back to black when detached. resources is read on the next line, so the fragment
        // must still be attached there.
        val colorGrey = context?.let { ContextCompat.getColor(it, R.color.colorGrey) } ?: Color.BLACK
        val strokeWidth = resources.dpToPx(4.0f)
        val routePolyline = RoutePolyline(color = colorGrey, width = strokeWidth, points = route)

        presenterInstance.showRoutePolyline(routePolyline, addressPositionList)
    }

    override fun updateView() {}

    override fun showToast(messageId: Int) {
        context?.let { Toast.makeText(context, getString(messageId), Toast.LENGTH_LONG).show() }
    }

    /**
     * Registers a one-shot layout listener that measures the main panel plus the details panel and
     * reports the total to the presenter as map padding. isIdle is passed through unchanged.
     */
    private fun updateMapPadding(isIdle: Boolean) {
        view?.findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationMainViewConstraintLayout)?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    view?.findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationMainViewConstraintLayout)?.let {
                        // Removing the listener first makes it run once, even though it itself
                        // changes nothing in the layout.
                        it.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // A missing details panel counts as 0 px.
                        val totalHeight = it.height + (view?.findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationDetailsConstraintLayout)?.height ?: 0)

                        // Reports only when the height changed. For example, if pxToDp turns the
                        // total into 300, the presenter gets 308 dp, and the pin is then
                        // repositioned against the new padding.
                        if (bottomHeight != totalHeight)  {
                            bottomHeight = totalHeight
                            presenter.updateMapPadding(resources.pxToDp(totalHeight) + 8f, isIdle)
                            presenter.updatePinPosition()
                        }
                    }
                }
            }
        )
    }

    /**
     * The lambda passed here calls onToOrderButtonClicked, the same presenter entry as the order
     * button.
     */
    override fun showBonusPayment() = openBonusPayment { presenter.onToOrderButtonClicked() }

    /**
     * Any earlier debt dialog is dismissed before a new one is built.
     */
    override fun showDebtDialog() {
        context?.let {
            debtDialog?.dismiss()

            // Positive and negative clicks route to separate presenter methods. The handle is kept
            // for later dismissal.
            debtDialog = DialogBuilder(it)
                .apply { setTitle(getString(R.string.dialog_alert_in_debt_title)) }
                .apply { setMessage(getString(R.string.dialog_alert_in_debt_info)) }
                .apply { setNegativeButton(getString(R.string.dialog_close)) }
                .apply { setPositiveButton(getString(R.string.dialog_pay_for_debt)) }
                .apply { setOnNegativeClick { presenter.onDebtDialogCancelPressed() } }
                .apply { setOnPositiveClick { presenter.onDebtDialogPositiveButtonPressed() } }
                .build()
                .also { it.show() }
        }
    }

    /**
     * The OK button here calls onDebtDialogCancelPressed, the same handler as the debt dialog's
     * close button.
     */
    override fun showNotEnoughMoneyDialog() {
        context?.let {
            notEnoughMoneyDialog?.dismiss()

            notEnoughMoneyDialog = DialogBuilder(it)
                .apply { setMessage(getString(R.string.not_enough_money)) }
                .apply { setPositiveButton(getString(R.string.ok)) }
                .apply { setOnPositiveClick { presenter.onDebtDialogCancelPressed() } }
                .build()
                .also { it.show() }
        }
    }

    /**
     * Confirming the price change reloads the tariff list through resetTariffs.
     */
    override fun showPriceChangeDialog() {
        context?.let {
            priceChangeDialog?.dismiss()

            priceChangeDialog = DialogBuilder(it)
                .apply { setMessage(getString(R.string.price_change)) }
                .apply { setPositiveButton(getString(R.string.ok)) }
                .apply { setOnPositiveClick { resetTariffs() } }
                .build()
                .also { it.show() }
        }
    }
    /**
     * The panel height in px last reported to the presenter. It starts at DEFAULT_INT, so the
     * first non-zero measurement is always sent.
     */
    private var bottomHeight = DEFAULT_INT

    override fun setToBookButtonText() {
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationButtonToOrderTextView).setText(R.string.to_book)
    }

    override fun setSendButtonText() {
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationButtonToOrderTextView).setText(R.string.fr_send_button_text)
    }

    /**
     * Added through childFragmentManager with no tag, so the dialog belongs to this fragment.
     */
    override fun showOrderHintDialog() {
        InfoDialogFragment().show(childFragmentManager, null)
    }

    /**
     * A scheduled time swaps the clock icon for the timer block. The day label compares formatted
     * day strings of now, now plus one day and now plus two days.
     * Any other day is shown as its date.
     */
    override fun showOrderTime(timestamp: String) {
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationTimerConstraintLayout).reveal()
        // The clock icon is removed from layout while the timer block shows the chosen time.
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationTimeOrderImageView).gone()

        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationTimerTimeTextView).text = timestamp.formatTime()

        val nowTime = System.currentTimeMillis()

        val timerDayTextView = requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationTimerDayTextView)
        val orderDay = timestamp.formatDate()

        // Each candidate day is built from the current millis, pushed forward by whole days. For
        // example, at Monday 10:00, an order on Tuesday matches the second branch and shows
        // time_picker_tomorrow.
        val resultDate = when {
            (nowTime.toString().formatDate() == orderDay) -> getString(R.string.today)
            (nowTime.plus(DateUtils.DAY_IN_MILLIS).toString().formatDate() == orderDay) -> getString(R.string.time_picker_tomorrow)
            (nowTime.plus(DateUtils.DAY_IN_MILLIS * 2).toString().formatDate() == orderDay) -> getString(R.string.after_tomorrow)
            else -> timestamp.formatDate()
        }

        timerDayTextView.text = resultDate

        // The timer block changes the panel height, so the map padding is rechecked.
        updateMapPadding(false)
    }

    override fun showLocationPermissionRequest() {
        (activity as MainActivity).requestLocationPermissions(true)
    }

    /**
     * Does nothing without a view. The text and the visibility use separate lookups.
     */
    override fun showOverMessage(message: String) {
        view?.findViewById<TextView>(R.id.fragmentOneScreenOrderCreationOverMessageInfoTextView)?.let {
            it.text = message
        }
        view?.findViewById<TextView>(R.id.fragmentOneScreenOrderCreationOverMessageInfoTextView)?.show()
    }

    override fun hideOverMessage() {
        requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationOverMessageInfoTextView).hide(gone = true)
    }

    /**
     * Passes every stored marker to showMarker again, without changing the map of markers.
     */
    override fun refreshDriverMarkers() {
        driverMarkers.values.forEach { showMarker(it) }
    }

    override fun checkLocationSettings() {
        (activity as MainActivity).checkLocationSettings()
    }

    /**
     * Reverses showOrderTime: the timer block goes and the clock icon returns. The padding update
     * is the only one in this file that passes isIdle as true.
     */
    override fun showOrderTimer() {
        requireView().findViewById<ConstraintLayout>(R.id.fragmentOneScreenOrderCreationTimerConstraintLayout).gone()
        requireView().findViewById<ImageView>(R.id.fragmentOneScreenOrderCreationTimeOrderImageView).reveal()

        updateMapPadding(true)
    }

    /**
     * A null text hides the line below the order button. The button row's weightSum is 10 with the
     * line and 6 without it, which changes how its children share the width.
     */
    override fun setOrderBottomText(text: String?) {
        if (text != null) {
            requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationButtonOrderBottomTextView).text = text
            requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationButtonOrderBottomTextView).show()
            // weightSum is the total that LinearLayout divides among its children's layout
            // weights.
            requireView().findViewById<LinearLayout>(R.id.fragmentOneScreenOrderCreationButtonLinearLayout).weightSum = 10f
        } else {
            requireView().findViewById<TextView>(R.id.fragmentOneScreenOrderCreationButtonOrderBottomTextView).hide(gone = true)
            requireView().findViewById<LinearLayout>(R.id.fragmentOneScreenOrderCreationButtonLinearLayout).weightSum = 6f
        }
    }

    /**
     * Syncs the markers in two passes. The first removes drivers no longer in the list. The second
     * adds new drivers and redraws moved ones. The removal pass iterates over a copy of the keys,
     * so removing from the map while iterating does not throw.
     */
    override fun updateDriverMarkers(driverList: List<DriverLocation>) {
        // Remove old markers
        driverMarkers.keys.toList().forEach { markerId ->
            if (driverList.find { markerId == it.id.toString() } == null) {
                // remove returns the stored marker, which is then taken off the map. The null
                // check skips ids that were already gone.
                driverMarkers.remove(markerId)?.let { removeMarker(it) }
            }
        }

        // Add new and moved markers
        driverList.forEach { driver ->
            val markerId = driver.id.toString()

            // A new driver has no stored location, so the comparison is true and a marker is
            // created. A driver whose location is unchanged keeps its old marker even if its angle
            // changed.
            if (driverMarkers[markerId]?.location != driver.location) {
                driverMarkers[markerId]?.let { removeMarker(it) }
                // The car icon is decoded again for every marker that is redrawn.
                val source = BitmapFactory.decodeResource(resources, R.drawable.car_icon)
                val matrix = Matrix()
                // The bitmap is rotated by the driver's angle in degrees, with filtering on. For
                // example, an angle of 90 turns the icon a quarter turn clockwise.
                matrix.postRotate(driver.angle.toFloat())
                val bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
                val newDriverMarker = CarMarker(bitmap, markerId, driver.location)
                addMarker(newDriverMarker)
                driverMarkers[markerId] = newDriverMarker
            }
        }
    }


    /**
     * Does nothing without a view. Otherwise the recycler refreshes its tariffs.
     */
    override fun resetTariffs() {
        view?.findViewById<TariffRecycler>(R.id.fragmentOneScreenOrderCreationTariffsRecyclerView)?.refresh()
    }

    companion object {
        /**
         * The starting value of bottomHeight, meaning no panel height has been reported yet.
         */
        private const val DEFAULT_INT = 0
    }
}
