/*
 * Shows saved addresses in a RecyclerView. The adapter keeps its own mutable copy of the given
 * list so that rows can be removed by id. Each bound row gets a label taken from the address name
 * or its destination address, shortened when long. A tap on the label passes that row's address to
 * the click listener.
 */
package ui.myaddress

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import kotlinx.android.synthetic.main.item_my_favorite_address.view.*
import model.MyAddress
import utils.setOnClick

class MyAddressAdapter(myAddresses: List<MyAddress>, private val clickListener: (MyAddress) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A new list is made so that removals never change the caller's list.
     */
    private val myAddressList = myAddresses.toMutableList()

    fun removeItem(addressItemId: Long) {
        // An id that is not in the list gives -1 and the call does nothing; with duplicate ids
        // only the first match is removed.
        val position = myAddressList.indexOfFirst { it.id == addressItemId }
        if (position < 0) return
        myAddressList.removeAt(position)
        // Notifying only the removed position lets RecyclerView animate that single row instead of
        // rebinding all rows.
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int = myAddressList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as MyAddressViewHolder) {
            val address = myAddressList[position]
            itemView.run {
                // A name over 26 characters is cut to its first 22 plus "...", so a 30-character
                // name shows as 25 characters. Otherwise a non-empty name is used as is. Without a
                // name, the destination address is used, shortened the same way, or the
                // point_to_maps string when that address is empty.
                itemMyFavoriteAddressTextView.text = if (address.name.length > 26)
                    address.name.substring(0, 22) + "..."
                else if (!address.name.isNullOrEmpty())
                    address.name
                else if (address.destination.location.address.isNullOrEmpty())
                    context.getString(R.string.point_to_maps)
                else if (address.destination.location.address.length > 26)
                    address.destination.location.address.substring(0, 22) + "..."
                else
                    address.destination.location.address
                itemMyFavoriteAddressTextView.setOnClick(MyAddressClickListener(address, clickListener))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyAddressViewHolder((LayoutInflater.from(parent.context).inflate(R.layout.item_my_favorite_address, parent, false)))
    }

    class MyAddressViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
