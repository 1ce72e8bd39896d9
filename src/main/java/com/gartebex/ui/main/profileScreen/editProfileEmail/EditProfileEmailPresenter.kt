/*
 * Edits the user's email. The current email is read from the server once, on the first attach. A
 * successful save hides the keyboard and goes back. Both calls go through load, which on failure
 * puts the fail screen in place of this one and yields null, so the rest is skipped.
 */
package com.gartebex.ui.main.profileScreen.editProfileEmail

import api.TaxiApi
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.EditProfileEmailScreen
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import y7.EditProfileEmailView

@InjectViewState
class EditProfileEmailPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<EditProfileEmailView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // A profile without an email shows an empty field.
        viewState.showEmail((load { api.profile(settings.token.orEmpty()) } ?: return).email.orEmpty())
    }

    fun saveEmail(email: String) {
        load { api.updateEmail(settings.token.orEmpty(), email) } ?: return
        viewState.hideKeyboard()
        router.exit()
    }

    private fun <T> load(call: () -> T) = Screens.orFail(router, EditProfileEmailScreen().screenKey, call)
}
