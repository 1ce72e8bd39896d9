/*
 * Builds the order-composition map screen as a Moxy view whose every click goes to
 * OrderCreationMapPresenter, while the presenter calls back through the view methods to fill
 * addresses, tariffs, payment, time and dialogs. Three dialog handles are kept as fields so a
 * repeated request replaces the open dialog and onDestroyView can close whichever remain. Methods
 * that change panel content end by calling updateLayoutHeight, which waits for the next layout
 * pass, sums the panel heights and asks the presenter to move the map's bottom padding and central
 * marker. Tariff data reaches two views, the recycler and the description view, both wired to
 * helper handlers that hold a reference to this fragment.
 */
package com.gartebex.ui.main.orderCreation

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import by.bertel.kareta.client.R
import com.gartebex.ui.main.MainActivity
import dialogs.DialogBuilder
import dialogs.DialogHandle
import utils.dpToPx
import utils.formatDate
import utils.formatTime
import utils.gone
import utils.hide
import utils.pxToDp
import utils.reveal
import utils.setClickAction
import utils.show
import infodialog.InfoDialogFragment
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_order_creation.*
import model.Address
import model.GeoPoint
import model.RoutePolyline
import model.TariffEstimate
import moxy.presenter.InjectPresenter
import base.BaseMvpFragment
import payment.PaymentType
import tariff.TariffPresenter
import views.OrderCreationMapView
import bonus.payment.openBonusPayment

/**
 * Map screen for composing a taxi order: departure and destination addresses, tariffs, payment
 * method, scheduled time and balance dialogs. Every user action is forwarded to the presenter,
 * and the presenter drives the view back through the OrderCreationMapView methods.
 */
class OrderCreationMapFragment : BaseMvpFragment<OrderCreationMapView, OrderCreationMapPresenter>(),
    OrderCreationMapView {

    /**
     * Layout inflated by BaseMvpFragment; every synthetic view reference below resolves against
     * it.
     */
    override val layoutId = R.layout.fragment_order_creation

    /**
     * Moxy creates and binds this presenter, so it is available from onCreate onward.
     */
    @InjectPresenter
    override lateinit var presenter: OrderCreationMapPresenter

    /**
     * Field-injected; handed to the tariff recycler in onViewCreated and again each time
     * showTariffs sets new data.
     */
    @Inject
    lateinit var tariffPresenter: TariffPresenter

    /**
     * The dialog handles live until onDestroyView, and each show method dismisses the old handle
     * before storing a new one, so at most one of each kind is open from this fragment.
     */
    private var debtDialog: DialogHandle? = null
    private var priceChangeDialog: DialogHandle? = null
    private var notEnoughMoneyDialog: DialogHandle? = null

    /**
     * Last combined height sent to the presenter; starts at 0, so the first measured layout always
     * triggers a padding update.
     */
    private var layoutHeight: Int = 0

    /**
     * The previous-screen key is forwarded only when arguments exist; a missing key passes null to
     * the presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            presenter.handlePreviousScreenKey(bundle.getString(PREVIOUS_SCREEN_KEY))
        }
    }

    /**
     * Wires each control to its presenter method; the locate-me click set here is later replaced
     * by enableLocateMe and disableLocateMe.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(toolbar) { onBackPressed() }
        this.locateMeImageView.setClickAction { presenter.onLocateMeClick() }
        // The plus icon and the destination row call two different presenter methods,
        // onAddDestinationAddressClick and addDestinationAddressClick.
        this.fragmentOrderCreationAddDestinationAddressImageView
            .setClickAction { presenter.onAddDestinationAddressClick() }
        this.fragmentOrderCreationAddressDestinationLinerLayout
            .setClickAction { presenter.addDestinationAddressClick() }
        this.fragmentOrderCreationButtonLinearLayout.setClickAction { presenter.onFindTaxiClick() }
        this.optionsLinearLayout.setClickAction { presenter.onOptionsClick() }
        // The departure text is read at click time, so the search starts from whatever address is
        // currently displayed.
        this.fragmentOrderCreationDepartureAddressLinerLayout
            .setClickAction { presenter.onSearchClick(fragmentOrderCreationAddressNameTextView.text.toString()) }
        // Raised above its siblings in z-order so it draws on top of the overlapping address row
        // and takes the touch.
        this.fragmentOrderCreationEntranceTextView.bringToFront()
        this.fragmentOrderCreationEntranceTextView.setClickAction { presenter.onDestinationEntrances() }
        this.fragmentOrderCreationPaymentMethodLinearLayout.setClickAction { presenter.onPaymentMethodClick() }
        this.fragmentOrderCreationTimeOrderImageView.setClickAction { presenter.onTimerClick() }
        this.fragmentOrderCreationTimerCloseImageView.bringToFront()
        this.fragmentOrderCreationTimerCloseImageView.setClickAction { presenter.onDeleteTimeClick() }
        this.fragmentOrderCreationTimerLinerLayout.setClickAction { presenter.onTimerClick() }

        // Both recycler callbacks wrap this fragment, so tariff taps inside the list come back
        // here.
        this.fragmentOrderCreationTariffsRecyclerView.apply {
            setTariffPresenterInRecycler(tariffPresenter)
            setOrderCreationRecyclerTariffCallback(OrderCreationCallbackImpl(this@OrderCreationMapFragment))
            setRecyclerCallback(TariffRecyclerCallback(this@OrderCreationMapFragment))
        }

        this.fragmentOrderCreationTariffDescriptionView.apply {
            setSelectedHandler(TariffSelectedHandler(this@OrderCreationMapFragment))
            setPositionHandler(TariffPositionHandler(this@OrderCreationMapFragment))
        }
    }

    /**
     * Tariffs are requested again on every resume, after the presenter's own onResume.
     */
    override fun onResume() {
        super.onResume()
        presenter.onResume()
        presenter.loadTariffs()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    /**
     * Always consumes back; an open tariff description closes to the list first, and only
     * otherwise does the presenter handle navigation.
     */
    override fun onBackPressed(): Boolean {
        return if (fragmentOrderCreationTariffDescriptionView.isVisible) {
            fragmentOrderCreationTariffDescriptionView.returnToTariffs()
            true
        } else {
            presenter.onBackButtonPressed()
            true
        }
    }

    /**
     * Open dialogs are closed along with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        fragmentOrderCreationTariffsRecyclerView.clearRecyclerData()
        debtDialog?.dismiss()
        priceChangeDialog?.dismiss()
        notEnoughMoneyDialog?.dismiss()
    }

    override fun setBookButtonText() {
        fragmentOrderCreationButtonToOrderTextView.setText(R.string.to_book)
    }

    override fun setSendButtonText() {
        fragmentOrderCreationButtonToOrderTextView.setText(R.string.fr_send_button_text)
    }

    /**
     * For a departure the second line shows the city; for a destination it shows the place
     * description, or nothing when there is none. Example: name "Lenina 5", city "Minsk", no
     * description, isDeparture true gives "Minsk" on the city line and a one-line name; if city is
     * empty or equals the name, the city line is hidden and the name may take two lines.
     */
    override fun showDepartureAddress(clientAddress: Address, isDeparture: Boolean) {
        val name: String = clientAddress.place.nameAndCity.first
        val city: String = clientAddress.place.nameAndCity.second
        val cityName: String? = if (isDeparture) {
            city
        } else {
            if (clientAddress.place.description != null) clientAddress.place.descriptionText else null
        }
        this.fragmentOrderCreationCityDepartureAddressTextView.text = cityName
        if (city.isNotEmpty() && city != name) {
            this.fragmentOrderCreationCityDepartureAddressTextView.show()
            this.fragmentOrderCreationAddressNameTextView.isSingleLine = false
            fragmentOrderCreationAddressNameTextView.ellipsize = TextUtils.TruncateAt.END
            if (clientAddress.place.description != null) {
                fragmentOrderCreationAddressNameTextView.maxLines = 2
            } else {
                fragmentOrderCreationAddressNameTextView.maxLines = 1
            }
        } else {
            fragmentOrderCreationAddressNameTextView.isSingleLine = false
            fragmentOrderCreationAddressNameTextView.ellipsize = TextUtils.TruncateAt.END
            fragmentOrderCreationAddressNameTextView.maxLines = 2
            this.fragmentOrderCreationCityDepartureAddressTextView.hide(true)
        }
        // Hides the second line again when its text ended up empty, such as a destination without
        // a description even though its city differs from the name.
        if (this.fragmentOrderCreationCityDepartureAddressTextView.text.isNullOrEmpty()) {
            this.fragmentOrderCreationCityDepartureAddressTextView.hide(true)
        }
        this.fragmentOrderCreationAddressNameTextView.text = name
        // Entrance and flat use formatted acronym strings and are skipped when blank; each present
        // part is followed by a space, then the raw comment. Example: only flat "15" gives the
        // flat text plus a trailing space, which is not blank, so the comment line is shown.
        val details = clientAddress.details
        val entrance = if (!details.entrance.isNullOrBlank()) {
            getString(R.string.order_creation_front_door_acronym, details.entrance)
        } else {
            ""
        }
        val flat = if (!details.flat.isNullOrBlank()) {
            getString(R.string.order_creation_flat_acronym, details.flat)
        } else {
            ""
        }
        val comment = details.comment ?: ""
        val commentText = buildString {
            if (entrance.isNotEmpty()) {
                append("$entrance ")
            }
            if (flat.isNotEmpty()) {
                append("$flat ")
            }
            if (comment.isNotEmpty()) {
                append(comment)
            }
        }
        this.fragmentOrderCreationAddressCommentTextView.text = commentText
        if (commentText.isNotBlank()) {
            this.fragmentOrderCreationAddressCommentTextView.show()
        } else {
            this.fragmentOrderCreationAddressCommentTextView.hide(true)
        }
        // Visibility and line counts above change the panel height, so the map padding is
        // recomputed.
        updateLayoutHeight()
    }

    override fun showRouteInformation(distance: String) {
        // The distance string is inserted into the kilometre format resource unchanged.
        this.fragmentOrderCreationRouteInformationTextView.text =
            String.format(getString(R.string.f_r_info_km), distance)
        this.fragmentOrderCreationRouteInformationLinearLayout.show()
    }

    override fun hideRouteInformation() {
        this.fragmentOrderCreationRouteInformationLinearLayout.hide(true)
    }

    override fun enableLocateMe() {
        // Both states keep a click handler: the dimmed button still reacts, but through
        // onLocateMeDisabledClick.
        locateMeImageView.alpha = 1f
        this.locateMeImageView.setClickAction { presenter.onLocateMeClick() }
    }

    override fun disableLocateMe() {
        locateMeImageView.alpha = 0.7f
        this.locateMeImageView.setClickAction { presenter.onLocateMeDisabledClick() }
    }

    override fun hideCityDestinationAddress() {
        this.fragmentOrderCreationCityDestinationAddressTextView.hide(true)
    }

    override fun showCityDestinationAddress(text: String) {
        this.fragmentOrderCreationCityDestinationAddressTextView.text = text
        this.fragmentOrderCreationCityDestinationAddressTextView.show()
    }

    override fun hideAddDestinationButton() {
        this.fragmentOrderCreationAddDestinationAddressImageView.hide(true)
    }

    override fun showAddDestinationButton() {
        this.fragmentOrderCreationAddDestinationAddressImageView.show()
    }

    /**
     * Passes onFindTaxiClick as the callback given to the bonus payment screen.
     */
    override fun showBonusPayment() = openBonusPayment { presenter.onFindTaxiClick() }

    override fun showDebtDialog() {
        // Nothing is shown when the fragment is detached and has no context.
        val context = context ?: return
        // Any earlier instance is dismissed before a new one is built.
        debtDialog?.dismiss()
        val builder = DialogBuilder(context)
        builder.setTitle(getString(R.string.dialog_alert_in_debt_title))
        builder.setMessage(getString(R.string.dialog_alert_in_debt_info))
        builder.setNegativeButton(getString(R.string.dialog_close))
        builder.setPositiveButton(getString(R.string.dialog_pay_for_debt))
        // Closing only tells the presenter to close the balance dialog; the positive button sends
        // the user to payment instead.
        builder.setOnNegativeClick {
            presenter.closeBalanceDialog()
        }
        builder.setOnPositiveClick {
            presenter.goToPaymentFromDialog()
        }
        val dialogHandle = builder.build()
        // Stored before show so onDestroyView can dismiss it even while it is on screen.
        debtDialog = dialogHandle
        dialogHandle.show()
    }

    /**
     * A null text hides the caption and sets the button row weightSum to 6; any non-null text,
     * even an empty one, shows it with a weightSum of 10.
     */
    override fun setOrderBottomText(text: String?) {
        if (text != null) {
            this.fragmentOrderCreationButtonOrderBottomTextView.text = text
            this.fragmentOrderCreationButtonOrderBottomTextView.show()
            this.fragmentOrderCreationButtonLinearLayout.weightSum = 10.0f
        } else {
            this.fragmentOrderCreationButtonOrderBottomTextView.hide(true)
            this.fragmentOrderCreationButtonLinearLayout.weightSum = 6.0f
        }
    }

    /**
     * Single-button variant of the balance dialog; OK closes it through the presenter like the
     * debt dialog's close button.
     */
    override fun showNotEnoughMoneyDialog() {
        val context = context ?: return
        notEnoughMoneyDialog?.dismiss()
        val builder = DialogBuilder(context)
        builder.setMessage(getString(R.string.not_enough_money))
        builder.setPositiveButton(getString(R.string.ok))
        builder.setOnPositiveClick {
            presenter.closeBalanceDialog()
        }
        val dialogHandle = builder.build()
        notEnoughMoneyDialog = dialogHandle
        dialogHandle.show()
    }

    override fun setDestinationAddressHint(textRes: Int) {
        // White is taken from resources when attached and falls back to Color.WHITE otherwise.
        val white = context?.let { ContextCompat.getColor(it, R.color.text_white) } ?: Color.WHITE
        this.fragmentOrderCreationAddressDestinationNameTextView.text = getString(textRes)
        this.fragmentOrderCreationAddressDestinationNameTextView.setTextColor(white)
    }

    /**
     * Each payment type supplies its own text and icon; the counteragent type joins its title
     * resource and name with a space. Types not listed leave the previous text and icon in place.
     */
    override fun showPaymentMethod(typePaymentMethod: PaymentType.PaymentMethodType) {
        when (typePaymentMethod) {
            is PaymentType.CardPayment -> {
                this.fragmentOrderCreationPaymentMethodNameTextView.text = typePaymentMethod.displayText
                this.fragmentOrderCreationPaymentMethodImageView.setImageResource(
                    typePaymentMethod.cardIconRes
                )
            }
            is PaymentType.LocalPayment -> {
                this.fragmentOrderCreationPaymentMethodNameTextView.text = typePaymentMethod.title
                this.fragmentOrderCreationPaymentMethodImageView.setImageResource(typePaymentMethod.iconRes)
            }
            is PaymentType.CounteragentPayment -> {
                val mainText =
                    "${resources.getText(typePaymentMethod.titleRes)} ${typePaymentMethod.name}"
                this.fragmentOrderCreationPaymentMethodNameTextView.text = mainText
                this.fragmentOrderCreationPaymentMethodImageView.setImageResource(typePaymentMethod.iconRes)
            }
            is PaymentType.PersonalAccountPayment -> {
                this.fragmentOrderCreationPaymentMethodNameTextView.text = typePaymentMethod.accountText
                this.fragmentOrderCreationPaymentMethodImageView.setImageResource(typePaymentMethod.iconRes)
            }
            else -> {
                Unit
            }
        }
    }

    /**
     * The scheduled-time panel and the timer icon swap visibility, then the map padding follows
     * the new height.
     */
    override fun hideOrderTime() {
        this.fragmentOrderCreationTimerConstraintLayout.gone()
        this.fragmentOrderCreationTimeOrderImageView.reveal()
        updateLayoutHeight()
    }

    /**
     * The timestamp goes through the same formatDate as the current time in milliseconds turned
     * into a string, so both must be in that form. A date matching now, now plus one day or now
     * plus two days gets the today, tomorrow or after-tomorrow label; any other date shows the
     * formatted date.
     */
    override fun showOrderTime(timestamp: String) {
        this.fragmentOrderCreationTimerConstraintLayout.reveal()
        this.fragmentOrderCreationTimeOrderImageView.gone()
        this.fragmentOrderCreationTimerTimeTextView.text = timestamp.formatTime()
        val currentTime = System.currentTimeMillis()
        val needDate = timestamp.formatDate()
        this.fragmentOrderCreationTimerDayTextView.text = when {
            currentTime.toString().formatDate() == needDate -> getString(R.string.today)
            (currentTime + DateUtils.DAY_IN_MILLIS).toString().formatDate() == needDate ->
                getString(R.string.time_picker_tomorrow)
            (currentTime + (DateUtils.DAY_IN_MILLIS * 2)).toString().formatDate() == needDate ->
                getString(R.string.after_tomorrow)
            else -> timestamp.formatDate()
        }
        updateLayoutHeight()
    }

    override fun resetState() {
    }

    override fun askLocationPermissions() {
        // The host activity must be MainActivity; the unchecked cast throws otherwise.
        val activity = activity as MainActivity
        activity.requestLocationPermissions(true)
    }

    override fun openLocationSettings() {
        val activity = activity as MainActivity
        activity.checkLocationSettings()
    }

    override fun setOptionsCount(text: String) {
        this.fragmentOrderCreationOptionsCountTextView.text = text
    }

    /**
     * Only emptiness matters: the text itself is not shown, and an empty string hides the check
     * mark while any other, even whitespace, shows it.
     */
    override fun setCommentText(text: String) = setCommentChecked(text.isNotEmpty())

    override fun setCommentChecked(checked: Boolean) {
        if (checked) {
            this.fragmentOrderCreationOptionsCommentCheckMarkImageView.show()
        } else {
            this.fragmentOrderCreationOptionsCommentCheckMarkImageView.hide(true)
        }
    }

    override fun showInfoDialog() {
        // Shown in the child fragment manager without a tag.
        InfoDialogFragment().show(childFragmentManager, null)
    }

    override fun showTariffs(position: Int, tariffs: List<TariffEstimate>) {
        fragmentOrderCreationTariffsRecyclerView.run {
            // The selected position is set before the list data, and the tariff presenter is
            // passed again with it.
            setSelectedPosition(position)
            setTariffs(tariffs)
            setTariffPresenterInRecycler(tariffPresenter)
            // The list is laid out again 50 ms after being set, once the posted work has run.
            postDelayed({
                requestLayout()
            }, 50)
        }
    }

    override fun refreshTariffs() {
        // Also the price-change dialog's OK action.
        this.fragmentOrderCreationTariffsRecyclerView?.refresh()
    }

    override fun showTariffDescription(position: Int, tariffs: List<TariffEstimate>) {
        // Returns when the view is gone; the captured view, not the fragment, receives the data
        // after the 30 ms delay.
        val descriptionView = this.fragmentOrderCreationTariffDescriptionView ?: return
        descriptionView.postDelayed({
            descriptionView.enrichWithDataForUpdater(tariffs, position)
        }, 30)
    }

    override fun drawRoute(route: List<GeoPoint>, addressPositionList: List<GeoPoint>) {
        // The route is grey when attached and black otherwise, 4 dp wide; the styled polyline goes
        // back to the presenter together with the address points for it to draw.
        val routeColor = context?.let { ContextCompat.getColor(it, R.color.colorGrey) } ?: Color.BLACK
        val weight = resources.dpToPx(4f)
        presenter.showRoute(RoutePolyline(routeColor, weight, route), addressPositionList)
    }

    /**
     * Text and index are not written here; each call registers a new DestinationSpanLayoutListener
     * on the text view's tree observer, which receives them on a later layout pass.
     */
    override fun setDestinationAddress(index: Int, text: String) {
        this.fragmentOrderCreationAddressDestinationNameTextView?.run {
            viewTreeObserver?.addOnGlobalLayoutListener(
                DestinationSpanLayoutListener(this@OrderCreationMapFragment, text, index)
            )
        }
    }

    /**
     * Does nothing while detached, since the colour resource needs a context.
     */
    override fun setDestinationAddressColor(colorRes: Int) {
        context?.let {
            this.fragmentOrderCreationAddressDestinationNameTextView.setTextColor(
                ContextCompat.getColor(it, colorRes)
            )
        }
    }

    override fun hideDestinationCity() {
        this.fragmentOrderCreationCityDestinationAddressTextView.hide(true)
    }

    /**
     * OK only refreshes the tariff list and does not notify the presenter.
     */
    override fun showPriceChangeDialog() {
        val context = context ?: return
        priceChangeDialog?.dismiss()
        val builder = DialogBuilder(context)
        builder.setMessage(getString(R.string.price_change))
        builder.setPositiveButton(getString(R.string.ok))
        builder.setOnPositiveClick {
            refreshTariffs()
        }
        val dialogHandle = builder.build()
        priceChangeDialog = dialogHandle
        dialogHandle.show()
    }

    // Recomputes the bottom map padding once the panels have been laid out.
    private fun updateLayoutHeight() {
        // Without a laid-out main panel there is nothing to measure.
        val view = fragmentOrderCreationMainViewConstraintLayout ?: return
        view.viewTreeObserver?.run {
            addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val mainView = fragmentOrderCreationMainViewConstraintLayout ?: return
                    // The listener removes itself on its first callback, so each call measures
                    // exactly one layout pass.
                    mainView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // A missing details panel counts as 0 height.
                    val currentLayoutHeight =
                        mainView.height + (fragmentOrderCreationDetailsConstraintLayout?.height ?: 0)
                    // Unchanged heights skip the presenter, so repeated layouts do not keep moving
                    // the map.
                    if (layoutHeight != currentLayoutHeight) {
                        layoutHeight = currentLayoutHeight
                        // Adds an 8 dp margin to the converted height; for example a total that
                        // pxToDp turns into 300 gives 308.
                        val height = resources.pxToDp(currentLayoutHeight) + 8f
                        presenter.updateGoogleMapPaddingBottom(height)
                        presenter.setMapCentralMarker()
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Argument key read in onCreate to tell the presenter which screen opened this one.
         */
        private const val PREVIOUS_SCREEN_KEY = "previousScreenKey"

        /** The destination line changed its height: the map's padding follows. */
        fun updateDestinationLayout(fragment: OrderCreationMapFragment) = fragment.updateLayoutHeight()
    }
}
