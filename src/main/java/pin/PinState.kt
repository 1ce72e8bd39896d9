package pin

/** How the pin over the map looks: standing still, or lifted while the map moves. */
enum class PinState { Default, Idle, Moving }
