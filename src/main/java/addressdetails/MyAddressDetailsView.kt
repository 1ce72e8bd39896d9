/*
 * Commands for a saved-address screen. showMyAddress has no OneExecution mark, while the keyboard
 * and message commands do and are not replayed.
 */
package addressdetails

import androidx.annotation.StringRes
import model.MyAddress
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface MyAddressDetailsView : MvpView {
    fun showMyAddress(myAddress: MyAddress)

    @OneExecution
    fun hideKeyboard()

    @OneExecution
    fun showMessage(@StringRes messageStringId: Int)
}
