package com.gartebex.ui.navigation

import android.os.Bundle
import api.TaxiApiException
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.gartebex.ui.main.aboutApp.AboutAppFragment
import com.gartebex.ui.main.addressDetails.AddressDetailsEditFragment
import com.gartebex.ui.main.agreement.AgreementFragment
import com.gartebex.ui.main.bonuses.registration.BonusesRegistrationFragment
import com.gartebex.ui.main.chat.ChatFragment
import com.gartebex.ui.main.confirmRegistration.ConfirmRegistrationFragment
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.geocodingScreen.GeocodingFragment
import com.gartebex.ui.main.oneScreenOrderCreation.OneScreenOrderCreationFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.main.orderCreation.destinationAddresses.DestinationAddressesFragment
import com.gartebex.ui.main.paymentMethods.selection.PaymentSelectionFragment
import com.gartebex.ui.main.promoCode.PromoCodeFragment
import com.gartebex.ui.main.searchOnMapScreen.SearchOnMapFragment
import com.gartebex.ui.main.timePicker.TimePickerFragment
import di.App
import model.GeoPoint
import model.CarInfoWithOrderId
import com.gartebex.ui.main.rating.RatingFragment
import com.gartebex.ui.main.orderCompletion.OrderCompletionFragment
import model.OrderInfo
import com.gartebex.ui.main.orderProlongation.OrderProlongationFragment
import model.Address
import com.gartebex.ui.main.orderProcessing.destinationAddresses.ProcessingDestinationAddressFragment
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import model.EditCommentData
import model.EditOptionsData
import com.gartebex.ui.main.orderOptions.editOrderComment.EditOrderCommentFragment
import com.gartebex.ui.main.orderOptions.editOrderOptions.EditOrderOptionsFragment
import com.gartebex.ui.main.ordersList.OrdersListFragment
import com.gartebex.ui.main.orderWaitingScreen.OrderWaitingFragment
import com.gartebex.ui.main.login.LoginFragment
import com.gartebex.ui.main.orderOptions.RangeOptionsFragment
import com.gartebex.ui.main.profileScreen.ProfileFragment
import com.gartebex.ui.main.profileScreen.editProfileName.EditProfileNameFragment
import com.gartebex.ui.main.profileScreen.editProfileEmail.EditProfileEmailFragment
import com.gartebex.ui.main.history.HistoryFragment
import com.gartebex.ui.main.failScreen.FailScreenFragment
import com.gartebex.ui.main.history.historyDetails.HistoryDetailsFragment
import com.gartebex.ui.main.myAddresses.MyAddressFragment
import com.gartebex.ui.main.myAddresses.details.MyAddressDetailsFragment
import model.Bonuses
import model.MyAddress
import model.OrderDraft
import model.ShortOrderInfo
import ru.terrakok.cicerone.Router
import java.io.IOException
import com.gartebex.ui.main.paymentMethods.additionCard.AdditionCardFragment
import com.gartebex.ui.main.paymentMethods.replenishment.ReplenishmentFragment
import com.gartebex.ui.main.paymentMethods.replenishment.selection.ReplenishmentSelectionFragment
import kotlinx.android.parcel.Parcelize
import ru.terrakok.cicerone.Screen
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Builds the router's screens and sends failed server calls to the fail screen.
 */
object Screens {
    /** The screen the app opens with: the order over the map, on one screen when the order settings say so. */
    fun defaultScreen(): Screen = if (App.orderSettings.isOneScreenOrder()) OneScreenOrderCreation() else DepartureMapScreen()

    /** A screen known only by its key, to go back to it. */
    fun byKey(key: String): Screen = object : Screen() {
        // No fragment can be made from it. It serves only where keys are compared, as in the
        // router's backTo.
        override val screenKey = key
    }

    /** A screen known by its key and made without arguments, or null. */
    fun createFrom(key: String): Screen? = listOf(AgreementScreen(), DepartureMapScreen(), OneScreenOrderCreation(), ProfileScreen(),
        MyOrdersScreen(), HistoryScreen(), MyAddressScreen(), PaymentSelectionScreen(), PromoCodeScreen(), AboutAppScreen(),
        EditProfileNameScreen(), EditProfileEmailScreen(), BonusesRegistrationScreen(), BonusesTypeBasicScreen(), BonusesTypeVipScreen(),
        BonusHistoryScreen())
        .firstOrNull { it.screenKey == key }

    /** A failed server call: once the screen change under way is done, the fail screen takes the screen's place. */
    fun fail(router: Router, data: FailScreenData) = Handler(Looper.getMainLooper()).post { router.replaceScreen(FailScreen(data)) }

    /** A server call of the screen with the key: when it fails, the fail screen takes the screen's place and null is returned. */
    fun <T> orFail(router: Router, key: String, call: () -> T): T? = try {
        // Only IOException and TaxiApiException are caught; any other exception reaches the
        // caller. A call that itself returns null looks like a failure to callers that stop on
        // null.
        call()
    } catch (e: IOException) {
        // The fail screen is posted, not shown at once, and null stops the caller's work.
        null.also { fail(router, FailScreenData(key, isConnectionError = true)) }
    } catch (e: TaxiApiException) {
        // A server refusal is marked as not a connection error.
        null.also { fail(router, FailScreenData(key, isConnectionError = false)) }
    }

    /** The bonus program's screen of the user's type; the registration before joining it. */
    fun bonuses(type: Bonuses.Type?): Screen = when (type) {
        Bonuses.Type.BASIC -> BonusesTypeBasicScreen()
        Bonuses.Type.VIP -> BonusesTypeVipScreen()
        // No type means the user has not joined, so the registration comes first.
        null -> BonusesRegistrationScreen()
    }

    /** A new order over the default screen from these stops; with a departure it goes on to the order's form. */
    fun newOrder(router: Router, draft: OrderDraft, departure: Address?, destinations: List<Address>) {
        // Cleared first, so nothing of an earlier order stays in the draft.
        draft.clear()
        draft.departure = departure
        // Appended after the clear, so the destinations are exactly these, in this order.
        draft.destinations += destinations
        // newRootScreen drops the whole back stack.
        router.newRootScreen(defaultScreen())
        // On the one-screen order the form is the default screen itself. Otherwise the form goes
        // on top of DepartureMapScreen, the default here, with its key to return to.
        if (departure != null && !App.orderSettings.isOneScreenOrder()) router.navigateTo(OrderCreationScreen(DepartureMapScreen().screenKey))
    }
}

/**
 * Each call makes a new Bundle. Its keys must match the ones the fragment reads.
 */
private fun Fragment.withArguments(arguments: Bundle.() -> Unit) = apply { setArguments(Bundle().apply(arguments)) }

/**
 * A null key means there is no screen to return to.
 */
class AgreementScreen(private val backToScreenKey: String? = null) : SupportAppScreen() {
    override val screenKey = "agreementFragment"
    /**
     * The key is put even when null, so the fragment reads a null string.
     */
    override fun getFragment() = AgreementFragment().withArguments { putString("isBackToScreenKey", backToScreenKey) }
}

/**
 * It has no key of its own, so the router's Screen names it by its class.
 */
class LoginScreen(private val backToScreenKey: String?) : SupportAppScreen() {
    /**
     * ProfilePresenter passes ProfileScreen's key here, so that it is returned to after sign-in.
     */
    override fun getFragment() = LoginFragment().withArguments { putString("isBackToScreenKey", backToScreenKey) }
}

/** The phone a code was sent to, where to return once it is confirmed, and the seconds before another code. */
@Parcelize
data class ConfirmRegistrationScreenData(
    val phone: String,
    val backToScreenKey: String?,
    val blockedTime: Int
) : Parcelable

class ConfirmRegistrationScreen(private val data: ConfirmRegistrationScreenData) : SupportAppScreen() {
    override val screenKey = "confirmRegistrationFragment"
    /**
     * The whole data goes as one Parcelable under "confirmationInfo".
     */
    override fun getFragment() = ConfirmRegistrationFragment().withArguments { putParcelable("confirmationInfo", data) }
}

class ProfileScreen : SupportAppScreen() {
    override fun getFragment() = ProfileFragment()
}

class BonusesRegistrationScreen : SupportAppScreen() {
    override fun getFragment() = BonusesRegistrationFragment()
}

class AboutAppScreen : SupportAppScreen() {
    override fun getFragment() = AboutAppFragment()
}

class DepartureMapScreen : SupportAppScreen() {
    /**
     * newOrder passes this key to OrderCreationScreen as the screen to return to.
     */
    override val screenKey = "departureMapFragment"
    override fun getFragment() = DepartureMapFragment()
}

class OrderCreationScreen(private val previousScreenKey: String?) : SupportAppScreen() {
    override val screenKey = "orderCreationFragment"
    override fun getFragment() = OrderCreationMapFragment().withArguments { putString("previousScreenKey", previousScreenKey) }
}

/** The whole order on one screen over the map, when the order settings say so. */
class OneScreenOrderCreation : SupportAppScreen() {
    override val screenKey = "oneScreenOrderCreationFragment"
    override fun getFragment() = OneScreenOrderCreationFragment()
}

/**
 * What the address search is for, by the key of the screen that asked: "addressDepartureFragment" sets the
 * new order's departure, "addressDestinationFragment" and "destinationAddressesFragment" its destination at
 * destinationIndex (null adds one). The text is what the search starts from.
 */
@Parcelize
data class GeocodingScreenData(
    val previousScreenKey: String,
    val addressText: String? = null,
    val destinationIndex: Int? = null
) : Parcelable

class GeocodingScreen(private val data: GeocodingScreenData) : SupportAppScreen() {
    override val screenKey = "geocodingFragment"
    /**
     * The fragment builds its own arguments from the data.
     */
    override fun getFragment() = GeocodingFragment.Factory.newInstance(data)
}

/** Picking a point on the map for what the same key of GeocodingScreenData names; it starts at point. */
@Parcelize
data class SearchOnMapScreenData(
    val previousScreenKey: String,
    val point: GeoPoint? = null,
    val destinationIndex: Int? = null
) : Parcelable

class SearchOnMapScreen(private val data: SearchOnMapScreenData) : SupportAppScreen() {
    override val screenKey = "searchOnMapScreen"
    /**
     * The same string serves as the screen key and as the arguments key.
     */
    override fun getFragment() = SearchOnMapFragment().withArguments { putParcelable("searchOnMapScreen", data) }
}

class DestinationAddressesScreen : SupportAppScreen() {
    /**
     * This key is one of those GeocodingScreenData names for destinations.
     */
    override val screenKey = "destinationAddressesFragment"
    override fun getFragment() = DestinationAddressesFragment()
}

class TimePickerScreen : SupportAppScreen() {
    override fun getFragment() = TimePickerFragment()
}

class RangeOptionsScreen : SupportAppScreen() {
    override fun getFragment() = RangeOptionsFragment()
}

/** The details of an address for the driver: of the new order's departure (null), or of an order's departure. */
class AddressDetailsEditScreen(private val orderId: Long?) : SupportAppScreen() {
    /**
     * "orderId" is left out for null, so the fragment can tell the new order from an existing one.
     */
    override fun getFragment() = AddressDetailsEditFragment().withArguments { orderId?.let { putLong("orderId", it) } }
}

/** The ways to pay: for the new order (null), or for an order. */
class PaymentSelectionScreen(private val orderId: Long? = null) : SupportAppScreen() {
    /**
     * "orderId" is left out for null, as in AddressDetailsEditScreen.
     */
    override fun getFragment() = PaymentSelectionFragment().withArguments { orderId?.let { putLong("orderId", it) } }
}

class PromoCodeScreen : SupportAppScreen() {
    override fun getFragment() = PromoCodeFragment()
}

class ChatScreen(private val orderId: Long, private val chatPath: String) : SupportAppScreen() {
    override fun getFragment() = ChatFragment().withArguments {
        // The order id goes under "idOrderInfo", the same key OrderProcessingScreen uses.
        putLong("idOrderInfo", orderId)
        putString("chatPath", chatPath)
    }
}

class MyOrdersScreen : SupportAppScreen() {
    override fun getFragment() = OrdersListFragment()
}

class OrderWaitingScreen(private val carInfo: CarInfoWithOrderId) : SupportAppScreen() {
    override fun getFragment() = OrderWaitingFragment().withArguments { putParcelable("carInfo", carInfo) }
}

class EditOrderCommentScreen(private val data: EditCommentData) : SupportAppScreen() {
    override fun getFragment() = EditOrderCommentFragment().withArguments { putParcelable("dataToChangeComment", data) }
}

class EditOrderOptionsScreen(private val data: EditOptionsData) : SupportAppScreen() {
    override val screenKey = "editOrderOptionsFragment"
    override fun getFragment() = EditOrderOptionsFragment().withArguments { putParcelable("dataToChangeOptions", data) }
}

/**
 * A fixed key, so going back to it works whatever the order.
 */
class OrderProcessingScreen(private val orderId: Long) : SupportAppScreen() {
    override val screenKey = "orderProcessingFragment"
    override fun getFragment() = OrderProcessingFragment().withArguments { putLong("idOrderInfo", orderId) }
}

class ProcessingDestinationAddressScreen(private val orderId: Long, private val addresses: List<Address>) : SupportAppScreen() {
    override val screenKey = "processingAddressDestinationFragment"
    override fun getFragment() = ProcessingDestinationAddressFragment().withArguments {
        putLong("orderId", orderId)
        // The stops go as an array, the form a Bundle holds Parcelables in, in their order.
        putParcelableArray("addresses", addresses.toTypedArray())
    }
}

class OrderProlongationScreen(private val orderInfo: OrderInfo) : SupportAppScreen() {
    override fun getFragment() = OrderProlongationFragment().withArguments { putParcelable("orderProlongationData", orderInfo) }
}

class OrderCompletionScreen(private val orderId: Long) : SupportAppScreen() {
    /**
     * The order id goes under "idRoute".
     */
    override fun getFragment() = OrderCompletionFragment().withArguments { putLong("idRoute", orderId) }
}

/**
 * navigationType decides where RatingPresenter goes once the rating is sent.
 */
class RatingScreen(private val orderId: Long, private val navigationType: String) : SupportAppScreen() {
    override fun getFragment() = RatingFragment().withArguments {
        putLong("orderId", orderId)
        putString("navigationType", navigationType)
    }
}

class EditProfileNameScreen : SupportAppScreen() {
    override fun getFragment() = EditProfileNameFragment()
}

class EditProfileEmailScreen : SupportAppScreen() {
    override fun getFragment() = EditProfileEmailFragment()
}

class HistoryScreen : SupportAppScreen() {
    override fun getFragment() = HistoryFragment()
}

class HistoryDetailsScreen(private val order: ShortOrderInfo) : SupportAppScreen() {
    override val screenKey = "historyItemDetailsFragment"
    override fun getFragment() = HistoryDetailsFragment().withArguments { putParcelable("shortOrderInfo", order) }
}

class MyAddressScreen : SupportAppScreen() {
    override fun getFragment() = MyAddressFragment()
}

class MyAddressDetailsScreen(private val myAddress: MyAddress) : SupportAppScreen() {
    override fun getFragment() = MyAddressDetailsFragment().withArguments { putParcelable("myAddress", myAddress) }
}

class AdditionCardScreen(private val ref: model.CardAdditionRef) : SupportAppScreen() {
    override fun getFragment() = AdditionCardFragment().withArguments { putParcelable("cardAdditionRef", ref) }
}

/** The card in debt, when a card's debt is paid. */
class ReplenishmentSelectionScreen(private val method: payment.PaymentType.CardPayment?) : SupportAppScreen() {
    /**
     * A null method is stored as null under the same key.
     */
    override fun getFragment() = ReplenishmentSelectionFragment().withArguments { putParcelable("replenishmentMethod", method) }
}

class ReplenishmentScreen(private val method: payment.PaymentType.CardPayment) : SupportAppScreen() {
    override fun getFragment() = ReplenishmentFragment().withArguments { putParcelable("replenishmentMethod", method) }
}

class BonusesTypeBasicScreen : SupportAppScreen() {
    override fun getFragment() = com.gartebex.ui.main.bonuses.typeBasic.BonusesTypeBasicFragment()
}

class BonusesTypeVipScreen : SupportAppScreen() {
    override fun getFragment() = com.gartebex.ui.main.bonuses.typeVip.BonusesTypeVipFragment()
}

class BonusInfoScreen : SupportAppScreen() {
    override fun getFragment() = com.gartebex.ui.main.bonuses.typeVip.bonusInfo.BonusInfoFragment()
}

class BonusHistoryScreen : SupportAppScreen() {
    override fun getFragment() = com.gartebex.ui.main.bonuses.typeVip.bonusHistory.BonusHistoryFragment()
}

class QrCodeGenerateScreen(private val referralCode: String) : SupportAppScreen() {
    override fun getFragment() =
        com.gartebex.ui.main.bonuses.qrCodeGenerate.QrCodeGenerateFragment().withArguments { putString("referralCode", referralCode) }
}

/** Where a screen's failed server call was made (its key, with the order id or the parcelable it was opened with), and why. */
@Parcelize
data class FailScreenData(
    val previousScreenKey: String,
    val previousScreenData: Long? = null,
    val previousScreenParcelable: Parcelable? = null,
    val isConnectionError: Boolean
) : Parcelable

class FailScreen(private val data: FailScreenData) : SupportAppScreen() {
    /**
     * It has no key of its own. Screens.fail puts it in the failed screen's place by
     * replaceScreen.
     */
    override fun getFragment() = FailScreenFragment().withArguments { putParcelable("failScreenData", data) }
}

/** The app's start: with "openDefault" its default screen. A notification's kind and order are MainActivity's to open. */
class SplashScreen(kind: String?, orderId: String?, mode: String) : SupportAppScreen() {
    /**
     * The fragment is the default screen's, whatever the arguments. The cast holds because both
     * screens defaultScreen returns are SupportAppScreens.
     */
    override fun getFragment() = (Screens.defaultScreen() as SupportAppScreen).getFragment()
}
