package com.gartebex.ui.main.profileScreen.editProfileName

import api.TaxiApi
import com.gartebex.ui.common.base.BasePresenter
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
        viewState.showName(api.profile(settings.token.orEmpty()).name.orEmpty())
    }

    fun saveName(name: String) {
        api.updateName(settings.token.orEmpty(), name.trim())
        viewState.hideKeyboard()
        router.exit()
    }
}
