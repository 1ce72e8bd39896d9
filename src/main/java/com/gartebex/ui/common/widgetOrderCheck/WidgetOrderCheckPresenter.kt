package com.gartebex.ui.common.widgetOrderCheck

import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import di.App
import model.CheckItem
import moxy.InjectViewState
import ordercheck.OrderCheckView

/** A receipt's rows, and the totals under them when there are any. */
@InjectViewState
class WidgetOrderCheckPresenter(private val sign: String = App.instance.getString(R.string.currency_sign)) :
    BasePresenter<OrderCheckView>() {

    /**
     * Null rows are passed as an empty list, while null totals stay null. The sign is read once,
     * when the presenter is created.
     */
    fun setCheckItems(result: ArrayList<CheckItem>?, additional: ArrayList<CheckItem>?) =
        viewState.showCheckItems(result ?: arrayListOf(), additional, sign)
}
