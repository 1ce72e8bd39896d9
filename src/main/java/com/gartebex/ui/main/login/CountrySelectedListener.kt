package com.gartebex.ui.main.login

import androidx.appcompat.app.AlertDialog
import model.CountryInfo

/** Closes the country picker and takes the picked country. */
class CountrySelectedListener(private val fragment: LoginFragment, private val dialog: AlertDialog) : (CountryInfo) -> Unit {
    override fun invoke(country: CountryInfo) {
        // The picker closes before the presenter reacts to the pick.
        dialog.dismiss()
        fragment.presenter.onCountrySelected(country)
    }
}
