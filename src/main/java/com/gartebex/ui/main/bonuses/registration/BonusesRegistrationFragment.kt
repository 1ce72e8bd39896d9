/*
 * Lets the user enter a referral code by typing it or by scanning a QR code, then hands it to the
 * presenter for registration. onViewCreated wires up the toolbar, the initial focus, the text-size
 * switching, the submit button and the scan icon. The scan icon either launches ScanQrCodeActivity
 * or asks for the camera permission. onActivityResult copies a scanned code back into the same
 * EditText. hideKeyboard lets the presenter close the keyboard through the view interface.
 */
package com.gartebex.ui.main.bonuses.registration

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import by.bertel.kareta.client.R
import com.gartebex.ui.scanQrCode.ScanQrCodeActivity
import utils.closeKeyboard
import utils.onClick
import utils.onTextChanged
import clicklisteners.BackClickListener
import bonusregistration.BonusesRegistrationView
import moxy.presenter.InjectPresenter
import base.BaseFragment

class BonusesRegistrationFragment : BaseFragment(), BonusesRegistrationView {

    @InjectPresenter
    lateinit var presenter: BonusesRegistrationPresenter

    override fun getLayoutId(): Int = R.layout.fragment_bonuses_registration

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        initToolbar(toolbar, R.drawable.ic_arrow_back_white_24dp, BackClickListener(this, 1))

        // Focusing the field on open lets the user start typing the code at once.
        view.findViewById<EditText>(R.id.bonusesRegistrationReferralCodeEditText).requestFocus()

        // The size is small while the field is empty and large once it holds text. Typing the
        // first character moves it from 14sp to 24sp, and clearing the field returns it to 14sp.
        view.findViewById<EditText>(R.id.bonusesRegistrationReferralCodeEditText).onTextChanged {
            if (it.isEmpty()) {
                view.findViewById<EditText>(R.id.bonusesRegistrationReferralCodeEditText).textSize = 14f
            } else {
                view.findViewById<EditText>(R.id.bonusesRegistrationReferralCodeEditText).textSize = 24f
            }
        }

        view.findViewById<TextView>(R.id.bonusesRegistrationButtonTextView).onClick {
            // The keyboard is closed before registering. The text is passed exactly as typed, with
            // no trimming or empty check in this fragment.
            it.closeKeyboard()
            presenter.registerReferralCode(view.findViewById<EditText>(R.id.bonusesRegistrationReferralCodeEditText).text.toString())
        }

        view.findViewById<ImageView>(R.id.bonusesRegistrationQrCodeImageView).onClick {
            // activity is null when the fragment is detached, and in that case the tap does
            // nothing.
            activity?.let { activity ->
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // Request code 1004 must match the branch in onActivityResult, or the scanned
                    // code is never read back.
                    startActivityForResult(
                        Intent(activity, ScanQrCodeActivity::class.java),
                        1004
                    )
                } else {
                    // Without the permission, this tap only shows the permission prompt and does
                    // not start the scanner.
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.CAMERA), 6
                    )
                }
            }
        }
    }

    override fun hideKeyboard() {
        // view is null once the fragment's view is destroyed, so the call then does nothing.
        view?.closeKeyboard()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the scanner's request code is handled; results for any other request code are
        // ignored here.
        when (requestCode) {
            //ScanQrCodeActivity
            1004 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    // A successful result without a code (the user backed out) leaves the field unchanged.
                    val qrCode = data?.getStringExtra("qrCode")
                    if (!qrCode.isNullOrEmpty()) {
                        // view!! throws if the result arrives while the fragment has no view.
                        view!!.findViewById<EditText>(R.id.bonusesRegistrationReferralCodeEditText).setText(qrCode)
                    }
                }
                else -> {
                    // Every result other than RESULT_OK, including RESULT_CANCELED, ends in this
                    // short toast and leaves the field untouched.
                    Toast.makeText(
                        context,
                        R.string.profile_return_result_uri_error_message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    companion object {
        const val defaultValue = 0
    }
}
