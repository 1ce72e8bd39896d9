package payment

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The ways an order can be paid for. */
class PaymentType {
    /**
     * Sealed, so a when over its four kinds needs no else branch.
     */
    sealed class PaymentMethodType {
        abstract val id: String

        /** What the client owes through this way of paying. */
        open val debt: Double get() = 0.0
    }

    /**
     * Only cards are Parcelable, so only they can be passed as a Parcelable.
     */
    @Parcelize
    data class CardPayment(
        override val id: String,
        val displayText: String,
        @DrawableRes val cardIconRes: Int,
        override val debt: Double = 0.0
    ) : PaymentMethodType(), Parcelable {
        /**
         * The same text as displayText, under the name LocalPayment uses.
         */
        val title get() = displayText
    }

    /** Paid to the driver: cash. */
    data class LocalPayment(override val id: String, val title: String, @DrawableRes val iconRes: Int) :
        PaymentMethodType()

    /** Paid by the client's company. */
    data class CounteragentPayment(
        override val id: String,
        @StringRes val titleRes: Int,
        val name: String,
        @DrawableRes val iconRes: Int
    ) : PaymentMethodType()

    data class PersonalAccountPayment(override val id: String, val accountText: String, @DrawableRes val iconRes: Int) :
        PaymentMethodType()
}
