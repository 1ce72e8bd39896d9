package com.gartebex.ui.main.paymentMethods.additionCard

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

/** Shows the bar while a page loads, and tells each address the WebView goes to. */
class AdditionCardWebViewClient(private val progressBar: ProgressBar, private val onPageStarted: (String) -> Unit) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        progressBar.visibility = View.VISIBLE
        // Each page start is passed on, so the presenter sees the return address when it loads.
        onPageStarted(url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        progressBar.visibility = View.GONE
    }
}
