package constants

object OrderStateConstants {
    /**
     * JvmStatic gives Java callers static access. The value is null until something sets it.
     */
    @JvmStatic
    var cachedValue: Int? = null

    /** The fewest minutes from now that a car can be booked for. */
    const val minArrivalTime = 10L
}
