/*
 * Shows an order check. onCreate passes two parcelable CheckItem lists from the arguments to the
 * presenter. showCheckItems inflates one name/value row per item, and each value is formatAmount
 * output followed by a space and the sign. The optional additional list fills a second container
 * below a separator, and its names use a bold condensed font.
 */
package com.gartebex.ui.common.widgetOrderCheck

import android.graphics.Typeface
import android.os.Bundle
import base.BaseFragment
import kotlinx.android.synthetic.main.item_check_row.view.*
import kotlinx.android.synthetic.main.view_widget_check.*
import model.CheckItem
import ordercheck.OrderCheckView
import utils.formatAmount
import utils.showView
import moxy.presenter.InjectPresenter
import by.bertel.kareta.client.R

class WidgetOrderCheckFragment : BaseFragment(), OrderCheckView {

    @InjectPresenter lateinit var presenter: WidgetOrderCheckPresenter

    override fun getLayoutId() = R.layout.view_widget_check

    override fun showCheckItems(resultCheckItemsList: ArrayList<CheckItem>, additionalResultCheckItemsList: ArrayList<CheckItem>?, sign: String) {

        // Rows are appended without clearing, so a second call adds to the rows already shown.
        resultCheckItemsList.forEach {

            val checkResultRow = layoutInflater.inflate(
                R.layout.item_check_row,
                checkResultCheckItemsLinearLayout,
                false
            )

            val value = formatAmount(it.value)+" "+sign

            checkResultRow.itemCheckRowNameTextView.text = it.name
            checkResultRow.itemCheckRowValueTextView.text = value

            checkResultCheckItemsLinearLayout.addView(checkResultRow)
        }

        // A null list skips both the separator and the extra rows; an empty non-null list still
        // shows the separator.
        additionalResultCheckItemsList?.let {

            showView(checkSeparatorView)

            it.forEach { item ->

                val checkAdditionalResultRow = layoutInflater.inflate(
                    R.layout.item_check_row,
                    checkAdditionalResultLinearLayout,
                    false
                )

                val value = formatAmount(item.value)+" "+sign

                checkAdditionalResultRow.itemCheckRowNameTextView.text = item.name
                checkAdditionalResultRow.itemCheckRowValueTextView.text = value

                // The font is loaded from assets for each row; when the fragment has no context,
                // the assets argument is null.
                checkAdditionalResultRow.itemCheckRowNameTextView.typeface = Typeface.createFromAsset(context?.assets, "fonts/Roboto/RobotoCondensed-Bold.ttf")

                checkAdditionalResultLinearLayout.addView(checkAdditionalResultRow)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key yields a null list for that parameter of setCheckItems.
        arguments?.let {

            presenter.setCheckItems(
                it.getParcelableArrayList("resultCheckItems"),
                it.getParcelableArrayList("additionalResultCheckItems")
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
