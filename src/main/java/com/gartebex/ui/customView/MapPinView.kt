/*
 * Frame layout over the map whose pin state sets its elevation and opacity.
 */
package com.gartebex.ui.customView

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import pin.PinState

/** The pin over the map's centre; it lifts while the map moves. */
class MapPinView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var state = PinState.Default
        private set

    fun setState(state: PinState) {
        this.state = state
        // Only Moving raises translationZ to LIFT (8); every other state rests at 0.
        translationZ = if (state == PinState.Moving) LIFT else 0f
        // Only Idle fades to 0.6 alpha; Moving and Default stay fully opaque.
        alpha = if (state == PinState.Idle) IDLE_ALPHA else 1f
    }

    /**
     * Same effect as setState.
     */
    fun overrideState(state: PinState) = setState(state)

    companion object {
        const val LIFT = 8f
        const val IDLE_ALPHA = 0.6f
    }
}
