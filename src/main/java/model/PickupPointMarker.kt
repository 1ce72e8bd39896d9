package model

import by.bertel.kareta.client.R

/**
 * Pickup point marker
 *
 * @param position - position on map
 * @param resId - marker drawable
 */
data class PickupPointMarker(
    val id: Long,
    val resId: Int = R.drawable.ic_pickup_point,
    val color: Int?,
    val position: TariffEstimate
)
