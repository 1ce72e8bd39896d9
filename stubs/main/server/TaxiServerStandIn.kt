// Stand-in for the taxi service's server (it dispatches drivers, so it is not rebuilt here): keeps its data in
// memory and answers the app's calls from what it was given. A test drives it through its own calls below.
package server

import api.TaxiApi
import api.TaxiApiException
import api.HISTORY_PAGE_SIZE
import model.Address
import model.DriverLocation
import model.GeoPoint
import model.MyAddress
import model.OrderAnswer
import model.OrderDraft
import model.OrderOption
import model.OrderCost
import model.OrderInfo
import model.OrderInfoFinished
import model.RatingQuestion
import model.Suggestion
import model.CarInfo
import model.CardAdditionRef
import model.ShortOrderInfo
import model.PromoAnswer
import model.Profile
import model.RouteInfo
import model.Tariff
import model.TariffEstimate
import by.bertel.kareta.client.R
import payment.PaymentType
import java.math.BigDecimal
import java.io.IOException
import java.util.UUID
import kotlin.random.Random

class TaxiServerStandIn : TaxiApi {

    private class Account(val phone: String) {
        var name: String? = null
        var email: String? = null
        var photoUri: String? = null
        var activeOrders = 0
        var referralCode: String? = null
        val favorites = mutableListOf<MyAddress>()
        var debt = 0.0
        var balance = 0.0
        val cards = mutableListOf<PaymentType.CardPayment>()
        var defaultPayment = CASH
        var bonuses = model.Bonuses(null, BigDecimal.ZERO, 0, "")
        val bonusHistory = mutableListOf<model.Transaction>()
    }

    /** An order as the server keeps it. */
    class Order(val id: Long, val phone: String, val draft: OrderDraft, var price: Double?) {
        var stateId = STATE_SEARCH
        var car: CarInfo? = null
        var isClientComingOut = false
        var fixedPrice: BigDecimal? = null
        var bonusesPaid: BigDecimal? = null
        var rating: Int? = null
        var feedback = listOf<String>()
        var isDeleted = false
        val created = System.currentTimeMillis()
    }

    private val siteKey = "site-key-" + UUID.randomUUID()
    private val codes = mutableMapOf<String, String>()
    private val wrongAttempts = mutableMapOf<String, Int>()
    private val sessions = mutableMapOf<String, Account>()
    private val accounts = mutableMapOf<String, Account>()
    private val referralCodes = mutableSetOf<String>()

    /** While false every call fails as with no network. */
    var isReachable = true

    val dispatcherCalls = mutableListOf<String?>()

    val orders = mutableListOf<Order>()

    /** The places the address search knows. */
    val places = mutableListOf(
        place("Independence Avenue 1", 53.8945, 27.5474),
        place("Independence Avenue 65", 53.9211, 27.5951),
        place("Railway Station", 53.8907, 27.5500, "Privokzalnaya Square 3"),
        place("Airport", 53.8825, 28.0308, "National Airport Minsk"),
        place("Victory Square", 53.9086, 27.5750),
        place("Nemiga Street 5", 53.9040, 27.5530)
    )

    val tariffs = mutableListOf(
        Tariff(1, "Economy", "Any car, four seats", 3.0, 0.9, 5.0),
        Tariff(2, "Comfort", "A newer car with more room", 4.0, 1.2, 7.0),
        Tariff(3, "Minivan", "Up to seven seats and luggage", 6.0, 1.5, 10.0)
    )

    val drivers = linkedMapOf(
        101L to DriverLocation(101, 1, 45.0, GeoPoint(53.9030, 27.5630)),
        102L to DriverLocation(102, 2, 180.0, GeoPoint(53.9000, 27.5580)),
        103L to DriverLocation(103, 1, 270.0, GeoPoint(53.9100, 27.5700))
    )

    /** The options each tariff offers, by tariff id. */
    val options = mutableMapOf(
        1L to listOf(OrderOption(1, "Child seat", BigDecimal("2.00")), OrderOption(2, "Pet", BigDecimal("1.50"))),
        2L to listOf(OrderOption(1, "Child seat", BigDecimal("2.00")), OrderOption(3, "Quiet ride", BigDecimal("0.00")))
    )

    /** Promo codes and what each answers. */
    val promoCodes = mutableMapOf<String, PromoAnswer>()

    /** The centre of the city the service works in, and how far around it. */
    var serviceCentre = GeoPoint(53.9023, 27.5619)
    var serviceRadiusMetres = 30_000.0

    // region the server's own side, for the start and for tests

    /** The last code sent to the phone, as its owner would read it in the SMS. */
    fun lastCode(phone: String): String? = codes[phone]

    fun addReferralCode(code: String) {
        referralCodes += code
    }

    fun setActiveOrders(phone: String, count: Int) {
        account(phone).activeOrders = count
    }

    fun setName(phone: String, name: String?) {
        account(phone).name = name
    }

    fun referralCodeOf(phone: String): String? = accounts[phone]?.referralCode

    fun addFavorite(phone: String, name: String, address: Address) {
        account(phone).favorites += MyAddress(nextId++, name, address)
    }

    fun setDebt(phone: String, debt: Double) {
        account(phone).debt = debt
    }

    fun setBalance(phone: String, balance: Double) {
        account(phone).balance = balance
    }

    fun addCard(phone: String, number: String, debt: Double = 0.0) {
        account(phone).cards += PaymentType.CardPayment("card-$number", "•••• $number", R.drawable.ic_card, debt)
    }

    /** A car moves, or comes into the service, as its driver would report. */
    fun moveDriver(driver: DriverLocation) {
        drivers[driver.id] = driver
    }

    /** A car leaves: it took an order or went off duty. */
    fun removeDriver(id: Long) {
        drivers.remove(id)
    }

    /** A driver takes the order: the car is assigned and on its way. */
    fun assignCar(orderId: Long, car: CarInfo) {
        orders.first { it.id == orderId }.apply { this.car = car; stateId = STATE_SET }
    }

    /** The car of an order drives on, as its driver's phone reports. */
    fun moveCar(orderId: Long, point: GeoPoint) {
        orders.first { it.id == orderId }.apply { car = car!!.copy(location = point) }
    }

    /** The order moves to the state a driver reports (the ids of state.OrderState). */
    fun setOrderState(orderId: Long, stateId: Int) {
        orders.first { it.id == orderId }.stateId = stateId
    }

    /** The driver is paid part of the order in the client's bonuses. */
    fun payWithBonuses(orderId: Long, bonuses: BigDecimal) {
        orders.first { it.id == orderId }.bonusesPaid = bonuses
    }

    /** The bank binds cards and pays top-ups only once a test says so; until then it refuses. */
    var bankApproves = false

    // endregion

    private val cardPages = mutableMapOf<String, Account>()

    private var nextId = 1L

    private fun place(title: String, latitude: Double, longitude: Double, description: String? = null) =
        Address(Address.Place(title, "Minsk", description), Address.Location(GeoPoint(latitude, longitude), title))

    private fun account(phone: String) = accounts.getOrPut(phone) { Account(phone) }

    private fun reach() {
        if (!isReachable) throw IOException("The server can't be reached")
    }

    private fun session(token: String): Account {
        reach()
        return sessions[token] ?: throw TaxiApiException("Not signed in")
    }

    override fun recaptchaSiteKey(): String {
        reach()
        return siteKey
    }

    override fun requestCode(phone: String, recaptchaToken: String): Int {
        reach()
        // A real reCAPTCHA token is opaque and is checked with Google's verification service. Here
        // a token passes only if it is exactly the prefix followed by this site key.
        if (recaptchaToken != RECAPTCHA_TOKEN_PREFIX + siteKey) throw TaxiApiException("reCAPTCHA failed")
        return sendCode(phone)
    }

    override fun resendCode(phone: String, byCall: Boolean): Int {
        reach()
        return sendCode(phone)
    }

    private fun sendCode(phone: String): Int {
        codes[phone] = Random.nextInt(10_000).toString().padStart(4, '0')
        wrongAttempts[phone] = 0
        return RESEND_DELAY_SECONDS
    }

    override fun confirmCode(phone: String, code: String): String? {
        reach()
        val expected = codes[phone] ?: throw TaxiApiException("No code was sent to $phone")
        if (code != expected) {
            val attempts = (wrongAttempts[phone] ?: 0) + 1
            wrongAttempts[phone] = attempts
            if (attempts >= MAX_ATTEMPTS) {
                codes.remove(phone)
                throw TaxiApiException("Too many wrong codes, ask for a new one")
            }
            return null
        }
        codes.remove(phone)
        val token = UUID.randomUUID().toString()
        sessions[token] = account(phone)
        return token
    }

    override fun profile(token: String): Profile = session(token).let { Profile(it.name, it.phone, it.photoUri, it.email) }

    override fun updatePhoto(token: String, photoUri: String) {
        session(token).photoUri = photoUri
    }

    override fun updateName(token: String, name: String) {
        session(token).name = name.ifEmpty { null }
    }

    override fun updateEmail(token: String, email: String) {
        session(token).email = email.ifEmpty { null }
    }

    override fun hasActiveOrders(token: String) = session(token).activeOrders > 0

    override fun deleteProfile(token: String) {
        val account = session(token)
        if (account.activeOrders > 0) throw TaxiApiException("The profile has active orders")
        accounts.remove(account.phone)
        sessions.values.removeAll { it === account }
    }

    override fun registerReferralCode(token: String, code: String): Boolean {
        val account = session(token)
        if (code !in referralCodes) return false
        account.referralCode = code
        account.bonuses = account.bonuses.copy(type = account.bonuses.type ?: model.Bonuses.Type.BASIC)
        return true
    }

    override fun callDispatcher(phone: String?) {
        reach()
        dispatcherCalls += phone
    }

    override fun addressAt(point: GeoPoint): Address {
        reach()
        return places.minByOrNull { it.location.point.distanceTo(point) }
            ?.takeIf { it.location.point.distanceTo(point) <= NEAR_METRES }
            ?.let { it.copy(location = it.location.copy(point = point)) }
            ?: Address(Address.Place("", "Minsk"), Address.Location(point, null))
    }

    override fun searchAddresses(query: String, near: GeoPoint?): List<Address> {
        reach()
        return places.filter { it.place.title.contains(query.trim(), ignoreCase = true) }
            .sortedBy { near?.let { point -> it.location.point.distanceTo(point) } ?: 0.0 }
    }

    override fun addressHistory(token: String?): List<Address> {
        reach()
        val account = sessions[token] ?: return emptyList()
        return orders.filter { it.phone == account.phone }.reversed()
            .flatMap { it.draft.destinations + listOfNotNull(it.draft.departure) }.distinct()
    }

    override fun favoriteAddresses(token: String?): List<MyAddress> {
        reach()
        return sessions[token]?.favorites?.toList() ?: emptyList()
    }

    override fun nearbyDrivers(point: GeoPoint): List<DriverLocation> {
        reach()
        return drivers.values.filter { it.location.distanceTo(point) <= DRIVERS_METRES }
    }

    override fun isServiceAvailable(point: GeoPoint): Boolean {
        reach()
        return point.distanceTo(serviceCentre) <= serviceRadiusMetres
    }

    override fun route(points: List<GeoPoint>): RouteInfo {
        reach()
        return RouteInfo(points, points.zipWithNext { a, b -> a.distanceTo(b) }.sum())
    }

    override fun estimates(point: GeoPoint, route: RouteInfo?): List<TariffEstimate> {
        reach()
        if (!isServiceAvailable(point)) return emptyList()
        return tariffs.map { TariffEstimate(it, route?.let { r -> price(it, r.distanceMetres) }) }
    }

    private fun price(tariff: Tariff, metres: Double): Double =
        maxOf(tariff.minPrice, tariff.startPrice + tariff.pricePerKm * metres / 1000).let { Math.round(it * 100) / 100.0 }

    override fun createOrder(token: String, order: OrderDraft): OrderAnswer {
        val account = session(token)
        if (!isServiceAvailable(order.departure!!.location.point)) throw TaxiApiException("No tariff serves the departure")
        val tariff = tariffs.first { it.id == order.tariffId }
        val price = if (order.destinations.isEmpty()) null else price(tariff, route(order.points).distanceMetres)
        return when {
            account.debt > 0 -> OrderAnswer.Debt
            price != order.price -> OrderAnswer.PriceChanged
            order.paymentMethod?.id == PERSONAL_ACCOUNT && (price ?: tariff.minPrice) > account.balance ->
                OrderAnswer.NotEnoughMoney
            else -> {
                val id = nextId++
                orders += Order(id, account.phone, order.copy(), price)
                order.bonuses?.min(account.bonuses.balance)?.takeIf { it.signum() > 0 }?.let {
                    account.bonuses = account.bonuses.copy(balance = account.bonuses.balance - it)
                    payWithBonuses(id, it)
                }
                OrderAnswer.Created(id)
            }
        }
    }

    private fun OrderDraft.copy() = OrderDraft().also {
        it.departure = departure
        it.destinations += destinations
        it.tariffId = tariffId
        it.paymentMethod = paymentMethod
        it.comment = comment
        it.optionIds = optionIds
        it.time = time
        it.price = price
        it.bonuses = bonuses
    }

    override fun options(tariffId: Long): List<OrderOption> {
        reach()
        return options[tariffId].orEmpty().map { it.copy(isSelected = false) }
    }

    override fun addMyAddress(token: String, name: String, address: Address) {
        session(token).favorites += MyAddress(nextId++, name, address)
    }

    override fun updateMyAddress(token: String, myAddress: MyAddress) {
        val favorites = session(token).favorites
        favorites[favorites.indexOfFirst { it.id == myAddress.id }] = myAddress
    }

    override fun deleteMyAddress(token: String, id: Long) {
        session(token).favorites.removeAll { it.id == id }
    }

    private fun ownOrder(token: String, orderId: Long): Order {
        val phone = session(token).phone
        return orders.firstOrNull { it.id == orderId && it.phone == phone } ?: throw TaxiApiException("No such order")
    }

    override fun orderAddress(token: String, orderId: Long): Address = ownOrder(token, orderId).draft.departure!!

    override fun updateOrderAddress(token: String, orderId: Long, details: Address.Details) {
        val draft = ownOrder(token, orderId).draft
        draft.departure = draft.departure!!.copy(details = details)
    }

    override fun paymentMethods(token: String?): List<PaymentType.PaymentMethodType> {
        reach()
        val cash = PaymentType.LocalPayment(CASH, "Cash", R.drawable.ic_cash)
        val account = sessions[token] ?: return listOf(cash)
        val all = listOf(cash) + account.cards +
            PaymentType.PersonalAccountPayment(PERSONAL_ACCOUNT, "Account: %.2f BYN".format(account.balance), R.drawable.ic_card)
        return all.sortedByDescending { it.id == account.defaultPayment }
    }

    override fun setDefaultPaymentMethod(token: String, id: String) {
        session(token).defaultPayment = id
    }

    override fun deletePaymentMethod(token: String, id: String) {
        val account = session(token)
        account.cards.removeAll { it.id == id }
        if (account.defaultPayment == id) account.defaultPayment = CASH
    }

    override fun applyPromoCode(token: String, code: String): PromoAnswer {
        val account = session(token)
        val answer = promoCodes.remove(code) ?: PromoAnswer.Invalid
        if (answer is PromoAnswer.Bonus) account.bonuses = account.bonuses.copy(balance = account.bonuses.balance + answer.value)
        return answer
    }

    override fun updateOrderPayment(token: String, orderId: Long, paymentMethodId: String) {
        val draft = ownOrder(token, orderId).draft
        draft.paymentMethod = paymentMethods(token).first { it.id == paymentMethodId }
    }

    override fun currentOrders(token: String): List<ShortOrderInfo> {
        val phone = session(token).phone
        return orders.filter { it.phone == phone && it.stateId !in FINISHED_STATES }.reversed().map { it.short() }
    }

    private fun Order.short(date: Long? = draft.time) = ShortOrderInfo(id, stateId, date, car?.let { ShortOrderInfo.Car(it) },
        (listOfNotNull(draft.departure) + draft.destinations).map { ShortOrderInfo.StopAddress(it.place.title) })

    override fun orderHistory(token: String, page: Int): List<ShortOrderInfo> {
        val phone = session(token).phone
        return orders.filter { it.phone == phone && it.stateId in FINISHED_STATES && !it.isDeleted }.reversed()
            .drop(page * HISTORY_PAGE_SIZE).take(HISTORY_PAGE_SIZE).map { it.short(it.draft.time ?: it.created) }
    }

    override fun finishedOrder(token: String, orderId: Long) = OrderInfoFinished(order(token, orderId),
        ownOrder(token, orderId).draft.paymentMethod ?: paymentMethods(token).first { it.id == CASH })

    override fun deleteOrder(token: String, orderId: Long) {
        ownOrder(token, orderId).isDeleted = true
    }

    override fun order(token: String, orderId: Long): OrderInfo {
        val order = ownOrder(token, orderId)
        val draft = order.draft
        val tariff = tariffs.first { it.id == draft.tariffId }
        val ride = BigDecimal.valueOf(order.price ?: tariff.minPrice).setScale(2)
        val options = options(tariff.id).filter { it.id in draft.optionIds }
        val cost = options.fold(ride) { sum, option -> sum + option.price }
        val payment = draft.paymentMethod
        return OrderInfo(
            order.id, order.stateId, draft.time, order.car, order.car?.let { DRIVER_PHONE }, DISPATCHER_PHONE,
            when (payment) {
                is PaymentType.CardPayment -> payment.displayText
                is PaymentType.PersonalAccountPayment -> payment.accountText
                else -> "Cash"
            },
            payment == null || payment.id == CASH, draft.comment, OrderCost(cost, order.fixedPrice), order.bonusesPaid,
            OrderInfo.OrderCheck(options.map { OrderInfo.Opt(it.price, it.name) }),
            OrderInfo.Payment(listOf(OrderInfo.Item(ride, tariff.name)) + options.map { OrderInfo.Item(it.price, it.name) },
                order.fixedPrice ?: cost),
            listOfNotNull(draft.departure) + draft.destinations, order.rating
        )
    }

    override fun cancelOrder(token: String, orderId: Long) {
        val order = ownOrder(token, orderId)
        if (order.stateId !in CANCELLABLE_STATES) throw TaxiApiException("The order can't be cancelled now")
        order.stateId = STATE_CANCELLED
    }

    override fun setFixedPrice(token: String, orderId: Long, price: BigDecimal?) {
        val order = ownOrder(token, orderId)
        if (order.stateId != STATE_SEARCH) throw TaxiApiException("A car is already found")
        if (price != null && price < this.order(token, orderId).cost.cost) throw TaxiApiException("Below the route's price")
        order.fixedPrice = price
    }

    override fun orderOptions(token: String, orderId: Long): List<OrderOption> {
        val draft = ownOrder(token, orderId).draft
        return options(draft.tariffId ?: 0).onEach { it.isSelected = it.id in draft.optionIds }
    }

    override fun updateOrderOptions(token: String, orderId: Long, optionIds: Set<Long>) {
        val order = ownOrder(token, orderId)
        if (order.stateId in FINISHED_STATES) throw TaxiApiException("The order can't be changed")
        order.draft.optionIds = optionIds
    }

    override fun updateOrderComment(token: String, orderId: Long, comment: String) {
        val order = ownOrder(token, orderId)
        if (order.stateId in FINISHED_STATES) throw TaxiApiException("The order can't be changed")
        order.draft.comment = comment
    }

    override fun updateOrderDestinations(token: String, orderId: Long, destinations: List<Address>) {
        val order = ownOrder(token, orderId)
        if (order.stateId != STATE_WORK) throw TaxiApiException("The route can't be changed")
        order.draft.destinations.clear()
        order.draft.destinations += destinations
        order.price = if (destinations.isEmpty()) null
        else price(tariffs.first { it.id == order.draft.tariffId }, route(order.draft.points).distanceMetres)
    }

    override fun rateOrder(token: String, orderId: Long, rating: Int, suggestionIds: List<Long>, comment: String) {
        val order = ownOrder(token, orderId)
        if (order.stateId != 7 || rating !in 1..5) throw TaxiApiException("Only a completed order is rated, 1 to 5")
        order.rating = rating
        order.feedback = ratingQuestion(rating).suggestions.filter { it.id in suggestionIds }.map { it.text } + listOf(comment).filter { it.isNotBlank() }
    }

    override fun ratingQuestion(rating: Int): RatingQuestion {
        reach()
        val (question, answers) = if (rating <= 3) "What went wrong?" to listOf("Late", "Dirty car", "Rude driver")
        else "What did you like?" to listOf("Clean car", "Polite driver", "Smooth ride")
        return RatingQuestion(question, answers.mapIndexed { i, text -> Suggestion(rating * 10L + i, text) } +
            Suggestion(0, "Comment", isComment = true))
    }

    override fun reportComingOut(token: String, orderId: Long) {
        val order = ownOrder(token, orderId)
        if (order.stateId != STATE_WAITING) throw TaxiApiException("No car is waiting for the order")
        order.isClientComingOut = true
    }

    override fun balance(token: String) = session(token).balance

    override fun debt(token: String) = session(token).let { account -> account.debt + account.cards.sumOf { it.debt } }

    override fun cardAdditionRef(token: String): CardAdditionRef {
        val id = UUID.randomUUID().toString()
        cardPages[id] = session(token)
        return CardAdditionRef(id, "$BANK_URL/cards/new?ref=$id", "$BANK_URL/cards/done?ref=$id")
    }

    override fun cardAdditionResult(token: String, refId: String): Boolean {
        val account = session(token)
        if (!bankApproves || cardPages.remove(refId) !== account) return false
        addCard(account.phone, (1000 + account.cards.size).toString())
        return true
    }

    /** The sum goes to the account, which then pays the account's debt and the cards' debts as far as it goes. */
    override fun topUp(token: String, cardId: String, sum: Double): Boolean {
        val account = session(token)
        if (!bankApproves || sum <= 0 || account.cards.none { it.id == cardId }) return false
        account.balance += sum
        val paid = minOf(account.debt, account.balance)
        account.debt -= paid
        account.balance -= paid
        val cards = account.cards.map { card ->
            minOf(card.debt, account.balance).let { account.balance -= it; card.copy(debt = card.debt - it) }
        }
        account.cards.clear()
        account.cards += cards
        return true
    }

    // region the bonus program

    /** The user's place in the bonus program; their own referral code is one that friends can register with. */
    fun setBonuses(phone: String, type: model.Bonuses.Type?, balance: String, friends: Int = 0, referralCode: String = "") {
        account(phone).bonuses = model.Bonuses(type, BigDecimal(balance), friends, referralCode)
        referralCodes += referralCode
    }

    /** Bonuses earned (a positive amount) or spent (a negative one) on a day "yyyy-MM-dd". */
    fun addBonusTransaction(phone: String, date: String, amount: String, extra: Boolean = false) {
        account(phone).bonusHistory += model.Transaction(date, BigDecimal(amount), extra)
    }

    override fun bonuses(token: String) = session(token).bonuses

    override fun bonusMonths(token: String): List<String> {
        val now = java.time.YearMonth.now()
        val first = session(token).bonusHistory.minOfOrNull { java.time.YearMonth.parse(it.date.take(7)) } ?: now
        return generateSequence(first) { it.plusMonths(1) }.takeWhile { it <= now }.map { it.toString() }.toList()
    }

    override fun bonusDayStats(token: String, month: String): List<model.DayStat> {
        val history = session(token).bonusHistory
        val yearMonth = java.time.YearMonth.parse(month)
        return (1..yearMonth.lengthOfMonth()).map { day ->
            val ofDay = history.filter { it.date == yearMonth.atDay(day).toString() }
            fun sum(of: (model.Transaction) -> Boolean) = ofDay.filter(of).fold(BigDecimal.ZERO) { s, t -> s + t.amount.abs() }
            model.DayStat(yearMonth.year, yearMonth.atDay(day).toString(), day.toFloat(), sum { it.amount.signum() > 0 && !it.isExtra },
                sum { it.amount.signum() > 0 && it.isExtra }, sum { it.amount.signum() < 0 })
        }
    }

    override fun bonusTransactions(token: String, month: String, page: Int) = session(token).bonusHistory
        .filter { it.date.startsWith(month) }.sortedByDescending { it.date }.drop(page * BONUS_PAGE).take(BONUS_PAGE)

    private val BONUS_PAGE = 20

    // endregion

    companion object {
        const val BANK_URL = "https://bank.example"
        const val STATE_SEARCH = 1
        const val STATE_SET = 4
        const val STATE_WAITING = 5
        const val STATE_WORK = 6
        const val STATE_CANCELLED = 8
        val FINISHED_STATES = setOf(7, STATE_CANCELLED)
        val CANCELLABLE_STATES = setOf(STATE_SEARCH, 2, 3, STATE_SET)
        const val DRIVER_PHONE = "+375 29 555-01-01"
        const val DISPATCHER_PHONE = "+375 17 777-77-77"
        const val CASH = "cash"
        const val PERSONAL_ACCOUNT = "account"
        const val NEAR_METRES = 150.0
        const val DRIVERS_METRES = 3_000.0
        const val RESEND_DELAY_SECONDS = 30
        const val MAX_ATTEMPTS = 3

        /** The phone's reCAPTCHA answers a site key with this prefix before it. */
        const val RECAPTCHA_TOKEN_PREFIX = "recaptcha-"
    }
}
