/*
 * Each fling triggers exactly one of the three callbacks, chosen by its dominant axis, and every
 * fling is reported as handled.
 */
package widgets

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/** Turns flings on the chat message banner into its dismissals: up, or sideways to either end. */
class ChatMessageGestureListener(private val callback: Callback) : GestureDetector.SimpleOnGestureListener() {

    interface Callback {
        fun hideChatMessageView()
        fun hideChatMessageToEnd()
        fun hideChatMessageHorizontally()
    }

    /**
     * Claiming the down event is what lets GestureDetector go on to deliver the fling for this
     * gesture.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        when {
            // A mostly vertical fling hides the banner only when it moves up, which means negative
            // y velocity. For example, vx 100 with vy -800 hides the banner. With vy 800 nothing
            // happens, but the fling is still consumed.
            abs(velocityY) > abs(velocityX) -> if (velocityY < 0) callback.hideChatMessageView()
            // A tie in speed falls through to the horizontal branches. For example, vx 0 with vy 0
            // is not greater than 0, so the banner is hidden horizontally.
            velocityX > 0 -> callback.hideChatMessageToEnd()
            else -> callback.hideChatMessageHorizontally()
        }
        return true
    }
}
