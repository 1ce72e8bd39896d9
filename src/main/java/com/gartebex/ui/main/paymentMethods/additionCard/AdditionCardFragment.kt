/*
 * Shows an external card-addition page inside a WebView and reports page loads to
 * AdditionCardPresenter. onCreate hands the CardAdditionRef from the fragment arguments to the
 * presenter. onViewCreated configures the WebView and installs AdditionCardWebViewClient, which
 * drives the progress bar and forwards page-start events to presenter.onPageStarted. The presenter
 * then calls loadRedirectUrl through AdditionCardView to open a page, and back presses go to
 * presenter.goBack.
 */
package com.gartebex.ui.main.paymentMethods.additionCard

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import by.bertel.kareta.client.R
import i5.ToolbarNavigationListener
import moxy.presenter.InjectPresenter
import model.CardAdditionRef
import t7.AdditionCardView
import base.BaseFragment

class AdditionCardFragment : BaseFragment(), AdditionCardView {

    @InjectPresenter
    lateinit var presenter: AdditionCardPresenter

    companion object {
        const val defaultValue = 0
    }

    /**
     * The WebView is looked up on each call through requireView, so this must run while the view
     * exists; requireView throws IllegalStateException before the view is created or after it is
     * destroyed.
     */
    override fun loadRedirectUrl(redirectUrl: String) {
        val webView = requireView().findViewById<WebView>(R.id.additionalCardWebView)
        webView.loadUrl(redirectUrl)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no "cardAdditionRef" parcelable, the presenter's
        // cardAdditionRef is left unset.
        this.arguments?.let {
            val cardAdditionRef = it.getParcelable<CardAdditionRef>("cardAdditionRef")
            cardAdditionRef?.let {
                presenter.cardAdditionRef = it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar: Toolbar = requireView().findViewById(R.id.toolbar)
        setupToolbar(toolbar, ToolbarNavigationListener(3, this, view))
        val progressBar = requireView().findViewById<ProgressBar>(R.id.additionalCardProgressBar)
        val webSettings = requireView().findViewById<WebView>(R.id.additionalCardWebView).settings
        // JavaScript is turned on so that scripted pages in the flow can run.
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.defaultTextEncodingName = "utf-8" // кодировка
        webSettings.userAgentString =
            "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:28.0) Gecko/20100101 Firefox/28.0"
        webSettings.builtInZoomControls = true
        // LOAD_NO_CACHE together with clearCache(true) below makes each page come from the network
        // rather than from stored copies.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        val webView = requireView().findViewById<WebView>(R.id.additionalCardWebView)
        // The lambda forwards whatever value the client reports at page start to the presenter,
        // which decides what to do next.
        webView.webViewClient = AdditionCardWebViewClient(progressBar) { presenter.onPageStarted(it) }
        // The scale is a percentage, so 1 starts at the smallest zoom; with wide viewport and
        // overview mode this lets the page open zoomed out to the screen width.
        webView.setInitialScale(1)
        webView.clearCache(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_addition_card
    }

    override fun onBackPressed(): Boolean {
        // Always returns true and leaves the navigation decision to presenter.goBack.
        presenter.goBack()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
