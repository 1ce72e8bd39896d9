/*
 * Lists destination addresses in a RecyclerView whose rows can be dragged and dismissed through an
 * ItemTouchHelper, and forwards clicks, moves and dismissals to the presenter. The adapter and the
 * helper belong to the fragment rather than its view. They are attached in onViewCreated and
 * detached in onDestroyView, so they serve each new view the fragment creates.
 */
package com.gartebex.ui.main.orderCreation.destinationAddresses

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import utils.setOnClick
import j7.AddressListAdapter
import j7.AddressListCallbacks
import k6.BackClickListener
import k7.AddressTouchCallback
import moxy.presenter.InjectPresenter
import model.DestinationAddress
import base.BaseFragment

class DestinationAddressesFragment : BaseFragment(),
    AddressListCallbacks,
    AddressListAdapter.AddressAdapterListener {

    @InjectPresenter
    lateinit var presenter: DestinationAddressesPresenter
    override fun getLayoutId() = R.layout.fragment_destination_addresses

    private val addressAdapter: AddressListAdapter = AddressListAdapter(this)
    /**
     * Built from addressAdapter, so that property must be declared above this one to be
     * initialized first.
     */
    private val itemTouchHelper = ItemTouchHelper(AddressTouchCallback(addressAdapter))

    /**
     * Both flags are set before the items, so the adapter already has them when the new list
     * arrives.
     */
    override fun showAddresses(
        addresses: MutableList<DestinationAddress>,
        editable: Boolean,
        showEmpty: Boolean
    ) {
        addressAdapter.apply {
            setEditable(editable)
            setShowEmpty(showEmpty)
            // The adapter receives a copy, not the presenter's list itself.
            setItems(addresses.toMutableList())
        }
    }

    /**
     * The adapter starts drags here; this works only while the helper is attached, from
     * onViewCreated to onDestroyView.
     */
    override fun onStartDrag(viewHolder: AddressListAdapter.AddressViewHolder?) {
        itemTouchHelper.startDrag(viewHolder)
    }

    override fun onAddressClicked(address: DestinationAddress) {
        presenter.selectAddress(address)
    }

    /**
     * Positions pass through unchanged, so the presenter's order must match the adapter's copy for
     * them to name the same address.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        presenter.moveAddress(fromPosition, toPosition)
    }

    override fun onItemDismissed(position: Int) {
        presenter.removeAddress(position)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).setupToolbar(
            BackClickListener(this, 6)
        )
        view.findViewById<RecyclerView>(R.id.fragmentDestinationAddressesRecyclerView).apply {
            adapter = addressAdapter
        }
        itemTouchHelper.attachToRecyclerView(view.findViewById<RecyclerView>(R.id.fragmentDestinationAddressesRecyclerView))
        view.findViewById<FloatingActionButton>(R.id.fragmentDestinationAddressesAddAddressImageView)
            .setOnClick {
                presenter.onAddAddressClicked()
            }
    }

    /** The adapter and the touch helper outlive the view: they let go of its list with it. */
    override fun onDestroyView() {
        // requireView still works here, because a fragment's view is released only after
        // onDestroyView.
        requireView().findViewById<RecyclerView>(R.id.fragmentDestinationAddressesRecyclerView).adapter = null
        itemTouchHelper.attachToRecyclerView(null)
        super.onDestroyView()
    }
}
