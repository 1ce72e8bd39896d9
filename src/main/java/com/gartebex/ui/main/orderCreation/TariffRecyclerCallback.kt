package com.gartebex.ui.main.orderCreation

/** A tap on the tariff already selected asks for its description. */
class TariffRecyclerCallback(private val fragment: OrderCreationMapFragment) {
    fun onSelectedTariffClicked(position: Int) = fragment.presenter.onTariffDescriptionClick(position)
}
