/*
 * Shows the app's version and links to the user agreement and privacy policy on an about screen,
 * with AboutAppPresenter supplying both through the AboutAppView callbacks. Each non-null URL
 * becomes an HTML anchor in its text view. The link movement method set in onViewCreated makes
 * those anchors open on tap.
 */
package com.gartebex.ui.main.aboutApp

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import by.bertel.kareta.client.R
import g6.AboutAppView
import utils.setVisible
import kotlinx.android.synthetic.main.fragment_about_app.*
import moxy.presenter.InjectPresenter
import u4.BackClickListener
import base.BaseFragment

class AboutAppFragment : BaseFragment(), AboutAppView {

    @InjectPresenter
    internal lateinit var presenter: AboutAppPresenter

    private val layoutId = R.layout.fragment_about_app

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun showLinks(userAgreement: String?, privatePolicy: String?) {
        if (userAgreement != null) {
            aboutAppUserAgreementTextView.apply {
                text = Html.fromHtml(
                    "<a href=$userAgreement" + " >" + getString
                        (R.string.user_agreement) + "</a>"
                )
            }
        } else aboutAppUserAgreementTextView.setVisible(true)

        if (privatePolicy != null) {
            aboutAppPrivacyPolicyTextView.apply {
                text = Html.fromHtml(
                    "<a href=$privatePolicy" + " >" + getString
                        (R.string.privacy_policy) + "</a>"
                )
            }
        } else aboutAppPrivacyPolicyTextView.setVisible(true)
    }

    override fun getLayoutId() = layoutId

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar click is delegated to BackClickListener with this fragment and 1; its
        // behaviour is defined there.
        setupToolbar(toolbar, BackClickListener(this, 1))

        // Without LinkMovementMethod the anchor spans would still show but taps on them would do
        // nothing.
        aboutAppUserAgreementTextView.movementMethod =
            LinkMovementMethod.getInstance()
        aboutAppPrivacyPolicyTextView.movementMethod =
            LinkMovementMethod.getInstance()
    }

    /**
     * The label is the version resource string, a space, then appVersion, so an appVersion of "X"
     * shows as that string followed by " X".
     */
    @SuppressLint("SetTextI18n")
    override fun setAppVersion(appVersion: String) {
        aboutAppVersionTextView.text = getString(R.string.version) + " " + appVersion
    }

}
