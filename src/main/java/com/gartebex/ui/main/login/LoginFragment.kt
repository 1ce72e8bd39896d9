/*
 * Phone-number login screen that sends user actions to LoginPresenter and draws what the presenter
 * pushes back through LoginView. When a country is shown, applyCountry resets the number field and
 * sets the dial code, flag and hint. It then gives the ISO code to the presenter and attaches a
 * fresh PhoneNumberWatcher for that country's format. The Next button joins the dial code and the
 * typed number into one string for the presenter. onSiteKeyReceived runs the SafetyNet reCAPTCHA
 * check for a given site key and returns a non-empty token through onRecaptchaToken. Countries are
 * picked in a dialog whose adapter gets a CountrySelectedListener built from this fragment and
 * that dialog.
 */
package com.gartebex.ui.main.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import auth.CountryAdapter
import auth.LoginView
import base.BaseFragment
import by.bertel.kareta.client.R
import com.google.android.gms.safetynet.SafetyNet
import common.CountryFlags
import model.CountryInfo
import moxy.presenter.InjectPresenter
import phone.PhoneNumberWatcher
import utils.ViewUtils

class LoginFragment : BaseFragment(), LoginView {

    @InjectPresenter
    lateinit var presenter: LoginPresenter

    private val layoutId: Int = R.layout.fragment_login

    /**
     * Holds the watcher currently attached to the number field, so applyCountry can detach it
     * before attaching the next one; otherwise both formatters would react to every edit.
     */
    private var phoneTextWatcher: PhoneNumberWatcher? = null


    override fun onSiteKeyReceived(siteKey: String) {
        val client = SafetyNet.getClient(requireContext().applicationContext)
        // siteKey comes from the presenter callback that triggers this method.
        val task = client.verifyWithRecaptcha(siteKey)
        // The success callback runs on the presenter's executor, so onRecaptchaToken is called on
        // whatever thread that executor uses.
        task.addOnSuccessListener(presenter.executor) {
            val token = it.tokenResult
            // A null or empty token is dropped without any message to the user.
            if(!token.isNullOrEmpty()){
                presenter.onRecaptchaToken(token)
            }
        }
        // Without an executor, the failure and cancel listeners run on the main thread, which is
        // what the toast calls need.
        task.addOnFailureListener{
            ViewUtils.showToast(this,"Failed to process reCaptcha: ${it}")
        }
        task.addOnCanceledListener{
            ViewUtils.showToast(this,"Failed to retrieve reCaptcha")
        }
    }

    override fun getLayoutId(): Int = layoutId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument is optional; if it is absent, setBackToScreen is not called.
        arguments?.getString("isBackToScreenKey")?.let { presenter.setBackToScreen(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar's back arrow takes the same presenter route as the system back key.
        requireView().findViewById<Toolbar>(R.id.toolbar).let { setupToolbar(it){presenter.onBackPressed()} }

        ViewUtils.showKeyboard(requireView().findViewById<EditText>(R.id.loginPhoneNumberEditText))

        ViewUtils.setOnClick(requireView().findViewById<View>(
            R.id.loginDropDownView
        )){
            presenter.onCountryPickerClicked()
        }

        ViewUtils.setOnClick(requireView().findViewById<ImageView>(
            R.id.loginEraseNumberImageView
        )){
            requireView().findViewById<EditText>(
                R.id.loginPhoneNumberEditText
            ).text.clear()
        }

        ViewUtils.setOnClick(requireView().findViewById<ImageView>(
            R.id.loginNextImageView
        )){
            // Example: a code view showing "+375" and a typed "291234567" send "+375 291234567".
            // The space between the two parts is always added.
            presenter.onNextClicked("${requireView().findViewById<TextView>(
                R.id.loginCountryPhoneCodeEditText
            ).text} ${
                requireView().findViewById<EditText>(R.id.loginPhoneNumberEditText).text}")
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        presenter.onBackPressed()
        // Back is always consumed; where to go next is left to the presenter.
        return true
    }

    override fun hideKeyboard() {
        view?.let { ViewUtils.hideKeyboard(it) }
    }

    override fun showCountry(country: CountryInfo) {
        applyCountry(country)
    }

    private fun applyCountry(country: CountryInfo) {
        // For example, phoneCode 375 becomes "+375".
        val fullCountryPhoneCode = "+${country.phoneCode}"

        // A country with an empty ISO code gets a fixed placeholder of X characters instead of its
        // own hint.
        val phoneNumberHintXs: String =
            if (country.isoCode == "") "XXXXXXXXXXXXXX" else country.phoneHint

        //clear input number
        requireView().findViewById<EditText>(R.id.loginPhoneNumberEditText).text.clear()
        //apply phone code
        requireView().findViewById<TextView>(
            R.id.loginCountryPhoneCodeEditText
        ).text = fullCountryPhoneCode

        //apply flag
        CountryFlags.getFlagResId(country.isoCode.lowercase())?.let{flagResId->
            requireView().findViewById<ImageView>(
                R.id.loginCountryFlagImageView
            ).apply{
                setImageResource(flagResId)
                ViewUtils.show(this)
            } }
            ?: run {
                // If CountryFlags has no resource for the lowercased code, the image is hidden so
                // the previous country's flag does not stay visible.
                requireView().findViewById<ImageView>(
                    R.id.loginCountryFlagImageView
                ).apply{
                    ViewUtils.hide(this,true)
                } }

        requireView().findViewById<EditText>(
            R.id.loginPhoneNumberEditText
        ).hint = phoneNumberHintXs

        //change phone number region
        presenter.setRegion(country.isoCode)

        //change phone format
        if (phoneTextWatcher != null) {
            // The clear above runs while the old watcher is still attached; it is removed only
            // now, before the new format takes over.
            requireView().findViewById<EditText>(
                R.id.loginPhoneNumberEditText
            ).removeTextChangedListener(phoneTextWatcher)
        }

        val phoneFormat = country.phoneFormat
        // The new watcher is bound to the same EditText using the selected country's format
        // string.
        phoneTextWatcher = PhoneNumberWatcher(phoneFormat,requireView().findViewById<EditText>(
            R.id.loginPhoneNumberEditText
        ))
        requireView().findViewById<EditText>(
            R.id.loginPhoneNumberEditText
        ).addTextChangedListener(phoneTextWatcher)

        // The watcher also becomes the focus listener, replacing any earlier one on this field.
        requireView().findViewById<EditText>(
            R.id.loginPhoneNumberEditText
        )
            .onFocusChangeListener = phoneTextWatcher

    }

    override fun showInvalidNumberError() {
        ViewUtils.showSnackBar(this,R.string.login_registration_invalid_number_message)
    }

    override fun showCountryPicker(countryList: List<CountryInfo>) {

        // An empty list opens no dialog at all.
        if(countryList.isEmpty())return

        // If the fragment is not attached to an activity, it returns quietly without showing
        // anything.
        val parentActivity = activity?:return
        // The view is inflated with no parent, because the AlertDialog supplies the container.
        LayoutInflater.from(parentActivity).inflate(R.layout.dialog_pick_country,null).let{view->

            val dialog = AlertDialog.Builder(parentActivity)
                .setView(view)
                .create()
            view.findViewById<RecyclerView>(R.id.dialogPickCountryRecyclerView).let{rView->
               rView.removeAllViews()
                rView.layoutManager = LinearLayoutManager(rView.context, RecyclerView.VERTICAL, false)
                // A new CountrySelectedListener is built for each dialog, so it holds this
                // fragment and the exact dialog instance it belongs to.
                rView.adapter = CountryAdapter(countryList, CountrySelectedListener(this,dialog))
            }
            dialog.show()
        }
    }
}
