/*
 * Shows the receipt items, an optional second list of extra items, and the sign text.
 */
package ordercheck

import model.CheckItem
import moxy.MvpView

interface OrderCheckView : MvpView {
    fun showCheckItems(resultCheckItemsList: ArrayList<CheckItem>, additionalResultCheckItemsList: ArrayList<CheckItem>?, sign: String)
}
