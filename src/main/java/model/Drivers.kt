package model

/** A free car near the client: its tariff, where it is and where it heads (degrees from north). */
data class DriverLocation(val id: Long, val tariff: Long, val angle: Double, val location: GeoPoint)
