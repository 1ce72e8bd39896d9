package model

/** A country the phone number can be from: its calling code, and the hint and mask (X for a digit) of its numbers. */
data class CountryInfo(
    val name: String,
    val phoneCode: String,
    val isoCode: String,
    val phoneHint: String,
    val phoneFormat: String
)
