/*
 * Shows the route stops given to setItems and reports taps, drag starts, moves and removals to
 * AddressAdapterListener. A touch callback calls onItemMove and onItemDismiss, which change the
 * stored list, refresh the rows and then tell the listener. With no stops and showEmpty set, it
 * shows one placeholder row instead.
 */
package j7

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import model.DestinationAddress
import utils.setVisible
import java.util.Collections

/** The stops of a route; editable, they are reordered by their handle and swiped away. */
class AddressListAdapter(private val listener: AddressAdapterListener) : RecyclerView.Adapter<AddressListAdapter.AddressViewHolder>() {

    interface AddressAdapterListener {
        fun onStartDrag(viewHolder: AddressViewHolder?)
        fun onAddressClicked(address: DestinationAddress)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
        fun onItemDismissed(position: Int)
    }

    class AddressViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Holds the very list passed to setItems, not a copy, so moves and removals also change the
     * caller's list.
     */
    private var items: MutableList<DestinationAddress> = mutableListOf()
    var editable = false
        private set
    private var showEmpty = false

    /**
     * Neither this nor setShowEmpty refreshes the rows; the change shows once rows are bound
     * again, as after setItems.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun setShowEmpty(showEmpty: Boolean) {
        this.showEmpty = showEmpty
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: MutableList<DestinationAddress>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Swaps rather than moves: the touch helper reports a drag one neighbour at a time, so
     * dragging stop 0 to position 2 arrives as 0↔1 and then 1↔2, which ends as a move.
     */
    fun onItemMove(fromPosition: Int, toPosition: Int) {
        Collections.swap(items, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        listener.onItemMoved(fromPosition, toPosition)
    }

    fun onItemDismiss(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
        listener.onItemDismissed(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AddressViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_destination_address, parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        val text = holder.itemView.findViewById<TextView>(R.id.itemDestinationAddressTextView)
        val handle = holder.itemView.findViewById<View>(R.id.itemDestinationAddressDragImageView)
        // Only the placeholder row reaches this branch, because an empty list has rows only when
        // showEmpty is set.
        if (items.isEmpty()) {
            text.setText(R.string.order_creation_where_to)
            handle.setVisible(false)
            holder.itemView.setOnClickListener(null)
            return
        }
        val address = items[position]
        text.text = address.fullAddress ?: text.context.getString(R.string.point_to_maps)
        handle.setVisible(editable)
        // Pressing the handle starts a drag through the listener; returning false leaves the touch
        // event unconsumed.
        handle.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) listener.onStartDrag(holder)
            false
        }
        holder.itemView.setOnClickListener { listener.onAddressClicked(address) }
    }

    /**
     * For example, no stops give 1 row with showEmpty and 0 without, and three stops give 3.
     */
    override fun getItemCount() = if (items.isEmpty() && showEmpty) 1 else items.size
}
