/*
 * Binds the payment methods into rows of one layout and adds one extra row after them. A click on
 * a card row reports that card through onSelect. The extra row, and any item that is not a
 * CardPayment, calls onNewCard instead. The adapter never moves the check mark on a click: the
 * caller must call setSelected, which rebinds every row.
 */
package v7

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import payment.PaymentType

/** The cards to pay with, the chosen one marked, and last a row that adds a new card. */
class ReplenishmentSelectionAdapter(
    private val items: List<PaymentType.PaymentMethodType>,
    private val onSelect: (PaymentType.PaymentMethodType) -> Unit,
    private val onNewCard: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter position whose row shows the check icon in place of the card icon. The value -1
     * matches no row, so no card is marked until setSelected is called.
     */
    private var selected = -1

    fun setSelected(position: Int) {
        selected = position
        // All rows are rebound, because both the newly marked row and the previously marked row
        // must change their icon.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_payment_method, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val title = view.findViewById<TextView>(R.id.itemPaymentMethodTitleTextView)
        val icon = view.findViewById<ImageView>(R.id.itemPaymentMethodIconImageView)
        // At position items.size, getOrNull returns null, so that row becomes the add-card row. A
        // method that is not a card takes the same branch.
        val item = items.getOrNull(position) as? PaymentType.CardPayment
        if (item == null) {
            title.setText(R.string.payment_selection_add)
            icon.setImageResource(R.drawable.ic_add)
            view.setOnClickListener { onNewCard() }
        } else {
            title.text = item.displayText
            icon.setImageResource(if (position == selected) R.drawable.ic_check else item.cardIconRes)
            view.setOnClickListener { onSelect(item) }
        }
    }

    /**
     * The count is one more than the list, for the trailing add-card row. An empty list still
     * shows that single row.
     */
    override fun getItemCount() = items.size + 1
}
