/*
 * View contract for a finished order: its rating and details, and the price as whole part,
 * fractional part and currency sign.
 */
package completion

import model.OrderInfo
import moxy.MvpView

interface OrderCompletionView : MvpView {
    fun showRating(rating: Int)
    fun showOrderInfo(orderInfo: OrderInfo)
    fun showIntPartOfPrice(intPartOfPrice: String)
    fun showFractionalPartOfPrice(fractionalPartOfPrice: String)
    fun showCurrencySign(currencySign: String)
}
