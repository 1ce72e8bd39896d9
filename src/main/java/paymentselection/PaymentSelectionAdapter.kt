/*
 * Lists the payment methods from a list fixed at construction. Each kind is bound to its own title
 * and icon, and a tap passes the item to the callback. Nothing here changes the list, so
 * refreshItem only redraws a row whose item has changed in place.
 */
package paymentselection

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import payment.PaymentType

/** The ways to pay, each with its icon and name; a tap hands one on. */
class PaymentSelectionAdapter(
    private val items: List<PaymentType.PaymentMethodType>,
    private val onClick: (PaymentType.PaymentMethodType) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Redraws the single row at position without touching the other rows.
     */
    fun refreshItem(position: Int) = notifyItemChanged(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_payment_method, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // The when covers every subtype of the sealed PaymentMethodType, so a new subtype will not
        // compile until it gets a branch here. A company payment joins its resource title and its
        // name with a space.
        val (title, icon) = when (item) {
            is PaymentType.CardPayment -> item.displayText to item.cardIconRes
            is PaymentType.LocalPayment -> item.title to item.iconRes
            is PaymentType.CounteragentPayment -> "${view.context.getString(item.titleRes)} ${item.name}" to item.iconRes
            is PaymentType.PersonalAccountPayment -> item.accountText to item.iconRes
        }
        view.findViewById<TextView>(R.id.itemPaymentMethodTitleTextView).text = title
        view.findViewById<ImageView>(R.id.itemPaymentMethodIconImageView).setImageResource(icon)
        // The listener is set again on each bind, so a recycled row reports the item it shows now.
        view.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = items.size
}
