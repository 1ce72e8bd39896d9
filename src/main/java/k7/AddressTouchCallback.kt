/*
 * Connects ItemTouchHelper gestures to AddressListAdapter: vertical drags reorder the stops
 * through onItemMove and sideways swipes remove one through onItemDismiss.
 */
package k7

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import j7.AddressListAdapter

/** Drag up and down to reorder the stops, swipe sideways to remove one, while the list is editable. */
class AddressTouchCallback(private val adapter: AddressListAdapter) : ItemTouchHelper.Callback() {

    /**
     * Checked for each gesture, so making the adapter non-editable disables dragging and swiping
     * at once.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (adapter.editable) makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)
        else 0

    /**
     * A long press does not start a drag; drags start only from the handle the adapter wires to
     * onStartDrag.
     */
    override fun isLongPressDragEnabled() = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = adapter.onItemDismiss(viewHolder.adapterPosition)
}
