/*
 * Edits the user's name. The current name is read from the server once, on the first attach. A
 * successful save hides the keyboard and goes back. Both calls go through load, which on failure
 * puts the fail screen in place of this one and yields null, so the rest is skipped.
 */
package com.gartebex.ui.main.profileScreen.editProfileName

import api.TaxiApi
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.EditProfileNameScreen
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import z7.EditProfileNameView

@InjectViewState
class EditProfileNamePresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<EditProfileNameView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showName((load { api.profile(settings.token.orEmpty()) } ?: return).name.orEmpty())
    }

    fun saveName(name: String) {
        // The name is trimmed before it is sent, so "  Ann " is saved as "Ann".
        load { api.updateName(settings.token.orEmpty(), name.trim()) } ?: return
        viewState.hideKeyboard()
        router.exit()
    }

    private fun <T> load(call: () -> T) = Screens.orFail(router, EditProfileNameScreen().screenKey, call)
}
