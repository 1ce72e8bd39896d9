/*
 * Presents the user's profile and sends taps on it to other screens or to the server. The profile
 * is read from the server each time the view attaches, and the view then shows the name (or a hint
 * to add one), the phone and the photo. Every server call goes through load. When a call fails,
 * load puts the fail screen in place of this screen and yields null, so the caller stops there.
 * Signing out and a confirmed deletion both end in exitProfile.
 */
package com.gartebex.ui.main.profileScreen

import android.net.Uri
import api.TaxiApi
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.EditProfileEmailScreen
import com.gartebex.ui.navigation.EditProfileNameScreen
import com.gartebex.ui.navigation.LoginScreen
import com.gartebex.ui.navigation.ProfileScreen
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import moxy.InjectViewState
import profile.ProfileView
import ru.terrakok.cicerone.Router

@InjectViewState
class ProfilePresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<ProfileView>() {

    private val token get() = settings.token.orEmpty()

    /** The profile is read each time the screen shows, so a name or phone changed elsewhere shows too. */
    override fun attachView(view: ProfileView) {
        super.attachView(view)
        // If the call fails, null comes back and the fail screen is already on its way, so nothing
        // is shown.
        val profile = load { api.profile(token) } ?: return
        if (profile.name.isNullOrEmpty()) viewState.showAddNameHint() else viewState.showName(profile.name)
        viewState.showPhone(profile.phone)
        // A stored photo is a URI string that gets parsed; without one the view shows its default
        // profile photo.
        profile.photoUri?.let { viewState.showPhoto(Uri.parse(it)) } ?: viewState.showProfilePhoto()
    }

    fun onBackPressed() = router.exit()

    fun onNameClick() = router.navigateTo(EditProfileNameScreen())

    fun onEmailClick() = router.navigateTo(EditProfileEmailScreen())

    fun onPhoneClick() = viewState.showChangePhoneDialog()

    /** Signs in with the new number and comes back here. */
    fun changePhone() = router.navigateTo(LoginScreen(ProfileScreen().screenKey))

    fun onExitClick() = viewState.showExitDialog()

    /**
     * Clears the session in Settings and makes the default screen the only one on the stack, so
     * going back cannot reach the profile.
     */
    fun exitProfile() {
        settings.signOut()
        router.newRootScreen(Screens.defaultScreen())
    }

    fun onDeleteClick() {
        // A failed check returns with no dialog. True warns about active orders in place of asking
        // to confirm the deletion.
        if (load { api.hasActiveOrders(token) } ?: return) viewState.showHaveOrdersDialog() else viewState.showDeleteProfileDialog()
    }

    fun deleteProfile() {
        // exitProfile runs only once the server has accepted the deletion.
        load { api.deleteProfile(token) } ?: return
        exitProfile()
    }

    fun updatePhoto(uri: Uri) {
        // The view shows the new photo only after the server has stored it.
        load { api.updatePhoto(token, uri.toString()) } ?: return
        viewState.showPhoto(uri)
    }

    /**
     * This screen's key tells the fail screen which screen's call failed.
     */
    private fun <T> load(call: () -> T) = Screens.orFail(router, ProfileScreen().screenKey, call)
}
