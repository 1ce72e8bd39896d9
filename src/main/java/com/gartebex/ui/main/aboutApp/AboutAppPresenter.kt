/*
 * Feeds the about screen once, on the first view attach: it sends the version from AppInfoProvider
 * and two fixed link URLs to the view. goBack leaves the screen through the Cicerone router. Both
 * dependencies default to App-level instances and can be swapped through the constructor.
 */
package com.gartebex.ui.main.aboutApp

import com.gartebex.ui.common.base.BasePresenter
import g6.AboutAppView
import di.App
import h5.AppInfoProvider
import moxy.InjectViewState
import ru.terrakok.cicerone.Router

@InjectViewState
class AboutAppPresenter(
    private val appInfoProvider: AppInfoProvider = App.appInfoProvider,
    private val router: Router = App.router
) : BasePresenter<AboutAppView>() {

    fun goBack(){
        router.exit()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.setAppVersion(appInfoProvider.version())
        viewState.showLinks(
            "https://www.taxi-service.example/client-agreement",
            "https://www.taxi-service.example/privacy-policy"
        )
    }
}
