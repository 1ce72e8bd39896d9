package model

import java.math.BigDecimal

/** Something the client asks for on top of the ride, at a price. */
data class OrderOption(val id: Long, val name: String, val price: BigDecimal, var isSelected: Boolean = false)

/** What the server says to a promo code. */
sealed class PromoAnswer {
    /**
     * The server did not accept the code.
     */
    object Invalid : PromoAnswer()
    data class Message(val text: String) : PromoAnswer()
    /**
     * A bonus the code gives, unlike one held until the client registers.
     */
    data class Bonus(val value: BigDecimal) : PromoAnswer()

    /** Bonuses kept until the client joins the bonus program. */
    data class RegistrationBonus(val value: BigDecimal) : PromoAnswer()
}
