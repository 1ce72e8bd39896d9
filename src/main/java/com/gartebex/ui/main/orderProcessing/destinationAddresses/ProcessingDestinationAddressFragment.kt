/*
 * Lists an order's destination addresses for reordering and swipe removal. onCreate turns the
 * "orderId" and "addresses" arguments into a presenter.initData call. onViewCreated attaches the
 * adapter and its ItemTouchHelper to the list and wires the add button. Drags and swipes reported
 * by the adapter are forwarded to the presenter as positions, and the presenter pushes the
 * resulting list back through showAddresses.
 */
package com.gartebex.ui.main.orderProcessing.destinationAddresses

import j7.AddressListAdapter
import k7.AddressTouchCallback
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import base.BaseFragment
import by.bertel.kareta.client.R
import destination.ProcessingDestinationAddressView
import utils.setOnClick
import kotlinx.android.synthetic.main.fragment_destination_addresses.*
import model.Address as ClientAddress
import model.DestinationAddress
import moxy.presenter.InjectPresenter

class ProcessingDestinationAddressFragment : BaseFragment(),
	ProcessingDestinationAddressView, AddressListAdapter.AddressAdapterListener {

	@InjectPresenter
	lateinit var presenter: ProcessingDestinationAddressPresenter

	override fun getLayoutId() = R.layout.fragment_destination_addresses

	/**
	 * Created with the fragment rather than with its view, so the same adapter and its items are
	 * reattached each time onViewCreated runs.
	 */
	private val addressAdapter = AddressListAdapter(this)
	/**
	 * Wraps a touch callback built on this same adapter, so drag and swipe gestures act on the
	 * list the fragment shows.
	 */
	private val itemTouchHelper = ItemTouchHelper(AddressTouchCallback(addressAdapter))

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Falls back to 0 when the key is missing or when there are no arguments at all.
		val argOrderId = arguments?.getLong("orderId", INITIAL_VALUE.toLong()) ?: INITIAL_VALUE.toLong()
		// Every array element is cast to Address. If the array is absent, initData is skipped, so
		// the orderId alone never reaches the presenter.
		arguments?.getParcelableArray("addresses")?.let { parcelables ->
			return@let parcelables.map { parcelable ->
				(parcelable) as ClientAddress
			}
		}?.also { addresses ->
			presenter.initData(argOrderId, addresses)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupToolbar(toolbar, ::onNavigationClicked)
		fragmentDestinationAddressesRecyclerView.adapter = addressAdapter
		itemTouchHelper.attachToRecyclerView(fragmentDestinationAddressesRecyclerView)

		fragmentDestinationAddressesAddAddressImageView.setOnClick {
			presenter.onAddAddressClicked()
		}
	}

	private fun onNavigationClicked(v: View) {
		when (v.id) {
			R.id.fragmentDestinationAddressesCloseAddressImageView ->
				onBackPressed()
		}
	}

	override fun onBackPressed(): Boolean {
		presenter.onBackPressed()
		return true
	}

	override fun showAddresses(addresses: List<DestinationAddress>, isEditable: Boolean) {
		addressAdapter.setEditable(isEditable)
		// The adapter gets its own mutable copy, so reordering rows locally leaves the presenter's
		// list unchanged.
		addressAdapter.setItems(addresses.toMutableList())
	}

	override fun onItemDismissed(position: Int) {
		presenter.onItemSwiped(position)
	}

	override fun onItemMoved(fromPosition: Int, toPosition: Int) {
		presenter.onItemMoved(fromPosition, toPosition)
	}

	override fun onAddressClicked(address: DestinationAddress) {
	}

	override fun onStartDrag(viewHolder: AddressListAdapter.AddressViewHolder?) {
		// A null holder starts no drag.
		viewHolder?.let { itemTouchHelper.startDrag(it) }
	}

	companion object {
		const val INITIAL_VALUE = 0
	}
}
