/*
 * Lets the user edit one email value: the presenter fills the field through showEmail, and save
 * sends the typed text to the presenter only when it is empty or matches the platform email
 * pattern. Any other text opens a one-button error dialog. The fragment keeps at most one dialog
 * handle, replaces it on each new error and dismisses it when the view is destroyed.
 */
package com.gartebex.ui.main.profileScreen.editProfileEmail

import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import by.bertel.kareta.client.R
import utils.hideSoftKeyboard
import utils.onClick
import utils.showKeyboard
import dialogs.DialogBuilder
import dialogs.DialogHandle
import kotlinx.android.synthetic.main.fragment_profile_edit_email.*
import moxy.presenter.InjectPresenter
import base.BaseFragment
import y7.EditProfileEmailView

class EditProfileEmailFragment : BaseFragment(), EditProfileEmailView {

    @InjectPresenter
    lateinit var presenter : EditProfileEmailPresenter

    private var dialog : DialogHandle? = null

    override fun showEmail(email: String) {
        editProfileEmailClientEmailEditText.setText(email)
        editProfileEmailClientEmailEditText.setSelection(editProfileEmailClientEmailEditText.text.length)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile_edit_email
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes an error dialog that is still open so it does not outlive the view it was built
        // for.
        dialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setupToolbar { navigateBack() }

        editProfileEmailEraseImageView.onClick { editProfileEmailClientEmailEditText.text.clear() }

        editProfileEmailSaveTextView.onClick {
            val email = editProfileEmailClientEmailEditText.text.toString()
            // Empty input is passed to the presenter as well
            if (isValidEmail(email) || email.isEmpty()) {
                presenter.saveEmail(editProfileEmailClientEmailEditText.text.toString())
            } else {
                showInvalidEmailDialog()
            }
        }

        editProfileEmailClientEmailEditText.showKeyboard()
    }

    /**
     * Returns false for empty text, which is why the save handler checks emptiness on its own.
     */
    private fun isValidEmail(email: String): Boolean =
            !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    companion object {

        private fun EditProfileEmailFragment.showInvalidEmailDialog() {
            val context = context ?: return
            // Closes an earlier error dialog so repeated invalid saves leave only one on screen.
            dialog?.dismiss()

            val builder = DialogBuilder(context).apply {
                setMessage(getString(R.string.dialog_invalid_email_info))
                setPositiveButton(getString(R.string.ok))
            }

            dialog = builder.build()
            dialog?.show()
        }
    }

    override fun hideKeyboard() {
        view?.hideSoftKeyboard()
    }
}
