package com.gartebex.ui.main.oneScreenOrderCreation

import com.gartebex.ui.customView.tariffsRecycler.TariffRecycler

import by.bertel.kareta.client.R

import ordercreation.OneScreenOrderCreationView

internal class TariffSelectedHandler(
        private val fragment: OneScreenOrderCreationFragment
) : Function2<Long, Int, Unit> {
    /**
     * Updates the visible selection and clears the tariff hint before the presenter handles the
     * new tariff.
     */
    override fun invoke(tariffId: Long, position: Int) {
        with(fragment) {
            (findCachedView(R.id.fragmentOneScreenOrderCreationTariffsRecyclerView) as TariffRecycler).setSelectedPosition(position)
            (presenterInstance.getViewState() as OneScreenOrderCreationView).setTariffHint("")
            presenterInstance.selectTariff(tariffId)
        }
    }
}
