/*
 * Shows the VIP bonus program: the balance, the number of invited friends and the user's referral
 * code, all from one bonuses call made when the view first attaches. The loaded bonuses are kept
 * because the invite text and the QR code screen both use the referral code. The click handlers
 * rely on that first load having happened.
 */
package com.gartebex.ui.main.bonuses.typeVip

import api.TaxiApi
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.BonusHistoryScreen
import com.gartebex.ui.navigation.BonusInfoScreen
import com.gartebex.ui.navigation.BonusesTypeVipScreen
import com.gartebex.ui.navigation.Screens
import com.gartebex.ui.navigation.QrCodeGenerateScreen
import di.App
import di.Settings
import model.Bonuses
import moxy.InjectViewState
import n6.BonusesTypeVipView
import ru.terrakok.cicerone.Router

@InjectViewState
class BonusesTypeVipPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<BonusesTypeVipView>() {

    /**
     * Set in onFirstViewAttach; read by the invite and QR code handlers.
     */
    private lateinit var bonuses: Bonuses

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        bonuses = Screens.orFail(router, BonusesTypeVipScreen().screenKey) { api.bonuses(settings.token.orEmpty()) } ?: return
        viewState.showBonusBalance(bonuses.balance)
        viewState.showFriendsCount(bonuses.friendsCount)
        viewState.showReferralCode(bonuses.referralCode)
    }

    fun onInfoClicked() = router.navigateTo(BonusInfoScreen())

    /**
     * The referral code fills the placeholder in the message's format string.
     */
    fun onInviteFriendsClicked() =
        viewState.shareReferralMessage(App.instance.getString(R.string.bonuses_referral_message, bonuses.referralCode))

    fun onQrCodeClicked() = router.navigateTo(QrCodeGenerateScreen(bonuses.referralCode))

    fun onHistoryClicked() = router.navigateTo(BonusHistoryScreen())
}
