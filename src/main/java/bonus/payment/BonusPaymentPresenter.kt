package bonus.payment

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import api.TaxiApi
import by.bertel.kareta.client.R
import di.App
import di.Settings
import model.OrderDraft
import java.io.IOException
import java.math.BigDecimal
import javax.inject.Inject

/** How much of the client's bonuses the new order takes: from the minimum up to what both the balance and the price allow. */
class BonusPaymentPresenter @Inject constructor() {
    private val api: TaxiApi = App.api
    private val settings: Settings = App.settings
    private val draft: OrderDraft = App.orderDraft
    private var view: BonusPaymentView? = null
    private var min = BigDecimal.ZERO
    private var max = BigDecimal.ZERO
    private var amount = BigDecimal.ZERO

    /** The balance comes once the sheet's views exist, after the sheet is shown. */
    fun attach(view: BonusPaymentView) {
        this.view = view
        Handler(Looper.getMainLooper()).post { load() }
    }

    fun detach() {
        view = null
    }

    private fun load() {
        val view = view ?: return
        val balance = try {
            api.bonuses(settings.token.orEmpty()).balance
        } catch (e: IOException) {
            // A network failure leaves the inputs hidden and the limits at zero.
            return view.showMessage(R.string.error_network)
        }
        // The cap is the lower of balance and price. Balance 50 with price 30 gives 30, and with
        // no price it gives 50.
        max = draft.price?.let { balance.min(BigDecimal.valueOf(it)) } ?: balance
        // A maximum below 1 pulls the minimum down to it: max 0.5 gives min 0.5.
        min = MIN_BONUS.min(max)
        view.setBalance(balance)
        view.setMinBonus(min)
        view.setMaxBonus(max)
        view.setupBonusControls()
        view.showBonusInputs()
        set(max)
    }

    private fun set(value: BigDecimal) {
        amount = value
        view?.apply {
            setBalanceForPay(value)
            setMinusBonusVisible(value > min)
            setPlusBonusVisible(value < max)
        }
    }

    /**
     * Zero may be below min. The minus button then hides and the plus button shows.
     */
    fun eraseBonuses() = set(BigDecimal.ZERO)

    /**
     * Moves in steps of 1, clamped to the limits. With min 1, 2.5 minus one gives 1.5.
     */
    fun minusBonus() = set((amount - STEP).max(min))

    fun plusBonus() = set((amount + STEP).min(max))

    fun minBonus() = set(min)

    fun maxBonus() = set(max)

    /** The order goes on with the amount; an empty field takes none. */
    fun useBonuses(amount: String?) {
        // Empty or unparsable text counts as zero, not null, so openBonusPayment still goes on.
        draft.bonuses = amount?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        view?.hideKeyboard()
        view?.close()
    }

    companion object {
        val MIN_BONUS: BigDecimal = BigDecimal.ONE
        val STEP: BigDecimal = BigDecimal.ONE
    }
}

/** Opens the sheet over the order screen; once the client chose the bonuses, the order goes on. */
fun Fragment.openBonusPayment(onChosen: () -> Unit) {
    childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            if (f !is BonusPaymentFragment) return
            // Unregistered on the first detach of the sheet, so onChosen can run at most once.
            fm.unregisterFragmentLifecycleCallbacks(this)
            // A sheet closed without useBonuses leaves bonuses as it was.
            if (App.orderDraft.bonuses != null) onChosen()
        }
    }, false)
    BonusPaymentFragment().show(childFragmentManager, null)
}
