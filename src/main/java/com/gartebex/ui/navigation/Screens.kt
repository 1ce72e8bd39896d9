package com.gartebex.ui.navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.gartebex.ui.main.aboutApp.AboutAppFragment
import com.gartebex.ui.main.agreement.AgreementFragment
import com.gartebex.ui.main.bonuses.registration.BonusesRegistrationFragment
import com.gartebex.ui.main.confirmRegistration.ConfirmRegistrationFragment
import com.gartebex.ui.main.login.LoginFragment
import com.gartebex.ui.main.profileScreen.ProfileFragment
import kotlinx.android.parcel.Parcelize
import ru.terrakok.cicerone.Screen
import ru.terrakok.cicerone.android.support.SupportAppNavigator
import ru.terrakok.cicerone.android.support.SupportAppScreen

object CiceroneNavigator {
    fun create(activity: FragmentActivity, containerId: Int) = SupportAppNavigator(activity, containerId)
}

object Screens {
    /** The screen the app opens with. */
    fun defaultScreen(): Screen = AgreementScreen()

    /** A screen known only by its key, to go back to it. */
    fun byKey(key: String): Screen = object : Screen() {
        override val screenKey = key
    }
}

private fun Fragment.withArguments(arguments: Bundle.() -> Unit) = apply { setArguments(Bundle().apply(arguments)) }

class AgreementScreen(private val backToScreenKey: String? = null) : SupportAppScreen() {
    override fun getFragment() = AgreementFragment().withArguments { putString("isBackToScreenKey", backToScreenKey) }
}

class LoginScreen(private val backToScreenKey: String?) : SupportAppScreen() {
    override fun getFragment() = LoginFragment().withArguments { putString("isBackToScreenKey", backToScreenKey) }
}

/** The phone a code was sent to, where to return once it is confirmed, and the seconds before another code. */
@Parcelize
data class ConfirmRegistrationScreenData(
    val phone: String,
    val backToScreenKey: String?,
    val blockedTime: Int
) : Parcelable

class ConfirmRegistrationScreen(private val data: ConfirmRegistrationScreenData) : SupportAppScreen() {
    override fun getFragment() = ConfirmRegistrationFragment().withArguments { putParcelable("confirmationInfo", data) }
}

class ProfileScreen : SupportAppScreen() {
    override fun getFragment() = ProfileFragment()
}

class BonusesRegistrationScreen : SupportAppScreen() {
    override fun getFragment() = BonusesRegistrationFragment()
}

class AboutAppScreen : SupportAppScreen() {
    override fun getFragment() = AboutAppFragment()
}
