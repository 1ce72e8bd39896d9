/*
 * Shows the VIP bonus screen: the presenter pushes the balance, friend count and referral code
 * into views of the inflated layout through the view methods, and asks this fragment to open the
 * system share sheet. Each display method looks its views up with requireView(), so the presenter
 * may call them only while the view exists, after onViewCreated. onViewCreated sets up the toolbar
 * and forwards taps on the info icon, invite button, QR code and history link to the presenter.
 */
package com.gartebex.ui.main.bonuses.typeVip

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import by.bertel.kareta.client.R
import utils.debouncedClickListener
import utils.fractionalPart
import utils.styleToolbarTitle
import k6.BackClickListener
import moxy.presenter.InjectPresenter
import n6.BonusesTypeVipView
import base.BaseFragment
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

class BonusesTypeVipFragment : BaseFragment(), BonusesTypeVipView {
    companion object {
        const val initialValue = 0
    }

    @InjectPresenter
    lateinit var presenter: BonusesTypeVipPresenter

    override fun getLayoutId() = R.layout.fragment_bonuses_type_vip

    override fun showBonusBalance(bonusBalance: BigDecimal) {
        // toInt() drops the fraction, so a balance of 12.75 shows 12 here; the fractional text
        // comes from fractionalPart below.
        val intPartOfBalance: String = bonusBalance.toInt().toString()

        requireView()
            .findViewById<TextView>(R.id.bonusBalanceIntPartOfBalanceTextView)
            .text = intPartOfBalance

        val fractionalPartOfBalance: String = fractionalPart(bonusBalance)

        requireView()
            .findViewById<TextView>(R.id.bonusBalanceFractionalPartOfBalanceTextView)
            .text = fractionalPartOfBalance

    }

    override fun showFriendsCount(count: Int) {
        val friendsTextView: TextView = requireView().findViewById(R.id.bonusesTypeVipFriendsTextView)
        // One optional decimal, truncated rather than rounded: 1550 becomes 1.55 thousand and
        // prints as 1.5, and 2000 prints as 2 because # hides a zero decimal. The decimal
        // separator follows the default locale.
        val format = DecimalFormat("#.#")
        format.roundingMode = RoundingMode.DOWN

        // Negative counts show nothing and counts from 1,000,000,000 up show the fixed cap 999+M;
        // 999999 gives 999.9 with the thousand suffix, not 1 with the million suffix.
        val friendsCountText = if (count < 0) ""
        else if (count < 1000)
            count.toString()
        else if ((count < 1000000))
            format.format(count / 1000.0) + this.getString(R.string.rounding_thousand)
        else if (count < 1000000000)
            format.format(count / 1000000.0) + this.getString(R.string.rounding_million)
        else "999+M"

        friendsTextView.text = friendsCountText
    }

    override fun shareReferralMessage(shareMessage: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        intent.type = "text/plain"

        // The chooser lets the user pick any app that accepts a plain-text ACTION_SEND.
        startActivity(Intent.createChooser(intent, resources.getText(R.string.send_to)));
    }

    /**
     * For the code AB the replace puts two spaces before each character and after the last one,
     * and trim leaves A, two spaces, B.
     */
    override fun showReferralCode(referralCode: String) {
        // Each character is followed by two spaces; the trailing ones are trimmed
        requireView()
            .findViewById<TextView>(R.id.bonusesTypeVipReferralCodeTextView)
            .text = referralCode.replace("", "  ").trim()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar(
            requireView().findViewById<Toolbar>(R.id.toolbar),
            R.drawable.ic_arrow_back_white_24dp,
            BackClickListener(this, 1)
        )

        requireView()
            .findViewById<TextView>(R.id.toolbarTitleTextView)
            .let {
                it.styleToolbarTitle()
                it.setText(R.string.bonus_program)
            }

        requireView()
            .findViewById<ImageView>(R.id.bonusesTypeVipInfoImageView)
            .apply {
                // bringToFront raises the icon above its siblings in the parent's drawing order,
                // so it is drawn over overlapping views.
                bringToFront()
            }
            .debouncedClickListener {
                presenter.onInfoClicked()
            }

        requireView()
            .findViewById<View>(R.id.inviteFriendsButtonConstraintLayout)
            .debouncedClickListener {
                presenter.onInviteFriendsClicked()
            }

        requireView()
            .findViewById<ImageView>(R.id.bonusesTypeVipQrCodeImageView)
            .debouncedClickListener {
                presenter.onQrCodeClicked()
            }

        requireView()
            .findViewById<TextView>(R.id.bonusesTypeVipHistoryTextView)
            .debouncedClickListener {
                presenter.onHistoryClicked()
            }
    }
}
