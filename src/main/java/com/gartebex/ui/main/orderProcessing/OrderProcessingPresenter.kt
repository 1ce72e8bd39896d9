/*
 * Polls the server for one order while its screen is attached, and draws the status, car, payment,
 * cost, route and car marker from each answer. The state from the previous poll decides the
 * one-time steps: centering the map on the first answer, opening the waiting screen when the car
 * starts waiting, and resetting navigation when the order finishes. Change actions either open
 * another screen or call the server and refresh. A chat listener lights a badge while the chat is
 * hidden. loadOrder must set the id before the view attaches.
 */
package com.gartebex.ui.main.orderProcessing

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import api.TaxiApi
import api.TaxiApiException
import by.bertel.kareta.client.R
import chatsocket.ChatMessage
import chatsocket.isChatShown
import chatsocket.messageListeners
import com.gartebex.ui.common.map.MapScreenPresenter
import com.gartebex.ui.navigation.AddressDetailsEditScreen
import com.gartebex.ui.navigation.ChatScreen
import com.gartebex.ui.navigation.OrderCompletionScreen
import com.gartebex.ui.navigation.OrderProlongationScreen
import com.gartebex.ui.navigation.EditOrderCommentScreen
import com.gartebex.ui.navigation.EditOrderOptionsScreen
import com.gartebex.ui.navigation.FailScreenData
import com.gartebex.ui.navigation.OrderWaitingScreen
import com.gartebex.ui.navigation.PaymentSelectionScreen
import com.gartebex.ui.navigation.ProcessingDestinationAddressScreen
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import android.graphics.BitmapFactory
import model.CarInfoWithOrderId
import model.CarMarker
import model.EditCommentData
import model.EditOptionsData
import model.OrderInfo
import model.RoutePolyline
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import state.OrderState
import utils.formatAsCarRegNumber
import utils.formatPrice
import utils.splitPrice
import views.OrderProcessingView
import java.io.IOException
import java.math.BigDecimal
import java.util.Locale

/** An order in progress, followed on the server as its driver moves it on. */
@InjectViewState
class OrderProcessingPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : MapScreenPresenter<OrderProcessingView>() {

    /**
     * Stays 0 until loadOrder runs.
     */
    private var orderId = 0L
    /**
     * Holds the last answer from the server. It is null before the first one, which turns several
     * actions below into no-ops.
     */
    private var order: OrderInfo? = null
    private var state: OrderState? = null
    private val currency = App.instance.getString(R.string.currency_sign)
    /**
     * This main-thread handler drives the repeating poll and also defers navigation out of show.
     */
    private val poll = Handler(Looper.getMainLooper())
    /**
     * A single fixed Runnable, so removeCallbacks cancels exactly the pending poll.
     */
    private val refresh = Runnable { refresh() }
    /**
     * Kept in a field, so onDestroy can remove the same lambda instance it added.
     */
    private val onChatMessage: (ChatMessage) -> Unit = { if (!isChatShown) viewState.showChatBadge() }

    fun loadOrder(orderId: Long) {
        this.orderId = orderId
    }

    override fun onFirstViewAttach() {
        viewState.showLoadingAnimation()
        viewState.hideChatBadge()
        messageListeners += onChatMessage
    }

    override fun attachView(view: OrderProcessingView?) {
        super.attachView(view)
        // Every attach, including a return from a change screen, fetches at once instead of
        // waiting for the next poll.
        refresh()
    }

    override fun onDestroy() {
        poll.removeCallbacks(refresh)
        messageListeners -= onChatMessage
    }

    /** Asks the server for the order, and again every few seconds while the screen lives. */
    fun refresh() {
        // Cancels any pending poll first, so calls from attach or after a change don't start a
        // second loop. Each success schedules exactly one next call.
        poll.removeCallbacks(refresh)
        try {
            show(api.order(settings.token.orEmpty(), orderId))
        } catch (e: IOException) {
            // Nothing is rescheduled after a failure, so polling stops until refresh runs again.
            Screens.fail(router, FailScreenData("orderProcessingFragment", orderId, isConnectionError = true))
            return
        } catch (e: TaxiApiException) {
            // Posted to the handler, so the navigation runs after the current call has finished.
            poll.post { router.newRootScreen(Screens.defaultScreen()) }
            return
        }
        // POLL_MILLIS is 5000, so a steady screen asks about every five seconds plus the time the
        // request takes.
        poll.postDelayed(refresh, POLL_MILLIS)
    }

    /**
     * Decoded once, on the first car location, and reused for every marker after that.
     */
    private val carIcon by lazy { BitmapFactory.decodeResource(App.instance.resources, R.drawable.car_icon) }

    private fun show(info: OrderInfo) {
        // The state from the previous poll. It is null only for the first answer this presenter
        // handles.
        val previous = state
        val state = OrderState.fromId(info.stateId).also { state = it }
        order = info
        // The time is shown as 24-hour HH:mm, or as empty when the order has none.
        viewState.showOrderStatus(state, info.time?.let { DateFormat.format("HH:mm", it).toString() } ?: "")
        viewState.applyOrderState(state)
        val car = info.car
        viewState.setItemCarVisible(car != null)
        if (car != null) {
            // Uses the brand when known, else the manufacturer and model. For example, a null
            // brand with M and X gives "M X".
            viewState.showItemBrand(car.brand ?: "${car.manufacturer} ${car.model}")
            viewState.showItemColor(car.color)
            viewState.showRegNumber(car.regNumber.formatAsCarRegNumber())
            viewState.showCallButton()
            viewState.showChatButton()
        } else {
            viewState.hideCallButton()
            viewState.hideChatButton()
        }
        viewState.showCarInfo(if (car == null) "" else "${car.color} ${car.brand ?: car.model}")
        viewState.showPaymentName(info.paymentName)
        viewState.showParamsIcon(if (info.isCashPayment) R.drawable.ic_payment_cash else R.drawable.ic_payment_card)
        // The fixed price wins over the route price, and splitPrice breaks it into two parts that
        // are shown in separate fields.
        val (rub, kop) = splitPrice(info.cost.fixedCost ?: info.cost.cost)
        viewState.showCostRub(rub)
        viewState.showCostKop(kop)
        viewState.setCostCurrency(currency)
        info.bonuses?.takeIf { it.signum() > 0 }?.let { viewState.showBonusesPaid(formatPrice(it)) }
        viewState.showComment(info.comment)
        viewState.showOrderInfo(info)
        if (state == OrderState.CREATE) viewState.showFixPriceSceneRoot() else viewState.hideFixPriceSceneRoot()
        // The actions are only ever hidden here, so a finished or UNKNOWN state keeps them hidden
        // for the rest of the screen.
        if (!canChange(state)) viewState.hideOrderActions()
        val points = info.addressesList.map { it.location.point }
        map.showRoute(RoutePolyline(Color.DKGRAY, 4f, points))
        car?.location?.let { map.addMarker(CarMarker(carIcon, CAR_MARKER, it)) }
        // Centers on the first address only for the first answer, so later polls don't move the
        // camera.
        if (previous == null) points.firstOrNull()?.let { map.moveCamera(it) }
        // Fires only on the change into WAITING, and only with a car, so the waiting screen opens
        // once per wait rather than on every poll.
        if (state == OrderState.WAITING && previous != OrderState.WAITING && car != null) poll.post {
            router.navigateTo(OrderWaitingScreen(CarInfoWithOrderId(info.id, car.color, car.brand ?: car.model, car.regNumber)))
        }
        // Needs a known, unfinished previous state, so an order that is already finished on the
        // first answer stays on this screen. On COMPLETED, the completion screen opens on top of
        // the new root.
        if (state.isFinished && previous != null && !previous.isFinished) poll.post {
            router.newRootScreen(Screens.defaultScreen())
            if (state == OrderState.COMPLETED) router.navigateTo(OrderCompletionScreen(orderId))
        }
    }

    fun zoomIn() = map.zoomBy(1f)

    fun zoomOut() = map.zoomBy(-1f)

    fun callDriverButtonClick() = viewState.showCallTypeDialog(Locale.getDefault())

    fun selectCallTypeDriver() = viewState.showCallDriverDialog()

    /**
     * Does nothing until the first answer has filled order.
     */
    fun selectCallTypeDispatcher() = order?.let { viewState.callPhone(it.dispatcherPhone) }

    fun callDriver() {
        val phone = order?.driverPhone
        if (phone == null) viewState.showCallDriverError() else viewState.callPhone(phone)
    }

    fun openChat() {
        viewState.hideChatBadge()
        // Clears the badge, then opens the chat with the order id and its "/chat/<id>" path.
        router.navigateTo(ChatScreen(orderId, "/chat/$orderId"))
    }

    fun deleteRoute() {
        try {
            api.cancelOrder(settings.token.orEmpty(), orderId)
            router.newRootScreen(Screens.defaultScreen())
        } catch (e: IOException) {
            viewState.showMessage(R.string.error_network)
        } catch (e: TaxiApiException) {
            viewState.showMessage(R.string.order_locked)
            // A refused cancel reloads the order, so the screen shows the state that blocked it.
            refresh()
        }
    }

    fun changeOrder() {
        // Does nothing before the first answer has set the state.
        val state = state ?: return
        if (canChange(state)) viewState.showChangeOrderDialog(state, false)
    }

    fun changePaymentMethod() = openChange(PaymentSelectionScreen(orderId))

    fun changeAddressDetails() = openChange(AddressDetailsEditScreen(orderId))

    fun changeOptions() = openChange(EditOrderOptionsScreen(EditOptionsData(orderId)))

    /**
     * Passes the comment from the last answer, or an empty string if none has come yet.
     */
    fun changeComment() = openChange(EditOrderCommentScreen(EditCommentData(orderId, order?.comment.orEmpty())))

    /** An order on its way with stops goes on further through its prolongation; with none, stops are added in their list. */
    fun changeDestinationAddresses() = openChange(order?.takeIf { state == OrderState.WORK && it.addressesList.size > 1 }?.let { OrderProlongationScreen(it) }
        ?: ProcessingDestinationAddressScreen(orderId, order?.addressesList.orEmpty().drop(1)))

    private fun openChange(screen: ru.terrakok.cicerone.Screen) {
        viewState.dismissDialogs()
        router.navigateTo(screen)
    }

    fun onFixPriceSceneShown() {
        order?.let { viewState.showPriceOptions(it.cost, PRICE_STEP, currency) }
    }

    fun raiseFixedPrice() = fixPrice(PRICE_STEP)

    fun lowerFixedPrice() = fixPrice(PRICE_STEP.negate())

    /** Moves the fixed price by a step; at or below the route's price it is the route's price again. */
    private fun fixPrice(step: BigDecimal) {
        val cost = order?.cost ?: return
        // Example: with a route cost of 10.00 and no fixed price, raising gives 10.50. Lowering
        // from 10.50 gives 10.00, which is not above the cost, so null is sent.
        val price = (cost.fixedCost ?: cost.cost) + step
        try {
            api.setFixedPrice(settings.token.orEmpty(), orderId, price.takeIf { it > cost.cost })
            // refresh also reschedules the poll and redraws the screen from the server's answer.
            refresh()
            // The shown price never drops below the route cost; max turns 9.50 into 10.00.
            viewState.showFixedPrice(price.max(cost.cost), currency)
        } catch (e: IOException) {
            viewState.showMessage(R.string.error_network)
        } catch (e: TaxiApiException) {
            viewState.showMessage(R.string.order_locked)
        }
    }

    companion object {
        const val POLL_MILLIS = 5_000L
        const val CAR_MARKER = "car"
        /**
         * Built from a string, so it is exactly 0.50 with scale 2.
         */
        val PRICE_STEP = BigDecimal("0.50")

        /** Whether anything about the order can still be changed; the change menu offers what the state allows. */
        fun canChange(state: OrderState) = !state.isFinished && state != OrderState.UNKNOWN
    }
}
