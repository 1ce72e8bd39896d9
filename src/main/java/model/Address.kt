package model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A place an order starts or stops at: what it is called, the client's details for the driver, and where it is. */
@Parcelize
data class Address(
    val place: Place,
    val location: Location,
    val details: Details = Details()
) : Parcelable {
    /** The address as a pickup list shows it (full) and as other lists do (short). */
    val name: Name get() = Name(listOf(place.title, place.city).filter { it.isNotEmpty() }.joinToString(", "), place.title)

    /**
     * For example, title "Main St 5" and city "Springfield" give full "Main St 5, Springfield" and
     * short "Main St 5". An empty city leaves full as just the title.
     */
    data class Name(val full: String, val short: String)

    @Parcelize
    data class Place(val title: String, val city: String, val description: String? = null) : Parcelable {
        val nameAndCity: Pair<String, String> get() = title to city
        // An empty string when there is no description.
        val descriptionText: String get() = description.orEmpty()
    }

    /** Where the place is; address is the street and house, null for a point with none. */
    @Parcelize
    data class Location(val point: GeoPoint, val address: String?) : Parcelable

    @Parcelize
    data class Details(val entrance: String? = null, val flat: String? = null, val comment: String? = null) : Parcelable
}

/** An address the user saved under a name of their own. */
@Parcelize
data class MyAddress(val id: Long, val name: String, val destination: Address) : Parcelable

/** A stop of a route as the lists of stops show it. */
data class DestinationAddress(
    val address: String?,
    val fullAddress: String?,
    val city: Area?,
    val area: Area?,
    val point: GeoPoint
) {
    data class Area(val name: String)
}

/**
 * An empty title gives a null address, and an empty title and city give a null fullAddress. The
 * city Area is made even from an empty city, and area is always null.
 */
fun Address.toDestinationAddress() = DestinationAddress(
    place.title.ifEmpty { null },
    listOf(place.title, place.city).filter { it.isNotEmpty() }.joinToString(", ").ifEmpty { null },
    DestinationAddress.Area(place.city),
    null,
    location.point
)
