package payment

import android.os.Handler
import android.os.Looper

/** The screens' retry timers, one for each id. */
class BonusPaymentView {
    /** A timer for an id; once started it is the id's current one until it fires or is cancelled. */
    class Builder(private val id: Int) {
        private var action: () -> Unit = {}
        private val fire = Runnable {
            running.remove(id)
            action()
        }

        fun current(): Builder? = running[id]

        fun setAction(action: () -> Unit) {
            this.action = action
        }

        fun start() {
            running[id] = this
            handler.postDelayed(fire, RETRY_MILLIS)
        }

        fun cancel() {
            handler.removeCallbacks(fire)
            running.remove(id)
        }
    }

    companion object {
        const val RETRY_MILLIS = 5_000L
        private val running = mutableMapOf<Int, Builder>()
        private val handler = Handler(Looper.getMainLooper())
    }
}
