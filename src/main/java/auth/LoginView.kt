package auth

import model.CountryInfo
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface LoginView : MvpView {
    @OneExecution
    fun onSiteKeyReceived(siteKey: String)

    @OneExecution
    fun hideKeyboard()

    fun showCountry(country: CountryInfo)

    @OneExecution
    fun showInvalidNumberError()

    @OneExecution
    fun showCountryPicker(countryList: List<CountryInfo>)
}
