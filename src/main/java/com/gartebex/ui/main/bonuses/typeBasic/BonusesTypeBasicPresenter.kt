package com.gartebex.ui.main.bonuses.typeBasic

import api.TaxiApi
import bonusbasic.BonusesTypeBasicView
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import di.App
import di.Settings
import moxy.InjectViewState

@InjectViewState
class BonusesTypeBasicPresenter(
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<BonusesTypeBasicView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showBalance(api.bonuses(settings.token.orEmpty()).balance)
    }

    fun onInviteFriendsClick() = viewState.shareText(App.instance.getString(R.string.bonuses_invite_message))
}
