/*
 * Screen for entering a promo code. Pressing the button sends the text to the presenter and
 * disables the button, and the presenter answers through one of four show methods. Closing a
 * message or invalid-code dialog clears the field and re-enables the button. The two bonus dialogs
 * instead tell the presenter which of their two buttons the user chose. Each kind of dialog keeps
 * one handle, which is replaced on each show and dismissed with the view.
 */
package com.gartebex.ui.main.promoCode

import android.os.Bundle
import android.view.View
import android.widget.TextView
import a8.PromoCodeView
import by.bertel.kareta.client.R
import utils.formatAmount
import utils.hideSoftKeyboard
import utils.onClick
import utils.setupTitle
import dialogs.DialogBuilder
import dialogs.DialogHandle
import kotlinx.android.synthetic.main.fragment_promo_code.*
import moxy.presenter.InjectPresenter
import base.BaseFragment
import java.math.BigDecimal

class PromoCodeFragment: BaseFragment(), PromoCodeView {

    @InjectPresenter
    lateinit var presenter: PromoCodePresenter
    /**
     * Each handle holds the latest dialog of its kind, or null before the first; every show
     * dismisses the old one before replacing it.
     */
    private var invalidCodeDialog: DialogHandle? = null
    private var messageDialog: DialogHandle? = null
    /**
     * Both bonus dialogs share this handle, so showing one closes the other if it is open.
     */
    private var bonusDialog: DialogHandle? = null


    override fun showMessage(message: String) {
        val context = context ?: return
        messageDialog?.dismiss()

        val builder = DialogBuilder(context).apply {
            setMessage(message)
            setPositiveButton(getString(R.string.ok))
            // Pressing OK resets the form before the dialog is closed.
            setOnPositiveClick {
                onMessageDismissed()
                messageDialog?.dismiss()
            }
        }

        messageDialog = builder.build()
        // Resets the form as well when the dialog is closed some other way than by its button.
        messageDialog?.alertDialog?.setOnDismissListener { onMessageDismissed() }
        messageDialog?.show()
    }


    override fun showBonusDialog(value: BigDecimal) {
        val context = context ?: return
        // Captured by the dismiss listener; stays false unless the positive button was pressed, so
        // any other dismissal by the user counts as the negative choice.
        var isPositiveButtonClicked = false
        bonusDialog?.dismiss()

        bonusDialog = DialogBuilder(context).apply {
            setTitle(getString(R.string.success_promo))
            setMessage(getString(R.string.promo_bonus_amount, value.formatAmount()))
            setPositiveButton(getString(R.string.promo_to_order))
            setNegativeButton(getString(R.string.promo_to_bonuses))

            setup()

            setOnPositiveClick {
                isPositiveButtonClicked = true
                bonusDialog?.dismiss()
            }

            setOnNegativeClick { bonusDialog?.dismiss() }
        }.build()

        bonusDialog?.apply {
            // Writes the formatted amount into the dialog's balance text view, but only when the
            // content view and that text view both exist.
            contentView?.findViewById<TextView>(R.id.bonusBalanceIntPartOfBalanceTextView)
                    ?.text = value.formatAmount()
            // Every way the user closes it ends here, so the presenter is told exactly one of the two
            // outcomes.
            alertDialog.setOnDismissListener { onBonusDialogDismissed(isPositiveButtonClicked) }
            show()
        }
    }


    override fun showInvalidCodeError() {
        val context = context

        context ?: return
        invalidCodeDialog?.dismiss()

        val builder = DialogBuilder(context).apply {
            setMessage(getString(R.string.invalid_promo_code))
            setPositiveButton(getString(R.string.ok))
            setOnPositiveClick {
                onInvalidCodeDismissed()
                invalidCodeDialog?.dismiss()
            }
        }

        invalidCodeDialog = builder.build()
        invalidCodeDialog?.alertDialog?.setOnDismissListener { onInvalidCodeDismissed() }
        invalidCodeDialog?.show()
    }

    override fun showRegistrationBonusDialog(value: BigDecimal) {
        val context = context ?: return
        // Same flow as showBonusDialog, but the negative button leads to registration instead of
        // bonuses; the presenter still gets its answer through the same two callbacks.
        var isPositiveButtonClicked = false
        bonusDialog?.dismiss()

        bonusDialog = DialogBuilder(context).apply {
            setTitle(getString(R.string.success_promo))
            setMessage(getString(
                    R.string.promo_bonus_amount_to_registration, value.formatAmount()))
            setPositiveButton(getString(R.string.promo_to_order))
            setNegativeButton(getString(R.string.promo_to_registration))

            setup()

            setOnPositiveClick {
                isPositiveButtonClicked = true
                bonusDialog?.dismiss()
            }

            setOnNegativeClick { bonusDialog?.dismiss() }
        }.build()

        bonusDialog?.apply {
            contentView?.findViewById<TextView>(R.id.bonusBalanceIntPartOfBalanceTextView)
                    ?.text = value.formatAmount()
            alertDialog.setOnDismissListener { onBonusDialogDismissed(isPositiveButtonClicked) }
            show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_promo_code
    }

    /**
     * Dismisses all three dialogs without their dismiss listeners, so that tearing the view down
     * neither resets the gone form nor makes the bonus dialog's choice for the user.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        listOfNotNull(invalidCodeDialog, messageDialog, bonusDialog).forEach { it.alertDialog.setOnDismissListener(null) }
        invalidCodeDialog?.dismiss()
        messageDialog?.dismiss()
        bonusDialog?.dismiss()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fragmentPromoCodeEnterPromoButton.onClick {
            presenter.applyPromoCode(fragmentPromoCodeEnterPromoEditText.text.toString())
            // Blocks repeat submissions; only resetForm, reached from the message and invalid-code
            // dialogs, makes the button clickable again.
            fragmentPromoCodeEnterPromoButton.isClickable = false
            fragmentPromoCodeEnterPromoButton.setBackgroundResource(R.drawable.bg_deactivate_button)
        }

        setupToolbar(toolbar, R.drawable.ic_arrow_back_white_24dp, { navigateBack() })

        toolbarTitleTextView.setupTitle()
        toolbarTitleTextView.setText(R.string.activate_promo)

        // Assigning a new array replaces any input filters set in the layout, so only
        // PromoCodeInputFilter applies.
        fragmentPromoCodeEnterPromoEditText.filters = arrayOf(PromoCodeInputFilter())
    }

    companion object {

        private fun PromoCodeFragment.onMessageDismissed() = resetEnterPromoForm()

        /**
         * Hides the keyboard, then turns the captured flag into exactly one presenter callback:
         * positive only after the positive button, negative for every other way of closing.
         */
        private fun PromoCodeFragment.onBonusDialogDismissed(
                isPositiveButtonClicked: Boolean) {

            hideKeyboard()
            bonusDialog?.dismiss()

            if (isPositiveButtonClicked) {
                presenter.onPositiveButtonClicked()
            } else {
                presenter.onNegativeButtonClicked()
            }
        }

        private fun PromoCodeFragment.onInvalidCodeDismissed() {
            resetEnterPromoForm()
        }

        /**
         * Both reset paths end here, so the field is emptied and the button gets its active look
         * back.
         */
        private fun PromoCodeFragment.resetEnterPromoForm() = resetForm()
    }

    private fun resetForm() {
        fragmentPromoCodeEnterPromoEditText.text.clear()
        fragmentPromoCodeEnterPromoButton.isClickable = true
        fragmentPromoCodeEnterPromoButton.setBackgroundResource(R.drawable.bg_gradient_button)
    }

    override fun hideKeyboard() {
        view?.hideSoftKeyboard()
    }
}
