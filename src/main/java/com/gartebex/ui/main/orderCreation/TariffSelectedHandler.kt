/*
 * Given a tariff id and its row, highlights that row, clears the comment and selects the tariff
 * through the presenter; it throws if the fragment has no view.
 */
package com.gartebex.ui.main.orderCreation

import by.bertel.kareta.client.R
import com.gartebex.ui.customView.tariffsRecycler.TariffRecycler

internal class TariffSelectedHandler(private val fragment: OrderCreationMapFragment) : (Long, Int) -> Unit {
    override fun invoke(tariffId: Long, position: Int) {
        fragment.view!!.findViewById<TariffRecycler>(R.id.fragmentOrderCreationTariffsRecyclerView)
            .selectPosition(position)
        fragment.presenter.viewState.setCommentText("")
        fragment.presenter.selectTariff(tariffId)
    }
}
