/*
 * Drives the agreement screen: it pushes two fixed link URLs to the view on first attach and, on
 * accept, opens LoginScreen through the Cicerone router. It carries an optional back-to-screen key
 * that the fragment sets beforehand.
 */
package com.gartebex.ui.main.agreement

import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.LoginScreen
import di.App
import i6.AgreementView
import ru.terrakok.cicerone.Router
import moxy.InjectViewState

@InjectViewState
class AgreementPresenter(
    private val router: Router = App.router
) : BasePresenter<AgreementView>() {

    /**
     * Stays null unless setBackToScreenKey is called first; whatever value is held when accept is
     * tapped goes to LoginScreen.
     */
    private var backToScreenKey: String? = null

    fun openLoginScreen() {
        router.navigateTo(LoginScreen(backToScreenKey))
    }

    fun goBack() {
        router.exit()
    }

    fun setBackToScreenKey(key: String?) {
        backToScreenKey = key
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showLinks(
            "https://www.taxi-service.example/client-agreement",
            "https://www.taxi-service.example/privacy-policy"
        )
    }

}
