/*
 * Holds a marker's position and its drawable resource, which defaults to the flag icon.
 */
package model

import androidx.annotation.DrawableRes
import by.bertel.kareta.client.R

data class CustomMarkerModel(
    val gpsPosition: TariffEstimate,
    @DrawableRes val drawableId: Int = R.drawable.ic_flag
)
