/*
 * Binds a fixed list of short order summaries to RecyclerView rows. Each row shows a status icon
 * and text, optional car details, the first address with any further stops, and a scheduled time
 * for created or reserved orders. The state comes from OrderState.fromId on the order's stateId,
 * and a created order with a date is shown as a scheduled one. The car, state text, time and extra
 * address views are reset on every bind because rows are recycled. Tapping a row passes its order
 * to onOrderClick.
 */
package ui.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import utils.formatAsCarRegNumber
import kotlinx.android.synthetic.main.item_orders_addresses.view.*
import kotlinx.android.synthetic.main.item_short_order_info.view.*
import model.ShortOrderInfo
import state.OrderState
import utils.formatDateTime
import utils.gone
import utils.setOnClick
import utils.visible

class ShortOrderAdapter(
    private val listShortOrderInfo: List<ShortOrderInfo>,
    private val onOrderClick: (ShortOrderInfo) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = listShortOrderInfo.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ShortOrderViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_short_order_info, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as ShortOrderViewHolder) {
            val order = listShortOrderInfo[position]
            itemView.run {
                // The whole row is the click target, wrapped in a ShortOrderClickListener for this
                // row's order.
                setOnClick(ShortOrderClickListener(order) { onOrderClick(it) })

                order.let {
                    val orderState = OrderState.fromId(it.stateId)
                    val orderStateText: Int?
                    val orderDate = it.date

                    // A CREATE order dated now or later gets the time icon instead of its state's
                    // icon. For example, a CREATE order dated an hour ahead shows
                    // ic_status_time_black48, while one dated an hour ago uses
                    // orderState.imageResource.
                    val imageRes = if (  (orderDate != null)
                        && (orderDate >= System.currentTimeMillis()) && it.stateId == OrderState.CREATE.stateId)
                        R.drawable.ic_status_time_black48
                    else
                        orderState.imageResource

                    itemOrderIconImageView.setImageResource(imageRes)

                    // Only CREATE orders can differ here: they show car_time_assigned when they
                    // have a date or their state has no text, and otherwise the state's text.
                    // Every other order uses the state's text, which may be null.
                    if(  (orderDate != null) ||  (orderState.stateText == null)) {
                        if(it.stateId == OrderState.CREATE.stateId)
                            orderStateText =  R.string.car_time_assigned
                        else
                            orderStateText = orderState.stateText
                    }else {
                        orderStateText = orderState.stateText
                    }

                    // A null text hides the view, so no label from a recycled row stays visible.
                    if (orderStateText != null) {
                        itemOrderStateTextView.visible()
                        itemOrderStateTextView.text = context.getString(orderStateText)
                    } else {
                        itemOrderStateTextView.gone()
                    }

                    val car = it.car
                    // Car views are hidden first and shown only for an order with a car, so a
                    // recycled row keeps no previous order's car.
                    itemCarContLinearLayout.gone()
                    if (car != null) {
                        // A car without carInfo leaves the car block hidden.
                        val carInfo = car.carInfo
                        if (carInfo != null) {
                            itemCarContLinearLayout.visible()
                            itemRegNumTextView.text =
                                carInfo.regNumber.formatAsCarRegNumber()
                            // The brand takes priority; without it the label is built from the
                            // manufacturer and model joined by a space.
                            itemBrandTextView.text =
                                carInfo.brand
                                    ?: "${carInfo.manufacturer} ${carInfo.model}"
                            itemColorTextView.text = carInfo.color
                        }
                    }

                    itemOrderContLinearLayout.run {
                        // The container is cleared first, so stops from a previously bound order
                        // do not pile up.
                        removeAllViews()
                        with(it.addresses) {
                            val addressesCount = size
                            if (addressesCount > 1) {
                                // The first address has its own text view below, so rows are
                                // inflated only from index 1. For example, three addresses add two
                                // rows, and one address or none adds nothing.
                                for (addressIndex in 1 until addressesCount) {
                                    val addressView = LayoutInflater.from(context)
                                        .inflate(
                                            R.layout.item_orders_addresses,
                                            this@run, false
                                        )
                                    with(addressView.addressListTextView) {
                                        // A blank address, including one of whitespace only, falls
                                        // back to the point_to_maps string.
                                        text = if (!get(addressIndex).address.isBlank())
                                            get(addressIndex).address
                                        else
                                            context.getString(
                                                R.string.point_to_maps
                                            )
                                    }
                                    addView(addressView)
                                }
                            }
                        }
                    }

                    if (it.addresses.isNotEmpty()) {
                        itemOrdersOneAddressTextView.text = it.addresses.first().address
                    }

                    // The time is hidden by default and shown only for CREATE or RESERVED orders
                    // that have a date, with formatDateTime's pair placed on two lines.
                    itemTimeTextView.gone()
                    when (it.stateId) {
                        OrderState.CREATE.stateId,
                        OrderState.RESERVED.stateId -> {
                            if (orderDate != null) {
                                itemTimeTextView.run {
                                    visible()
                                    text = formatDateTime(
                                        context,
                                        orderDate
                                    ).let { "${it.first}\n${it.second}" }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    class ShortOrderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
