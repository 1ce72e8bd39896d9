/*
 * Lists the order options as checkboxes showing name, price and currency sign, and reports each
 * tap through onClick. The list belongs to the caller and is read on each bind.
 */
package l7

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import model.OrderOption

/** The options with their prices; a tap toggles one. */
class OrderOptionsAdapter(
    private val options: MutableList<OrderOption>,
    private val sign: String,
    private val onClick: (OrderOption) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_option, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val option = options[position]
        (holder.itemView as CheckBox).apply {
            // toPlainString keeps prices out of exponent form, so a price of 1E+1 shows as 10.
            text = context.getString(R.string.order_option, option.name, option.price.toPlainString(), sign)
            isChecked = option.isSelected
            setOnClickListener { onClick(option) }
        }
    }

    override fun getItemCount() = options.size
}
