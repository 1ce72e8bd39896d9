/*
 * Sends a click on its view to the presenter's reportExit.
 */
package com.gartebex.ui.main.orderWaitingScreen

import android.view.View

class ExitClickListener(private val fragment: OrderWaitingFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.reportExit()
}
