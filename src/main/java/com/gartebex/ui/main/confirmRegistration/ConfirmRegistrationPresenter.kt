/*
 * Drives the screen where a code sent to the phone confirms sign-in. A countdown taken from the
 * screen data blocks asking for a new code, ticking once a second on the main looper until it
 * reaches zero. A correct code signs the user in and returns to the screen named in the data, or
 * to a fresh default stack. setConfirmationInfo must run before the view attaches, because info is
 * read there.
 */
package com.gartebex.ui.main.confirmRegistration

import android.os.Handler
import android.os.Looper
import api.TaxiApi
import api.TaxiApiException
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.ConfirmRegistrationScreenData
import com.gartebex.ui.navigation.FailScreenData
import com.gartebex.ui.navigation.Screens
import confirmregistration.ConfirmRegistrationView
import di.App
import di.Settings
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import java.io.IOException

@InjectViewState
class ConfirmRegistrationPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<ConfirmRegistrationView>() {

    private lateinit var info: ConfirmRegistrationScreenData
    /**
     * Ticks run on the main looper, where view calls belong; onDestroy removes any pending tick.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var blockedTime = 0

    private val tick = object : Runnable {
        // Each tick shows one second less, and showCountdown posts the next tick while time
        // remains. Starting from 3, it shows 3, 2 and 1, and then 0 brings the buttons back.
        override fun run() = showCountdown(blockedTime - 1)
    }

    fun setConfirmationInfo(info: ConfirmRegistrationScreenData) {
        this.info = info
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showPhoneNumber(info.phone)
        showCountdown(info.blockedTime)
    }

    /** While seconds remain, they are shown and no other code can be asked for; then both ways to ask are offered. */
    private fun showCountdown(seconds: Int) {
        blockedTime = seconds
        if (seconds > 0) {
            viewState.hideSmsButton()
            viewState.hideCallButton()
            viewState.showBlockedTime(seconds)
            viewState.showWaitCount()
            handler.postDelayed(tick, 1000L)
        } else {
            viewState.hideWaitCount()
            viewState.showSmsButton()
            viewState.showCallButton()
        }
    }

    fun onCodeEntered(code: String) {
        val token = try {
            api.confirmCode(info.phone, code)
        } catch (e: TaxiApiException) {
            // The server's own message is shown, and true makes dismissing the dialog leave the
            // screen.
            return viewState.showErrorDialog(e.message.orEmpty(), true)
        } catch (e: IOException) {
            // A network failure opens the fail screen with this screen's data, so this screen can
            // be opened again.
            Screens.fail(router, FailScreenData("confirmRegistrationFragment", null, info, true))
            return
        }
        // A null token means the code was wrong; the user stays on the screen to try again.
        if (token == null) return viewState.showConfirmError()
        settings.signIn(token, info.phone)
        viewState.hideKeyboard()
        val backTo = info.backToScreenKey
        // backTo returns to the screen that asked for sign-in; without one, the stack is replaced
        // by the default screen.
        if (backTo != null) router.backTo(Screens.byKey(backTo)) else router.newRootScreen(Screens.defaultScreen())
    }

    /**
     * The server answers with the new number of blocked seconds, which restarts the countdown.
     * false asks for an SMS, and requestCall passes true for a call.
     */
    fun resendSms() = showCountdown(api.resendCode(info.phone, false))

    fun requestCall() = showCountdown(api.resendCode(info.phone, true))

    fun goBack() = router.exit()

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        super.onDestroy()
    }
}
