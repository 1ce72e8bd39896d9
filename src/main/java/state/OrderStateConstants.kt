package state

/**
 * The ids 1 to 4 are read from the enum, so they follow it.
 */
object OrderStateConstants {
    /** The states in which the order's payment method can still be changed. */
    val stateIds: Collection<Int> = listOfNotNull(OrderState.CREATE.stateId, OrderState.RESERVED.stateId, OrderState.PRE_ORDER.stateId, OrderState.SET.stateId)
}
