package payment

import android.os.Handler
import android.os.Looper

/** The screens' retry timers, one for each id. */
class RetryTimers {
    /** A timer for an id; once started it is the id's current one until it fires or is cancelled. */
    class Timer(private val id: Int) {
        private var action: () -> Unit = {}
        private val fire = Runnable {
            // Removed before the action runs, so the action can start a new timer for the same id.
            running.remove(id)
            action()
        }

        /**
         * The timer now running for this id, which may be another instance.
         */
        fun current(): Timer? = running[id]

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
        private val running = mutableMapOf<Int, Timer>()
        /**
         * Tied to the main looper, so actions run on the UI thread.
         */
        private val handler = Handler(Looper.getMainLooper())
    }
}
