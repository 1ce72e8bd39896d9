/*
 * Shows the address suggestions given to updateItems. When that list is empty it shows a single
 * action row instead, and tapping it calls onReload. The count, the row type and the binding all
 * branch on the same emptiness check, so the three must stay in step.
 */
package geocoding

import addresses.RowHolder
import addresses.bindActionRow
import addresses.bindAddressRow
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import model.Address

/** Suggestions for the typed text; an empty list offers a row to search again in their place. */
class AddressAdapter(
    private val showMyAddress: Boolean,
    private val onReload: () -> Unit,
    private val onAddressSelected: (Address) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var addresses: List<Address> = emptyList()
    private var icon: Int? = null

    /**
     * Replaces the list and the row icon, which may be null, then redraws every row.
     */
    fun updateItems(addresses: List<Address>, @DrawableRes icon: Int?) {
        this.addresses = addresses
        this.icon = icon
        notifyDataSetChanged()
    }

    /**
     * For example, an empty list gives 1 row (the reload action) and three suggestions give 3.
     */
    override fun getItemCount() = if (addresses.isEmpty()) 1 else addresses.size

    /**
     * The layout resource id serves as the view type and is passed to RowHolder as it is.
     */
    override fun getItemViewType(position: Int) =
        if (addresses.isEmpty()) R.layout.item_address_action else R.layout.item_address

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (addresses.isEmpty()) bindActionRow(holder.itemView, R.string.geocoding_reload, onReload)
        else bindAddressRow(holder.itemView, addresses[position], icon, onAddressSelected)
    }
}
