/*
 * Sends a click on its view to the presenter's deleteRoute.
 */
package com.gartebex.ui.main.orderProlongation

import android.view.View

class DeleteRouteClickListener(private val fragment: OrderProlongationFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.deleteRoute()
}
