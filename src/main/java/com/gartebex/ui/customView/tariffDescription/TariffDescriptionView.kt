/*
 * Panel that inflates its own layout and shows one tariff estimate's name, description and
 * TariffPresenter price text. enrichWithDataForUpdater picks the estimate by position, remembers
 * it, makes the panel visible and reports the position. The select button then hands the
 * remembered tariff id and position to the selected handler and hides the panel. setEstimates only
 * refreshes the estimate already shown, found by its tariff id, so a panel not yet filled stays
 * empty. Both handlers are no-ops until set.
 */
package com.gartebex.ui.customView.tariffDescription

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import by.bertel.kareta.client.R
import model.TariffEstimate
import tariff.TariffPresenter
import utils.hide
import utils.show

/** The description of one tariff over the tariff list, with its price and a button to choose it. */
class TariffDescriptionView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var onSelected: (Long, Int) -> Unit = { _, _ -> }
    private var onPosition: (Int) -> Unit = {}
    private var shown: TariffEstimate? = null
    /**
     * Set only by enrichWithDataForUpdater; setEstimates leaves it as it is.
     */
    private var position = 0
    private val tariffPresenter = TariffPresenter()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_tariff_description, this, true)
        findViewById<TextView>(R.id.tariffDescriptionSelectTextView).setOnClickListener {
            // With nothing shown yet nothing is reported, but the panel still hides.
            shown?.let { onSelected(it.tariffId, position) }
            returnToTariffs()
        }
    }

    fun setSelectedHandler(handler: (Long, Int) -> Unit) {
        onSelected = handler
    }

    fun setPositionHandler(handler: (Int) -> Unit) {
        onPosition = handler
    }

    fun returnToTariffs() = hide()

    fun enrichWithDataForUpdater(tariffs: List<TariffEstimate>, position: Int) {
        // An out-of-range position changes nothing: position, text and visibility stay. For
        // example, position 3 of a three-item list.
        val estimate = tariffs.getOrNull(position) ?: return
        this.position = position
        showEstimate(estimate)
        show()
        onPosition(position)
    }

    /** Takes newer prices; the one shown is updated. */
    fun setEstimates(estimates: LinkedHashMap<Long, TariffEstimate>) {
        // If the new map lacks the shown tariff's id, the text stays as it was.
        shown?.let { estimates[it.tariffId] }?.let { showEstimate(it) }
    }

    private fun showEstimate(estimate: TariffEstimate) {
        shown = estimate
        findViewById<TextView>(R.id.tariffDescriptionNameTextView).text = estimate.tariff.name
        findViewById<TextView>(R.id.tariffDescriptionTextView).text = estimate.tariff.description
        findViewById<TextView>(R.id.tariffDescriptionPriceTextView).text = tariffPresenter.priceText(estimate)
    }
}
