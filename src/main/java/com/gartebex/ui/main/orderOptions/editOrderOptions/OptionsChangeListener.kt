/*
 * Passes each tapped option from the list to the fragment's presenter.
 */
package com.gartebex.ui.main.orderOptions.editOrderOptions

import model.OrderOption

class OptionsChangeListener(private val fragment: EditOrderOptionsFragment) : (OrderOption) -> Unit {
    override fun invoke(option: OrderOption) = fragment.presenter.onOptionChanged(option)
}
