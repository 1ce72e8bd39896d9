package com.gartebex.ui.main.myAddresses

/** The delete confirmation's OK: the address goes. */
class DeleteConfirmListener(private val fragment: MyAddressFragment) : () -> Unit {
    override fun invoke() = fragment.presenter.onDeleteConfirmed()
}
