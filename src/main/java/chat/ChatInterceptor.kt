package chat

import di.App
import okhttp3.Interceptor
import okhttp3.Response

/** Signs the chat's requests with the user's session. */
class ChatInterceptor : Interceptor {
    /**
     * The token is read again on every request, so a new sign-in applies at once.
     */
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder().header("Authorization", "Bearer ${App.settings.token.orEmpty()}").build()
    )
}
