/*
 * Confirms a registration with a code sent to a phone number. The screen data from the arguments
 * goes to ConfirmRegistrationPresenter. The PinView reports the entered code, and two text buttons
 * ask for a new SMS or a call. The presenter then drives the screen through the view methods.
 * These show or hide the countdown and the buttons, set the phone number, and show errors in a
 * bottom sheet. Each of these methods finds its view through requireView, so it may only be called
 * while the fragment has a view.
 */
package com.gartebex.ui.main.confirmRegistration

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.os.Bundle
import base.BaseFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import confirmregistration.ConfirmRegistrationView
import com.gartebex.ui.customView.PinView
import com.gartebex.ui.navigation.ConfirmRegistrationScreenData
import registration.ToolbarNavigationAction
import utils.hide
import utils.hideKeyboard
import utils.onClick
import utils.show
import utils.showKeyboard
import by.bertel.kareta.client.R
import moxy.presenter.InjectPresenter

class ConfirmRegistrationFragment : BaseFragment(), ConfirmRegistrationView {

    companion object {
        const val defaultId = 0
    }

    @InjectPresenter
    lateinit var presenter: ConfirmRegistrationPresenter

    override fun getLayoutId() = R.layout.fragment_confirm_registration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments or this key are missing, the presenter receives no confirmation info
        // and nothing else happens.
        arguments?.getParcelable<ConfirmRegistrationScreenData>("confirmationInfo")?.let {
            presenter.setConfirmationInfo(it)
        }
    }

    /**
     * Opens the keyboard on the pin field each time the fragment starts, not only when it is first
     * created.
     */
    override fun onStart() {
        super.onStart()
        with(requireView().findViewById<PinView>(R.id.confirmRegistrationSMSCodePinview)) {
            showKeyboard()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireView()) {
            setupToolbar(
                toolbar = findViewById(R.id.toolbar),
                action = ToolbarNavigationAction(this@ConfirmRegistrationFragment, 1)
            )

            findViewById<PinView>(R.id.confirmRegistrationSMSCodePinview)
                .setOnPinEnteredListener {
                    // The presenter receives the code the pin view reports as entered and decides
                    // what follows.
                    presenter.onCodeEntered(it)
                }

            findViewById<TextView>(R.id.confirmRegistrationRequestSMSTextView)
                .onClick {
                    presenter.resendSms()
                }

            findViewById<TextView>(R.id.confirmRegistrationRequestCallTextView)
                .onClick {
                    presenter.requestCall()
                }
        }
    }

    // -------------------------------------------------------------------------------------
    // region [ View Interface Methods ]
    override fun showBlockedTime(blockedTime: Int) {
        val waitInfoText = when {
            // Single-digit seconds get a leading zero: 7 gives "00:07", while 42 gives "00:42".
            blockedTime < 10 -> getString(R.string.request_wait_info, "00:0$blockedTime")
            else -> getString(R.string.request_wait_info, "00:$blockedTime")
        }
        // This only sets the text; showWaitCount and hideWaitCount control whether the label is
        // visible.
        requireView()
            .findViewById<TextView>(R.id.confirmRegistrationRequestWaitCountTextView)
            .text = waitInfoText
    }

    override fun showWaitCount() {
        requireView()
            .findViewById<TextView>(R.id.confirmRegistrationRequestWaitCountTextView)
            .show(true)
    }

    override fun showCallButton() {
        requireView()
            .findViewById<TextView>(R.id.confirmRegistrationRequestCallTextView)
            .show(true)
    }

    override fun showPhoneNumber(phoneNumber: String) {
        requireView()
            .findViewById<TextView>(R.id.confirmRegistrationTargetPhoneTextView)
            .text = phoneNumber
    }

    override fun showSmsButton() {
        requireView()
            .findViewById<TextView>(R.id.confirmRegistrationRequestSMSTextView)
            .show(true)
    }

    override fun hideWaitCount() {
        requireView()
            .findViewById<TextView>(R.id.confirmRegistrationRequestWaitCountTextView)
            .hide()
    }

    override fun hideCallButton() {
        requireView()
            .findViewById<TextView>(R.id.confirmRegistrationRequestCallTextView)
            .hide()
    }

    override fun hideSmsButton() {
        requireView()
            .findViewById<TextView>(R.id.confirmRegistrationRequestSMSTextView)
            .hide()
    }

    override fun hideKeyboard() {
        // With view as the receiver, this resolves to the View extension rather than calling this
        // method again. If the fragment has no view, nothing happens.
        view?.hideKeyboard()
    }

    override fun showConfirmError() {
        // Passes isEndFinish false, unlike callers that may pass true to end the screen after the
        // dialog.
        showErrorDialog(
            infoText = getString(R.string.dialog_error_confirm_info),
            isEndFinish = false
        )
    }

    override fun showErrorDialog(infoText: String, isEndFinish: Boolean) {

        with(requireView().findViewById<PinView>(R.id.confirmRegistrationSMSCodePinview)) {
            // Clears the pin so the next attempt starts empty, then invalidates and lays it out
            // again so the empty field is redrawn at once.
            setText("")
            invalidate()
            requestLayout()
            // Qualified so the fragment's own hideKeyboard runs; without the label the PinView
            // receiver would pick the View extension instead.
            this@ConfirmRegistrationFragment.hideKeyboard()
        }

        // With no context, no sheet is shown, although the pin has already been cleared and the
        // keyboard hidden.
        context?.let { ctx ->
            val dialog = BottomSheetDialog(ctx)
            // Inflated with a null parent, because the dialog sets this view as its content
            // itself.
            val view = layoutInflater.inflate(R.layout.dialog_confirm_error, null)
            view.findViewById<ImageView>(R.id.confirmErrorDialogDismissImageView)
                .onClick(
                    ErrorDialogDismissListener(
                        dialog,
                        isEndFinish,
                        this
                    )
                )
            view.findViewById<TextView>(R.id.confirmErrorDialogInfoTextView)
                .text = infoText
            dialog.setContentView(view)

            dialog.show()
        }
    }


    // endregion


}
