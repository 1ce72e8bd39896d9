package animation

import android.view.View

/** A map's frame comes into sight: it fades in (2). */
class MapAnimationRunnable(private val view: View, private val id: Int) : Runnable {
    override fun run() {
        when (id) {
            // Fades to full opacity over 300 ms. Other ids do nothing.
            2 -> view.animate().alpha(1f).duration = 300
        }
    }
}
