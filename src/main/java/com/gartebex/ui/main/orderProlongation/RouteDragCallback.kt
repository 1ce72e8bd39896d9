/*
 * A drag-only touch callback that passes each move to both the presenter and the list adapter.
 */
package com.gartebex.ui.main.orderProlongation

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Stops are dragged up and down to reorder them. */
class RouteDragCallback(private val recyclerView: RecyclerView, private val fragment: OrderProlongationFragment) :
    ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // The presenter hears about the move before the adapter animates it, and both get the same
        // two positions.
        fragment.presenter.onStopMoved(viewHolder.adapterPosition, target.adapterPosition)
        this.recyclerView.adapter?.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    /**
     * The swipe directions are 0, so this is never called.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
}
