package com.gartebex.ui.main.profileScreen.editProfileEmail

import api.TaxiApi
import com.gartebex.ui.common.base.BasePresenter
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
        viewState.showEmail(api.profile(settings.token.orEmpty()).email.orEmpty())
    }

    fun saveEmail(email: String) {
        api.updateEmail(settings.token.orEmpty(), email)
        viewState.hideKeyboard()
        router.exit()
    }
}
