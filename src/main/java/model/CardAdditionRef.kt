package model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The bank's page that binds a new card, and the address the page returns to once it is done. */
@Parcelize
data class CardAdditionRef(val id: String, val redirectUrl: String, val returnUrl: String) : Parcelable
