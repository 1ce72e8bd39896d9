package com.gartebex.ui.main.orderCreation

import tariff.TariffRecyclerCallbacks

/** A tap on the tariff already selected asks for its description. */
class TariffRecyclerCallback(private val fragment: OrderCreationMapFragment) : TariffRecyclerCallbacks {
    /**
     * The position indexes form.estimates, the list the description is read from.
     */
    override fun onPositionSelected(position: Int) = fragment.presenter.onTariffDescriptionClick(position)
}
