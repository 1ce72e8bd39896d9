/*
 * Shows a finished order. onCreate asks the presenter to load the order named by "idRoute", and
 * the show methods display the rating, the price as integer part, fractional part and currency
 * sign, and the order info in two child fragments for addresses and receipt. The rating bar
 * reports to a RatingChangeListener built with this fragment. applyRating saves a rating only
 * while the fragment is resumed. Views are cached by id until onDestroyView.
 */
package com.gartebex.ui.main.orderCompletion

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.Toolbar

import by.bertel.kareta.client.R

import com.google.gson.Gson
import com.gartebex.ui.common.widgetListAddress.WidgetListAddressFragment
import com.gartebex.ui.common.widgetOrderCheck.WidgetOrderCheckFragment

import completion.OrderCompletionView
import completion.RatingChangeListener

import utils.onClick

import java.util.Locale

import model.CheckItem
import model.OrderInfo

import moxy.presenter.InjectPresenter

import base.BaseFragment

import navigation.ToolbarNavigationAction

class OrderCompletionFragment : BaseFragment(), OrderCompletionView {

    @InjectPresenter
    lateinit var presenter: OrderCompletionPresenter

    override fun getLayoutId() = R.layout.fragment_order_completion

    /**
     * Starts true and is switched by onPause and onResume; applyRating reads it to drop ratings
     * that arrive while the fragment is not resumed.
     */
    private var resumed = true

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun applyRating(instance: OrderCompletionFragment, rating: Float) {
            if (instance.resumed) {
                instance.presenter.setRating(rating.toInt())
                instance.presenter.saveRating()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getLong returns 0 for an absent key, so the load runs whenever arguments exist. A
        // missing "navigationType" defaults to "regularNavigation".
        arguments?.getLong("idRoute")?.let {
            presenter.loadOrder(it, arguments?.getString("navigationType")
                    ?: "regularNavigation")
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = findCachedView(R.id.toolbar) as Toolbar
        initToolbar(toolbar, R.drawable.ic_close_black, ToolbarNavigationAction(this, 11))
        val finishTextView = findCachedView(R.id.orderCompletionSendTextView) as TextView
        finishTextView.onClick {
            presenter.onSendClick()
        }

        (findCachedView(R.id.orderCompletionRatingBar) as AppCompatRatingBar).setOnRatingBarChangeListener(RatingChangeListener(this))
    }

    /**
     * Returns true on every call, after presenter.onBackClick has run.
     */
    override fun onBackPressed(): Boolean {
        presenter.onBackClick()
        return true
    }

    override fun showRating(rating: Int) {
        (findCachedView(R.id.orderCompletionRatingBar) as AppCompatRatingBar).rating = rating.toFloat()
    }

    override fun showOrderInfo(orderInfo: OrderInfo) {
        // Payment items become CheckItem(price, name) entries in an ArrayList; when items is null
        // the receipt gets a null list.
        val resultCheckItems = orderInfo.payment.items?.map { CheckItem(it.price, it.name) }?.let { ArrayList(it) }
        // Both child fragments are replaced in one transaction and committed together. The address
        // list is passed as a Gson JSON string under "addressesList".
        childFragmentManager.beginTransaction()
                .replace(
                        R.id.containerListAddressWidgetFrameLayout,
                        WidgetListAddressFragment().apply { arguments = Bundle().apply { putString("addressesList", Gson().toJson(orderInfo.addresses)) } }
                )
                .replace(
                        R.id.containerShowCheckFrameLayout,
                        WidgetOrderCheckFragment().apply {
                            arguments = Bundle().apply {
                                putParcelableArrayList("resultCheckItems", resultCheckItems)
                                // Bonuses that are null or equal 0 as a float give a null extra
                                // list. Otherwise the list holds the order total and the used
                                // bonuses, with both titles uppercased using Locale.ROOT.
                                putParcelableArrayList("additionalResultCheckItems", orderInfo.bonuses?.takeIf { it.toFloat() != 0f }?.let {
                                    // Used bonuses are capped at the total. A total of 10 with
                                    // bonuses of 3 shows 3, while bonuses of 10 or 12 show 10,
                                    // because only a positive remainder keeps the bonus value.
                                    arrayListOf(
                                            CheckItem(
                                                    price = orderInfo.payment.total,
                                                    name = this@OrderCompletionFragment.getString(R.string.order_sum_title).toUpperCase(Locale.ROOT)
                                            ),
                                            CheckItem(
                                                    price = if (orderInfo.payment.total.toFloat() - it.toFloat() > 0) it else orderInfo.payment.total,
                                                    name = this@OrderCompletionFragment.getString(R.string.order_used_bonuses_title).toUpperCase(Locale.ROOT)
                                            )
                                    )
                                })
                            }
                        }
                ).commit()
    }

    override fun showIntPartOfPrice(intPartOfPrice: String) {
        (findCachedView(R.id.orderCompletionIntPartOfPriceTextView) as TextView).text = intPartOfPrice
    }

    override fun showFractionalPartOfPrice(fractionalPartOfPrice: String) {
        (findCachedView(R.id.orderCompletionFractionalPartOfPriceTextView) as TextView).text = fractionalPartOfPrice
    }

    override fun showCurrencySign(currencySign: String) {
        (findCachedView(R.id.orderCompletionCurrencySignTextView) as TextView).text = currencySign
    }

    // Views already looked up by id; cleared when the view is destroyed
    val viewCache = LinkedHashMap<Int, View>()

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * Returns the cached view for the id, or finds it in the current view and caches it. It
     * returns null without caching when there is no view or no match.
     */
    fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }
}
