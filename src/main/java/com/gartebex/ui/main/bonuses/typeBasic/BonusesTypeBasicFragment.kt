/*
 * Shows the bonus balance split into an integer part and a fractional part, and offers an
 * invite-friends button. onViewCreated sets up auto-sizing, the toolbar with its title, and the
 * button click, which is forwarded to the presenter. showBalance and shareText are the view
 * methods the presenter can call. shareText hands a plain-text message to the system share
 * chooser.
 */
package com.gartebex.ui.main.bonuses.typeBasic

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.TextViewCompat
import by.bertel.kareta.client.R
import utils.fractionalPartText
import utils.onClick
import utils.show
import u4.BackClickListener
import bonusbasic.BonusesTypeBasicView
import moxy.presenter.InjectPresenter
import base.BaseFragment
import java.math.BigDecimal

class BonusesTypeBasicFragment : BaseFragment(), BonusesTypeBasicView {

    override fun getLayoutId(): Int = R.layout.fragment_bonuses_type_basic

    @InjectPresenter
    lateinit var presenter: BonusesTypeBasicPresenter

    @StringRes
    private val titleResId: Int = R.string.bonus_program

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uniform auto-size shrinks the integer digits to fit the view's bounds, so a long balance
        // is not cut off.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            view.findViewById<TextView>(R.id.bonusBalanceIntPartOfBalanceTextView),
            TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
        )

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        initToolbar(toolbar, toolbarType(), BackClickListener(this, 2))

        val titleTextView = view.findViewById<TextView>(R.id.toolbarTitleTextView)
        titleTextView.show()
        titleTextView.setText(titleResId)

        view.findViewById<View>(R.id.inviteFriendsButtonConstraintLayout).onClick {
            presenter.onInviteFriendsClick()
        }
    }

    override fun showBalance(bonusBalance: BigDecimal) {
        // toInt drops the fraction without rounding. For example, 12.75 shows "12" here, and the
        // decimals go to the second view.
        view!!.findViewById<TextView>(R.id.bonusBalanceIntPartOfBalanceTextView).text = bonusBalance.toInt().toString()
        view!!.findViewById<TextView>(R.id.bonusBalanceFractionalPartOfBalanceTextView).text = bonusBalance.fractionalPartText()
    }

    override fun shareText(shareMessage: String) {
        val sharingIntent = Intent()
        sharingIntent.type = "text/plain"
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        // createChooser shows the app picker each time, titled with the send_to string, instead of
        // opening a default handler.
        startActivity(Intent.createChooser(sharingIntent, resources.getText(R.string.send_to)))
    }

    companion object {
        const val defaultValue = 0
    }
}
