/*
 * Shows a bottom-sheet dialog where the user picks how many bonuses to put towards a payment, with
 * the balance, minimum and maximum amounts and an amount field, and passes each tap to an injected
 * presenter. The presenter is attached in onAttach, right after injection, and detached in
 * onDetach. In between, it drives the screen through the BonusPaymentView methods, which look up
 * widgets in the inflated layout. Most of them dereference view!!, so the presenter may call them
 * only while the fragment's view exists.
 */
package bonus.payment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import by.bertel.kareta.client.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.android.DispatchingAndroidInjector
import di.ChildInjectorProvider
import java.math.BigDecimal
import javax.inject.Inject
import utils.ViewUtils

class BonusPaymentFragment : BottomSheetDialogFragment(), BonusPaymentView, ChildInjectorProvider {

    companion object {
        /**
         * Called from the dialog's show listener, when the design_bottom_sheet container exists.
         * It hides the keyboard, then opens the sheet fully expanded. With skipCollapsed and a
         * peek height of 0 there is no half-open state, so dragging it down dismisses it.
         */
        private fun configureBottomSheet(dialog: Dialog, fragment: BonusPaymentFragment) {
            dialog.findViewById<View>(R.id.design_bottom_sheet)?.let { ViewUtils.hideKeyboard(it) }
            BottomSheetBehavior.from(dialog.findViewById<View>(R.id.design_bottom_sheet)).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
                peekHeight = 0
                addBottomSheetCallback(fragment.bottomSheetCallback)
            }
        }
    }

    /**
     * Created once per fragment and registered on the sheet behaviour each time the dialog is
     * shown.
     */
    private val bottomSheetCallback = BottomSheetStateCallback()
    @Inject lateinit var presenter: BonusPaymentPresenter
    @Inject override lateinit var childFragmentInjector: DispatchingAndroidInjector<Any>

    /** Methods for work with BonusPaymentView */
    override fun close() { dismiss() }
    /**
     * Every amount setter formats its BigDecimal through ViewUtils.formatAmount before displaying
     * it.
     */
    override fun setMaxBonus(maximumValue: BigDecimal) { view!!.findViewById<TextView>(R.id.bonusPaymentSetMaxBonusTextView).text = ViewUtils.formatAmount(maximumValue) }
    override fun setupBonusControls() {
        // With the key listener cleared, the field takes no typed input, so its value changes
        // through the presenter's plus, minus and erase handlers and setBalanceForPay.
        view!!.findViewById<EditText>(R.id.bonusPaymentBonusForPayEditText).apply { keyListener = null}
        view!!.findViewById<ImageView>(R.id.bonusPaymentEraseBonusOptionalImageView).apply { ViewUtils.onClick(this) { presenter.eraseBonuses() } }
        view!!.findViewById<ImageView>(R.id.bonusPaymentMinusBonusImageView).apply { ViewUtils.onClick(this) { presenter.minusBonus() } }
        view!!.findViewById<ImageView>(R.id.bonusPaymentPlusBonusImageView).apply { ViewUtils.onClick(this) { presenter.plusBonus() } }
    }
    /**
     * After replacing the text, the caret is moved to the end so it sits after the formatted
     * amount.
     */
    override fun setBalanceForPay(balanceForPay: BigDecimal) { view!!.findViewById<EditText>(R.id.bonusPaymentBonusForPayEditText).apply { setText(ViewUtils.formatAmount(balanceForPay)); setSelection(text.length) } }
    override fun setBalance(balance: BigDecimal) { view!!.findViewById<TextView>(R.id.bonusPaymentIntPartOfBalanceTextView).text = ViewUtils.formatAmount(balance) }
    override fun showMessage(messageId: Int) { ViewUtils.showToast(this, messageId) }
    /**
     * Hiding uses gone, so the icon also gives up its layout space.
     */
    override fun setMinusBonusVisible(visible: Boolean) { view!!.findViewById<ImageView>(R.id.bonusPaymentMinusBonusImageView).apply { if (visible) ViewUtils.show(this) else ViewUtils.gone(this) } }

    /** Fragment life cycle methods */
    override fun onAttach(context: Context) {
        // Injection must come before presenter.attach, because presenter is lateinit and reading
        // it uninitialised throws.
        dagger.android.support.AndroidSupportInjection.inject(this)
        super.onAttach(context)
        presenter.attach(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        // A tap outside the sheet does not dismiss it, so the user leaves through close or the
        // dialog's own actions.
        setCanceledOnTouchOutside(false)
        setOnShowListener { configureBottomSheet(this, this@BonusPaymentFragment) }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_bonus_payment, container, false)
    override fun onDestroyView() { super.onDestroyView() }
    override fun onDetach() {
        // The presenter is detached before the fragment goes away, so it stops calling view
        // methods that would hit view!!.
        presenter.detach()
        super.onDetach()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
        view.findViewById<LinearLayout>(R.id.bonusPaymentSetMinBonusLinearLayout).apply { ViewUtils.onClick(this) { presenter.minBonus() } }
        view.findViewById<LinearLayout>(R.id.bonusPaymentSetMaxBonusLinearLayout).apply { ViewUtils.onClick(this) { presenter.maxBonus() } }
        view.findViewById<ImageView>(R.id.bonusPaymentEraseBonusVoluntaryImageView).apply { ViewUtils.onClick(this) { presenter.eraseBonuses() } }
        view.findViewById<TextView>(R.id.bonusPaymentUseBonusesTextView).apply {
            ViewUtils.onClick(this) {
                ViewUtils.hideKeyboard(it)
                // The raw field text is passed on, possibly null or empty, and the presenter
                // parses it.
                presenter.useBonuses(view.findViewById<EditText>(R.id.bonusPaymentBonusForPayEditText).text?.toString())
            }
        }
        view.findViewById<EditText>(R.id.bonusPaymentBonusForPayEditText).apply {
            ViewUtils.onTextChange(this) {
                // The button label follows the field. Empty text or "0" shows the
                // continue-without-bonus wording, while "12" or even "0.00" shows the use-bonuses
                // wording, since only the exact string "0" counts as zero.
                if (it == "0" || it.isEmpty()) {
                    view.findViewById<TextView>(R.id.bonusPaymentUseBonusesTextView).setText(R.string.next_to_order_without_bonus_pay)
                } else {
                    view.findViewById<TextView>(R.id.bonusPaymentUseBonusesTextView).setText(R.string.use_bonuses)
                }
            }
            // Assigning the array replaces any filters declared on the field in the layout.
            filters = arrayOf(AmountInputFilter(this@BonusPaymentFragment))
        }
    }

    override fun setMinBonus(minimumValue: BigDecimal) { view!!.findViewById<TextView>(R.id.bonusPaymentSetMinBonusTextView).text = ViewUtils.formatAmount(minimumValue) }
    override fun setPlusBonusVisible(visible: Boolean) { view!!.findViewById<ImageView>(R.id.bonusPaymentPlusBonusImageView).apply { if (visible) ViewUtils.show(this) else ViewUtils.gone(this) } }
    override fun hideKeyboard() {
        // Unlike the other view methods, this does nothing when the view has already been
        // destroyed.
        view?.let { ViewUtils.hideKeyboard(it) }
    }
    override fun showBonusInputs() {
        view!!.findViewById<ImageView>(R.id.bonusPaymentEraseBonusOptionalImageView).apply { ViewUtils.setEnabled(this, true) }
        view!!.findViewById<ImageView>(R.id.bonusPaymentMinusBonusImageView).apply { ViewUtils.setEnabled(this, true) }
        view!!.findViewById<ImageView>(R.id.bonusPaymentPlusBonusImageView).apply { ViewUtils.setEnabled(this, true) }
        view!!.findViewById<View>(R.id.bonusPaymentDivideView).apply { ViewUtils.fadeIn(this) }
        view!!.findViewById<ImageView>(R.id.bonusPaymentEraseBonusVoluntaryImageView).apply { ViewUtils.fadeIn(this) }
        view!!.findViewById<View>(R.id.bonusPaymentBonusForPayView).apply { ViewUtils.fadeIn(this) }
        // Here the voluntary erase icon clears the field directly instead of calling the
        // presenter. The resulting empty text switches the button back to the without-bonus label.
        view!!.findViewById<ImageView>(R.id.bonusPaymentEraseBonusVoluntaryImageView).apply { ViewUtils.onClick(this) { view!!.findViewById<EditText>(R.id.bonusPaymentBonusForPayEditText).apply { text.clear() } } }
        // Tapping the amount area focuses the field and puts the caret after the last character.
        view!!.findViewById<View>(R.id.bonusPaymentBonusForPayView).apply { ViewUtils.onClick(this) { this@BonusPaymentFragment.view!!.findViewById<EditText>(R.id.bonusPaymentBonusForPayEditText).apply { ViewUtils.requestFocus(this); setSelection(this.text.length) } } }
    }
}
