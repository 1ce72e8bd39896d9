/*
 * Edits an address's entrance, flat and comment details and forwards them to
 * AddressDetailsEditPresenter, which calls back through AddressDetailsEditView. In onCreate the
 * fragment picks the source from its arguments: an order to load, or a passed client address. The
 * done and add buttons each collect the three fields and hand them to the presenter for saving.
 */
package com.gartebex.ui.main.addressDetails

import android.os.Bundle
import android.view.View
import by.bertel.kareta.client.R
import h6.AddressDetailsEditView
import i5.BackNavigationListener
import utils.hideKeyboard
import utils.setClickListener
import utils.setVisible
import kotlinx.android.synthetic.main.fragment_address_details_edit.*
import moxy.presenter.InjectPresenter
import model.Address
import base.BaseFragment

class AddressDetailsEditFragment : BaseFragment(), AddressDetailsEditView {

    @InjectPresenter
    internal lateinit var presenter: AddressDetailsEditPresenter

    private val layoutId = R.layout.fragment_address_details_edit

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun showAddressSavedMessage() {
        showMessage(messageStringId = R.string.address_saved_to_my_address)
    }

    override fun setAddressName(addressName: String) {
        // A blank address name shows the point_to_maps prompt instead of an empty label.
        addressDetailsEditAddressTextView.text =
            if (addressName.isEmpty()) getString(R.string.point_to_maps) else addressName
    }

    /**
     * Missing detail values clear the fields to "" instead of leaving stale text.
     */
    override fun fillAddressDetails(addressDetails: Address.Details) {
        addressDetailsFlatNumberEditText.setText(addressDetails.flat ?: "")
        addressDetailsFrontDoorNumberEditText.setText(addressDetails.entrance ?: "")
        addressDetailsCommentEditText.setText(addressDetails.comment ?: "")
    }

    override fun showAddToMyAddressButton() {
        addressDetailsEditAddToMyAddressTextView.setVisible(true)
    }

    override fun getLayoutId() = layoutId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments at all the presenter is given neither an order nor an address.
        val args = arguments ?: return

        // getLong gives 0 when "orderId" is absent, so 0 means no order; a non-zero order id wins
        // over any clientAddress also passed.
        val orderId = args.getLong("orderId")
        val clientAddress = args.getParcelable<Address>("clientAddress")

        if (orderId != 0L) presenter.loadOrderAddress(orderId)
        else clientAddress?.let {presenter.setClientAddress(it)}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(
            toolbar,
            icon = R.drawable.ic_arrow_back_white_24dp,
            listener = BackNavigationListener(view, this)
        )

        // Raises the done button above its siblings in the parent so it draws on top and still
        // gets taps where views overlap.
        addressDetailsEditDoneTextView.bringToFront()

        addressDetailsEditDoneTextView.setClickListener {
            presenter.saveAddress(collectAddressDetails())
        }

        addressDetailsEditAddToMyAddressTextView.setClickListener {
            presenter.addToMyAddress(collectAddressDetails())
        }
    }

    /**
     * Returning true marks the back press as handled, leaving navigation to the presenter.
     */
    override fun onBackPressed(): Boolean {
        presenter.goBack()
        return true
    }

    override fun hideKeyboard(){
        view?.let { it.hideKeyboard() }
    }

    /**
     * The values are passed by position as entrance, flat, comment, so this order must match the
     * Address.Details constructor or fields end up swapped.
     */
    private fun collectAddressDetails() = Address.Details(
        addressDetailsFrontDoorNumberEditText.text.toString(),
        addressDetailsFlatNumberEditText.text.toString(),
        addressDetailsCommentEditText.text.toString()
    )
}
