/*
 * Renders a numbered list of addresses into a linear container. onCreate reads a JSON string from
 * the "addressesList" argument, parses it with Gson into Address objects and passes them to the
 * presenter. showAddresses, the view callback, rebuilds every row from scratch. Each row gets a
 * 1-based number and a name, and the first address may add a note line built from its entrance,
 * flat and comment.
 */
package com.gartebex.ui.common.widgetListAddress

import addresslist.WidgetListAddressView
import android.os.Bundle
import android.widget.TextView
import base.BaseFragment
import com.google.gson.Gson
import kotlinx.android.synthetic.main.item_adress_row.view.*
import kotlinx.android.synthetic.main.view_widget_list_address.*
import model.Address
import moxy.presenter.InjectPresenter
import by.bertel.kareta.client.R
import java.lang.reflect.Type

class WidgetListAddressFragment : BaseFragment(), WidgetListAddressView {

    @InjectPresenter lateinit var presenter: WidgetListAddressPresenter

    override fun getLayoutId() = R.layout.view_widget_list_address

    override fun showAddresses(addressesList: List<Address>, isPickup: Boolean) {

        // Clearing first makes each call replace the list rather than append duplicate rows.
        addressContainerLinearLayout.removeAllViews()

        addressesList.forEachIndexed { i, address ->

            val position = i+1

            // With attachToRoot false the row gets the container's layout params, but addView
            // below still has to attach it.
            val itemAddressRow = layoutInflater.inflate(
                R.layout.item_adress_row,
                addressContainerLinearLayout,
                false
            )

            itemAddressRow.itemAddressRowPositionTextView.text = position.toString()
            itemAddressRow.itemAddressRowNameTextView.text =
                (if (isPickup) address.name.full else address.name.short).let {
                    if (it.isBlank()) getString(R.string.point_to_maps) else it
                }

            addressContainerLinearLayout.addView(itemAddressRow)

            // Only the first (departure) address shows entrance, flat and comment
            if (i==0) {

                // A null entrance or flat becomes an empty string, so its short label appears only
                // when a value exists.
                val entrance = address.details.entrance?.run { getString(R.string.entrance_short)+this } ?: ""
                val flat = address.details.flat?.run { getString(R.string.flat_short)+this } ?: ""
                val comment = address.details.comment ?: ""

                // When all three parts are empty, no note row is inflated.
                if (entrance.isNotEmpty() || flat.isNotEmpty() || comment.isNotEmpty()) {

                    // For example, an entrance with no flat and no comment gives the entrance text
                    // followed by one space, which the code below strips.
                    val addressNote =
                        if (flat.isNotEmpty()) "$entrance $flat $comment"
                        else "$entrance $comment"


                    (layoutInflater.inflate(
                        R.layout.item_departure_address_comment,
                        addressContainerLinearLayout,
                        false
                    ) as TextView).run {

                        // A trailing space, left when the comment is empty, is removed before
                        // display.
                        text = addressNote.removeSuffix(" ")

                        addressContainerLinearLayout.addView(this)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there are no arguments or no "addressesList" key, setAddresses is never called.
        arguments?.let {

            it.getString("addressesList")?.let {

                // The TypeToken subclass keeps the generic ArrayList<Address> type that erasure
                // would otherwise lose, so Gson builds Address objects.
                val listType: Type = AddressListTypeToken().type

                val addressesList = Gson().fromJson<ArrayList<Address>>(it, listType)

                presenter.setAddresses(addressesList)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
