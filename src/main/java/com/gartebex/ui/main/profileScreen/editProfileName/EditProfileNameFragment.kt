/*
 * Lets the user edit a name: the presenter fills the field through showName, the erase icon clears
 * it, and save hands the raw text to the presenter with no check here, empty or blank text
 * included.
 */
package com.gartebex.ui.main.profileScreen.editProfileName

import android.os.Bundle
import android.view.View
import by.bertel.kareta.client.R
import utils.hideSoftKeyboard
import utils.onClick
import utils.showKeyboard
import kotlinx.android.synthetic.main.fragment_profile_edit_name.*
import moxy.presenter.InjectPresenter
import base.BaseFragment
import z7.EditProfileNameView

class EditProfileNameFragment : BaseFragment(), EditProfileNameView {

    @InjectPresenter
    lateinit var presenter: EditProfileNamePresenter

    override fun showName(name: String) {
        editProfileNameClientNameEditText.setText(name)
        // Puts the cursor after the last character so further typing continues the shown name.
        editProfileNameClientNameEditText.setSelection(editProfileNameClientNameEditText.text.length)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile_edit_name
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setupToolbar { navigateBack() }

        editProfileNameEraseImageView.onClick { editProfileNameClientNameEditText.text.clear() }

        editProfileNameSaveTextView.onClick {
            presenter.saveName(editProfileNameClientNameEditText.text.toString())
        }

        // Opens the keyboard on the field as soon as the view exists.
        editProfileNameClientNameEditText.showKeyboard()
    }

    override fun hideKeyboard() {
        view?.hideSoftKeyboard()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
