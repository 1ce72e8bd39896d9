/*
 * Logs any error with its message and stack trace at error level.
 */
package logging

import android.util.Log

object ErrorLogger {
    fun log(error: Throwable) {
        Log.e("ErrorLogger", error.message, error)
    }
}
