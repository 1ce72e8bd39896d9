/*
 * Shows a consent sentence that links to the user agreement and the privacy policy, and an accept
 * button that moves on to login. The presenter's first attach calls showLinks with two URLs. Any
 * argument key handed to this fragment is passed on to the presenter before that, in onCreate.
 * Tapping accept makes the presenter navigate to LoginScreen with that key.
 */
package com.gartebex.ui.main.agreement

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import by.bertel.kareta.client.R
import utils.setClickListener
import i6.AgreementView
import i6.BackClickListener
import kotlinx.android.synthetic.main.fragment_agreement.*
import moxy.presenter.InjectPresenter
import base.BaseFragment

class AgreementFragment : BaseFragment(), AgreementView {

    @InjectPresenter
    internal lateinit var presenter: AgreementPresenter

    private val layoutId = R.layout.fragment_agreement

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun showLinks(userAgreement: String?, privatePolicy: String?) {
        // Four branches join the same four strings in one order: accept_terms, user_agreement,
        // private_policy_text, privacy_policy. Only a part with a non-null URL is wrapped in an
        // anchor. For example, a null privatePolicy gives a linked user_agreement and a plain
        // privacy_policy.
        val text = if (userAgreement != null && privatePolicy != null) {
            "${getString(R.string.accept_terms)}" +
                    "<a href=$userAgreement" + " >" +
                    "${getString(R.string.user_agreement)}</a>" +
                    "${getString(R.string.private_policy_text)}" +
                    "<a href=$privatePolicy" + " >" + getString(
                R.string.privacy_policy
            ) +
                    "</a>"
        } else if (userAgreement != null) {
            "${getString(R.string.accept_terms)}" +
                    "<a href=$userAgreement" + " >" +
                    "${getString(R.string.user_agreement)}</a>" +
                    "${getString(R.string.private_policy_text)}" +
                    "${getString(R.string.privacy_policy)}"
        } else if (privatePolicy != null) {
            "${getString(R.string.accept_terms)}" +
                    "${getString(R.string.user_agreement)}" +
                    "${getString(R.string.private_policy_text)}" +
                    "<a href=$privatePolicy" + " >" + getString(
                R.string.privacy_policy
            ) +
                    "</a>"
        } else {
            "${getString(R.string.accept_terms)}" +
                    "${getString(R.string.user_agreement)}" +
                    "${getString(R.string.private_policy_text)}" +
                    "${getString(R.string.privacy_policy)}"
        }
        agreementUserTextView.apply {
            // Html.fromHtml turns the anchors into link spans, which LinkMovementMethod, set in
            // onViewCreated, makes tappable.
            setText(Html.fromHtml(text))
        }
    }


    override fun getLayoutId() = layoutId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the presenter keeps its null key.
        arguments?.let {
            // A missing "isBackToScreenKey" entry yields null, which is passed on unchanged.
            val backToScreenKey = it.getString("isBackToScreenKey")
            presenter.setBackToScreenKey(backToScreenKey)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(toolbar, BackClickListener(this, 0))

        agreementUserTextView.movementMethod = LinkMovementMethod.getInstance()

        agreementAcceptTextView.setClickListener {
            presenter.openLoginScreen()
        }

    }
}
