/*
 * A click listener bound to one saved address, which it hands to the callback on each click.
 */
package ui.myaddress

import android.view.View
import model.MyAddress

class MyAddressClickListener(private val address: MyAddress, private val onClick: (MyAddress) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) = onClick(address)
}
