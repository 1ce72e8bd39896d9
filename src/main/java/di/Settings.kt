/*
 * Wraps the "settings" shared preferences in typed properties; every write goes through apply, so
 * it is saved asynchronously.
 */
package di

import android.content.SharedPreferences

/** What the app keeps between starts: the signed-in session. */
class Settings(private val preferences: SharedPreferences) {

    val token: String? get() = preferences.getString("token", null)

    val phone: String? get() = preferences.getString("phone", null)

    /**
     * Being signed in means only that a token is stored; the phone is not checked.
     */
    val isSignedIn: Boolean get() = token != null

    /** Where the chat server listens. */
    var chatUrl: String
        get() = preferences.getString("chatUrl", null) ?: "http://localhost"
        set(value) = preferences.edit().putString("chatUrl", value).apply()

    var isOneScreenOrder: Boolean
        get() = preferences.getBoolean("oneScreenOrder", false)
        set(value) = preferences.edit().putBoolean("oneScreenOrder", value).apply()

    fun signIn(token: String, phone: String) =
        preferences.edit().putString("token", token).putString("phone", phone).apply()

    /**
     * Removes only the session, so chatUrl and the one-screen-order flag stay.
     */
    fun signOut() = preferences.edit().remove("token").remove("phone").apply()
}
