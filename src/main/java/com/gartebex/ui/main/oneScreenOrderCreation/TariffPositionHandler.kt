package com.gartebex.ui.main.oneScreenOrderCreation

import com.gartebex.ui.customView.tariffsRecycler.TariffRecycler

import by.bertel.kareta.client.R

internal class TariffPositionHandler(
        private val fragment: OneScreenOrderCreationFragment
) : Function1<Int, Unit> {
    /**
     * Scrolls the tariff list so the given position is in view; throws if the fragment's view is
     * gone.
     */
    override fun invoke(position: Int) {
        fragment.requireView().findViewById<TariffRecycler>(R.id.fragmentOneScreenOrderCreationTariffsRecyclerView).scrollToTariff(position)
    }
}
