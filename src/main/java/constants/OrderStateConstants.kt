package constants

object OrderStateConstants {
    @JvmStatic
    var cachedValue: Int? = null
}
