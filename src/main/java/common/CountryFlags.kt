/*
 * Maps the lowercase codes "by", "ru", "ua" and "kz" to flag drawables; any other code gets null.
 */
package common

import by.bertel.kareta.client.R

object CountryFlags {
    private val flags = mapOf(
        "by" to R.drawable.flag_by,
        "ru" to R.drawable.flag_ru,
        "ua" to R.drawable.flag_ua,
        "kz" to R.drawable.flag_kz
    )

    fun getFlagResId(isoCode: String): Int? = flags[isoCode]
}
