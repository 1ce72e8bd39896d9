/*
 * A function object that scrolls the fragment's tariff list to a position; the !! makes it throw
 * when the fragment has no view.
 */
package com.gartebex.ui.main.orderCreation

import by.bertel.kareta.client.R
import com.gartebex.ui.customView.tariffsRecycler.TariffRecycler

internal class TariffPositionHandler(private val fragment: OrderCreationMapFragment) : (Int) -> Unit {
    override fun invoke(position: Int) {
        fragment.view!!.findViewById<TariffRecycler>(R.id.fragmentOrderCreationTariffsRecyclerView)
            .scrollToTariff(position)
    }
}
