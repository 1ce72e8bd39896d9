/*
 * Horizontal RecyclerView of tariff estimates with name and price; the row at the selected index
 * has its selected state set. setTariffs replaces the list and redraws. It then pushes the
 * estimates, keyed by tariff id, and the selected one's price to OrderCreationCallbacks. A tap on
 * another row selects it, redraws and reports its tariff id through onTariffChosen. A tap on the
 * already selected row goes to TariffRecyclerCallbacks.onPositionSelected instead. The presenter
 * and both callbacks are set one by one and cleared together by clearRecyclerData; while they are
 * null, prices bind as null and no callbacks fire.
 */
package com.gartebex.ui.customView.tariffsRecycler

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import e6.OrderCreationCallbacks
import model.TariffEstimate
import tariff.TariffPresenter
import tariff.TariffRecyclerCallbacks

/** The row of tariffs with their prices; a tap selects one, a tap on the selected one asks for its description. */
class TariffRecycler(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var tariffs: List<TariffEstimate> = emptyList()
    /**
     * Not checked against the list. After setTariffs with a shorter list, for example selected 4
     * with 3 tariffs, no row is marked and the reported price is null.
     */
    private var selected = 0
    private var tariffPresenter: TariffPresenter? = null
    private var callbacks: OrderCreationCallbacks? = null
    private var recyclerCallback: TariffRecyclerCallbacks? = null

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = TariffAdapter()
    }

    fun setTariffPresenterInRecycler(presenter: TariffPresenter) {
        tariffPresenter = presenter
    }

    fun setOrderCreationRecyclerTariffCallback(callbacks: OrderCreationCallbacks) {
        this.callbacks = callbacks
    }

    fun setRecyclerCallback(callback: TariffRecyclerCallbacks) {
        recyclerCallback = callback
    }

    /** Lets go of the screen's presenter and callbacks. */
    fun clearRecyclerData() {
        tariffPresenter = null
        callbacks = null
        recyclerCallback = null
    }

    /**
     * Stores the index without redrawing; rows change only at the next refresh or setTariffs.
     * selectPosition also redraws.
     */
    fun setSelectedPosition(position: Int) {
        selected = position
    }

    fun selectPosition(position: Int) {
        selected = position
        refresh()
    }

    fun setTariffs(tariffs: List<TariffEstimate>) {
        this.tariffs = tariffs
        refresh()
        // associateBy keeps the list's order. When two estimates share an id, the later one is
        // kept.
        callbacks?.showTariffEstimates(LinkedHashMap(tariffs.associateBy { it.tariffId }))
        callbacks?.onEstimateUpdated(null, null, tariffs, tariffs.getOrNull(selected)?.price)
    }

    /**
     * Rebinds every row, which moves the selected mark.
     */
    fun refresh() = adapter!!.notifyDataSetChanged()

    fun scrollToTariff(position: Int) = scrollToPosition(position)

    private inner class TariffAdapter : Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_tariff, parent, false)) {}

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val estimate = tariffs[position]
            with(holder.itemView) {
                isSelected = position == selected
                findViewById<TextView>(R.id.itemTariffNameTextView).text = estimate.tariff.name
                findViewById<TextView>(R.id.itemTariffPriceTextView).text = tariffPresenter?.priceText(estimate)
                // Reads adapterPosition at tap time rather than the bound position, since rows are
                // reused and the list can change after binding.
                setOnClickListener { onTariffClicked(holder.adapterPosition) }
            }
        }

        override fun getItemCount() = tariffs.size
    }

    private fun onTariffClicked(position: Int) {
        // NO_POSITION comes when the row's position is not known, for example while it is being
        // removed.
        if (position == NO_POSITION) return
        // A tap on the selected row leaves the selection as it is.
        if (position == selected) return recyclerCallback?.onPositionSelected(position) ?: Unit
        selectPosition(position)
        callbacks?.onTariffChosen(tariffs[position].tariffId)
    }
}
