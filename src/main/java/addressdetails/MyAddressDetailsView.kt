package addressdetails

import model.MyAddress
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface MyAddressDetailsView : MvpView {
    fun showMyAddress(myAddress: MyAddress)

    @OneExecution
    fun hideKeyboard()
}
