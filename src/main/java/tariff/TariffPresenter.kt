package tariff

import di.App
import by.bertel.kareta.client.R
import model.TariffEstimate
import javax.inject.Inject

/** Says what a tariff costs: the route's price, or the tariff's minimum while there is no route. */
class TariffPresenter @Inject constructor() {
    fun priceText(estimate: TariffEstimate): String {
        val price = estimate.price
        // With a price, the route's price is shown. Without one, "from" the tariff's minimum is
        // shown.
        return if (price != null) App.instance.getString(R.string.tariff_price, price)
        else App.instance.getString(R.string.tariff_price_from, estimate.tariff.minPrice)
    }
}
