/*
 * Maps the server's order state ids to an icon, texts, and the controls the order screen shows. A
 * null id or an id that is not listed falls back to UNKNOWN.
 */
package state

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import by.bertel.kareta.client.R

/** The states an order goes through on the server, by the server's state id. */
enum class OrderState(
    val stateId: Int?,
    @DrawableRes val imageResource: Int,
    @StringRes val stateText: Int?,
    @StringRes val stateAdditionalText: Int? = null,
    val isShowAnimation: Boolean = false,
    val isShowButtonDeleteOrder: Boolean = false,
    val isShowButtonZoomMaps: Boolean = true
) {
    /**
     * The search state is the only one that animates and hides the map zoom button.
     */
    CREATE(1, R.drawable.ic_status_time_black48, R.string.order_state_search, R.string.order_state_search_more, true, true, false),
    RESERVED(2, R.drawable.ic_status_time_black48, R.string.order_state_reserved, isShowButtonDeleteOrder = true),
    PRE_ORDER(3, R.drawable.ic_status_time_black48, R.string.order_state_pre_order, R.string.order_state_pre_order_time, isShowButtonDeleteOrder = true),
    /**
     * Delete is offered only in states 1 to 4, that is before the car is waiting.
     */
    SET(4, R.drawable.car_icon, R.string.order_state_set, isShowButtonDeleteOrder = true),
    WAITING(5, R.drawable.car_icon, R.string.order_state_waiting),
    WORK(6, R.drawable.car_icon, R.string.order_state_work),
    COMPLETED(7, R.drawable.ic_check, R.string.order_state_completed),
    CANCELLED(8, R.drawable.ic_close_black, R.string.order_state_cancelled),
    UNKNOWN(null, R.drawable.ic_status_time_black48, null);

    /**
     * Only completed and cancelled count as finished, so UNKNOWN does not.
     */
    val isFinished: Boolean get() = this == COMPLETED || this == CANCELLED

    companion object {
        /**
         * The null-id check keeps UNKNOWN out of the search, so it is reached only through the
         * fallback. For example, 5 gives WAITING, while null or 42 give UNKNOWN.
         */
        fun fromId(stateId: Int?): OrderState = values().firstOrNull { it.stateId != null && it.stateId == stateId } ?: UNKNOWN
    }
}
