/*
 * Handles a tariff pick given its id and list position. The tariff list marks the position as
 * selected, then the fragment's presenter gets the id. requireView throws if the fragment has no
 * view.
 */
package com.gartebex.ui.main.oneScreenOrderCreation

import com.gartebex.ui.customView.tariffsRecycler.TariffRecycler

import by.bertel.kareta.client.R

internal class TariffSelectedHandler(
        private val fragment: OneScreenOrderCreationFragment
) : Function2<Long, Int, Unit> {
    /**
     * Updates the visible selection before the presenter handles the new tariff.
     */
    override fun invoke(tariffId: Long, position: Int) {
        with(fragment) {
            requireView().findViewById<TariffRecycler>(R.id.fragmentOneScreenOrderCreationTariffsRecyclerView).setSelectedPosition(position)
            presenterInstance.selectTariff(tariffId)
        }
    }
}
