/*
 * Shows the basic bonus program's balance once the view first attaches and lets the user share a
 * fixed invite text. The balance comes from the same bonuses call the other bonus screens use;
 * when orFail gives null, nothing is shown.
 */
package com.gartebex.ui.main.bonuses.typeBasic

import api.TaxiApi
import bonusbasic.BonusesTypeBasicView
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.BonusesTypeBasicScreen
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import moxy.InjectViewState
import ru.terrakok.cicerone.Router

@InjectViewState
class BonusesTypeBasicPresenter(
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings,
    private val router: Router = App.router
) : BasePresenter<BonusesTypeBasicView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        val bonuses = Screens.orFail(router, BonusesTypeBasicScreen().screenKey) { api.bonuses(settings.token.orEmpty()) } ?: return
        viewState.showBalance(bonuses.balance)
    }

    /**
     * The text comes from the app's resources and carries no referral code.
     */
    fun onInviteFriendsClick() = viewState.shareText(App.instance.getString(R.string.bonuses_invite_message))
}
