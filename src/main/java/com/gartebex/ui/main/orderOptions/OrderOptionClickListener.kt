/*
 * Sends a tapped order option to the options presenter, which toggles it.
 */
package com.gartebex.ui.main.orderOptions

import model.OrderOption

class OrderOptionClickListener(private val fragment: RangeOptionsFragment) : (OrderOption) -> Unit {
    override fun invoke(option: OrderOption) = fragment.presenter.onOptionClicked(option)
}
