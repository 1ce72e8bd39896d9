package tariff

/** What the tariff list tells its screen: the tariff already selected, at position, was tapped again. */
interface TariffRecyclerCallbacks {
    /**
     * position is the index in the shown tariff list.
     */
    fun onPositionSelected(position: Int)
}
