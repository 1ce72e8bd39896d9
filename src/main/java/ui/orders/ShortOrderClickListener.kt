/*
 * A click listener that passes its fixed order to the action on every click.
 */
package ui.orders

import android.view.View
import model.ShortOrderInfo

class ShortOrderClickListener(private val order: ShortOrderInfo, private val action: (ShortOrderInfo) -> Unit) :
    View.OnClickListener {
    override fun onClick(v: View) = action(order)
}
