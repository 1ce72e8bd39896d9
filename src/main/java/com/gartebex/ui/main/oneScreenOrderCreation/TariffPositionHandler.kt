package com.gartebex.ui.main.oneScreenOrderCreation

import com.gartebex.ui.customView.tariffsRecycler.TariffRecycler

import by.bertel.kareta.client.R

internal class TariffPositionHandler(
        private val fragment: OneScreenOrderCreationFragment
) : Function1<Int, Unit> {
    /**
     * Scrolls the tariff list so the given position is in view; the cast fails if the view is not
     * found.
     */
    override fun invoke(position: Int) {
        (fragment.findCachedView(R.id.fragmentOneScreenOrderCreationTariffsRecyclerView) as TariffRecycler).scrollToTariff(position)
    }
}
