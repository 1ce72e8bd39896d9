/*
 * Lists addresses in a RecyclerView, optionally below one action row that starts a search on the
 * map. Positions below actionCount bind the action row, and the rest index into addresses shifted
 * by actionCount. updateAddresses replaces both the whole list and the icon and redraws every row,
 * so callers pass the full set each time.
 */
package addresses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import model.Address
import utils.setClickListener
import utils.setVisible

/** A tab's addresses, under a "search on map" row when isNeedSearchOnMap; each row shows the icon given with the list. */
class AddressAdapter(
    private val isNeedSearchOnMap: Boolean,
    private val onSearchOnMap: () -> Unit,
    private val onAddressClick: (Address) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var addresses: List<Address> = emptyList()
    private var icon: Int? = null

    /**
     * Either 0 or 1, and every position below it is the action row. For example, with search on
     * map enabled, position 3 shows addresses[2].
     */
    private val actionCount get() = if (isNeedSearchOnMap) 1 else 0

    fun updateAddresses(addresses: List<Address>, @DrawableRes icon: Int?) {
        this.addresses = addresses
        this.icon = icon
        // Redraws all rows, because nothing tracks what changed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = actionCount + addresses.size

    /**
     * The layout id also serves as the view type, so onCreateViewHolder can inflate it directly.
     */
    override fun getItemViewType(position: Int) =
        if (position < actionCount) R.layout.item_address_action else R.layout.item_address

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < actionCount) bindActionRow(holder.itemView, R.string.geocoding_search_on_map, onSearchOnMap)
        else bindAddressRow(holder.itemView, addresses[position - actionCount], icon, onAddressClick)
    }
}

class RowHolder(parent: ViewGroup, layoutId: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

/** An item_address row; a place without a title shows point_to_maps. */
fun bindAddressRow(view: View, address: Address, @DrawableRes icon: Int?, onClick: (Address) -> Unit) {
    val iconView = view.findViewById<ImageView>(R.id.itemAddressIconImageView)
    /**
     * A null icon hides the image view; otherwise the image view shows the given resource.
     */
    iconView.setVisible(icon != null)
    icon?.let { iconView.setImageResource(it) }
    view.findViewById<TextView>(R.id.itemAddressTitleTextView).text =
        address.place.title.ifEmpty { view.context.getString(R.string.point_to_maps) }
    /**
     * Falls back to the city when the place has no description.
     */
    view.findViewById<TextView>(R.id.itemAddressSubtitleTextView).text =
        address.place.descriptionText.ifEmpty { address.place.city }
    view.setClickListener { onClick(address) }
}

fun bindActionRow(view: View, @StringRes text: Int, action: () -> Unit) {
    view.findViewById<TextView>(R.id.itemAddressActionTextView).setText(text)
    view.setClickListener(action)
}
