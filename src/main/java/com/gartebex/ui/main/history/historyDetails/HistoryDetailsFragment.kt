/*
 * Shows the details of one past order: a map, date and time, comment, payment method, receipt and
 * address list, plus delete, reverse-route and repeat-route actions. The order comes in through
 * the "shortOrderInfo" argument and is handed to HistoryDetailsPresenter in onCreate. The
 * presenter then calls the show and hide methods to fill in each section, and most of those
 * methods make their views visible. The map and the sub-widgets are child fragments placed into
 * frame layouts.
 */
package com.gartebex.ui.main.history.historyDetails

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import animation.MapAnimationRunnable
import base.BaseFragment
import by.bertel.kareta.client.R
import com.google.gson.Gson
import com.gartebex.ui.common.map.mapImplementation.MapImplementationFragment
import com.gartebex.ui.common.widgetListAddress.WidgetListAddressFragment
import com.gartebex.ui.common.widgetOrderCheck.WidgetOrderCheckFragment
import dates.Month
import dialogs.DialogBuilder
import dialogs.DialogHandle
import utils.setClickListener
import utils.makeToast
import utils.visible
import historydetails.HistoryDetailsView
import mapstyle.MapCustomizing
import model.Address
import model.CheckItem
import model.OrderInfoFinished
import model.ShortOrderInfo
import moxy.presenter.InjectPresenter
import navigation.ToolbarNavigationAction
import payment.PaymentType
import java.util.Locale

class HistoryDetailsFragment : BaseFragment(), HistoryDetailsView {

    companion object {
        private fun showDeleteDialog(historyDetailsFragment: HistoryDetailsFragment) {

           // Any earlier dialog is dismissed first, so the dialog field only ever refers to the
           // one on screen.
           historyDetailsFragment.dialog?.dismiss()

            val builder = DialogBuilder(historyDetailsFragment.requireContext())
            builder.setTitle(historyDetailsFragment.getString(R.string.order_history_delete_dialog_title))
            builder.setMessage(historyDetailsFragment.getString(R.string.order_history_delete_dialog_message))
            builder.setNegativeButton(historyDetailsFragment.getString(R.string.no))
            builder.setPositiveButton(historyDetailsFragment.getString(R.string.yes))
            // Confirming goes to DeleteDialogListener. The negative button gets no handler here.
            builder.setOnPositiveClick(DeleteDialogListener(historyDetailsFragment))
            historyDetailsFragment.dialog = builder.build()
            historyDetailsFragment.dialog?.show()
        }
    }

    @InjectPresenter
    lateinit var presenter: HistoryDetailsPresenter

    /**
     * Holds the current delete dialog so it can be replaced or dismissed when the view is
     * destroyed.
     */
    private var dialog: DialogHandle? = null
    private var toast: Toast? = null

    /**
     * A single map fragment instance is kept for the fragment's lifetime. showMap places it and
     * applyMapCustomizing reaches its presenter.
     */
    private val mapFragment = MapImplementationFragment()

    override fun getLayoutId(): Int = R.layout.fragment_history_detalies

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getParcelable<ShortOrderInfo>("shortOrderInfo")?.let {
            presenter.setOrderInfo(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing here keeps the dialog from outliving the view it was built for.
        dialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.historyDetailsDeleteOrderTextView).setClickListener {
            showDeleteDialog(this)
        }

        requireView().findViewById<TextView>(R.id.historyDetailsReversRouteTextView).setClickListener {
            presenter.onReverseRouteClicked()
        }

        requireView().findViewById<TextView>(R.id.historyDetailsRepeatRouteTextView).setClickListener {
            presenter.onRepeatRouteClicked()
        }

        setupToolbar(requireView().findViewById<Toolbar>(R.id.toolbar), ToolbarNavigationAction(this, 3))

    }


    override fun showMap() {
        // commitNow runs the transaction synchronously, so the map fragment is attached by the
        // time this returns, unlike the plain commit calls below.
        childFragmentManager.beginTransaction()
            .replace(R.id.historyDetailsMapsFrameLayout, mapFragment)
            .commitNow()
    }

    override fun hideMap() {
        // INVISIBLE rather than GONE keeps the container's space in the layout.
        requireView().findViewById<FrameLayout>(R.id.historyDetailsMapsFrameLayout).visibility = View.INVISIBLE
    }


    override fun applyMapCustomizing(mapCustomizing: MapCustomizing) {
        mapFragment.presenter.setMapCustomizing(mapCustomizing)
    }

    override fun animateMapIn() {
        requireView().findViewById<FrameLayout>(R.id.historyDetailsMapsFrameLayout).apply {
            // The animation starts 200 ms after being posted to the container.
            postDelayed(MapAnimationRunnable(this, 2), 200)
        }
    }

    override fun showDateTime(dateAndTime: String) {
        requireView().findViewById<TextView>(R.id.historyDetailsTimeAndDateTextView).apply {
            visible()
            // The parts are cut out by fixed positions: year 0-4, month 5-7, day 8-10, time 11-16
            val time = dateAndTime.removeRange(16, dateAndTime.length).drop(11)
            // Only one leading zero is removed, so a day of 07 shows as 7 while 10 stays 10.
            val day = dateAndTime.removeRange(10, dateAndTime.length).drop(8).removePrefix("0")
            val month = context.getString(Month.getMonthFrom(dateAndTime).monthStringResourceWithEnding)
                    ?: dateAndTime.removeRange(7, dateAndTime.length).drop(5)
            val year = dateAndTime.removeRange(4, dateAndTime.length)
            text = context.getString(R.string.order_for, "$day $month $year, $time")
        }
    }

    override fun showComment(comment: String) {
       requireView().findViewById<View>(R.id.historyDetailsSeparatorOrderComment).visible()
        requireView().findViewById<TextView>(R.id.historyDetailsOrderComment).text = comment
        requireView().findViewById<TextView>(R.id.historyDetailsOrderComment).visible()
    }

    override fun showPaymentType(paymentTypeInfo: PaymentType.PaymentMethodType, cardHolder: String?,
                                 cardNumber: String?, toPay: String) {
        // The payment type decides the icon and the label. Personal account uses the type's own
        // text, a counteragent uses its title resource, a card uses its icon and display text, and
        // any other type falls back to the cash icon and string.
        val (icon, text) = when (paymentTypeInfo) {
            is PaymentType.PersonalAccountPayment -> {
                Pair(R.drawable.ic_personal_account_36dp, paymentTypeInfo.accountText)
            }
            is PaymentType.CounteragentPayment -> {
                Pair(R.drawable.ic_counteragent_36dp, getString(paymentTypeInfo.titleRes))
            }
            is PaymentType.CardPayment -> {
                // Only card payments show the extra card-name line. Other types leave it as the
                // layout defines it.
                requireView().findViewById<TextView>(R.id.historyDetailsTitlePaymentTypeCardNameTextView).visible()
                requireView().findViewById<TextView>(R.id.historyDetailsTitlePaymentTypeCardNameTextView).text =
                        paymentTypeInfo.displayText
                Pair(paymentTypeInfo.cardIconRes, paymentTypeInfo.displayText)
            }
            else -> {
                Pair(R.drawable.ic_coins_selectable, getString(R.string.pay_preference_client_cash))
            }
        }

        requireView().findViewById<ImageView>(R.id.historyDetailsPaymentTypeInfo).setImageResource(icon)
        requireView().findViewById<TextView>(R.id.historyDetailsTitlePaymentTypeTextView).text = text
        requireView().findViewById<ConstraintLayout>(R.id.historyDetailsToPayConstraintLayout).visible()
        requireView().findViewById<ConstraintLayout>(R.id.historyDetailsPaymentTypeConstraintLayout).visible()
        requireView().findViewById<View>(R.id.historyDetailsSeparatorPaymentMethod).visible()
        requireView().findViewById<View>(R.id.historyDetailsBottomSeparatorPaymentMethod).visible()
        requireView().findViewById<TextView>(R.id.historyDetailsUsedToPayTextView).text = toPay
    }

    override fun showCheck(checkList: ArrayList<CheckItem>, orderInfoFinished: OrderInfoFinished) {
        val orderSum = orderInfoFinished.orderSum
        val orderBonuses = orderInfoFinished.usedBonuses

        // The extra rows for order sum and used bonuses are added only when bonuses are non-zero.
        // A value such as 0 or 0.00 gives 0F, so null is stored under the additional key.
        val checkItemList = if (orderBonuses.toFloat() != 0F) {
            arrayListOf(
                    CheckItem(orderSum, getString(R.string.order_sum_title).uppercase(Locale.ROOT)),
                    CheckItem(orderBonuses, getString(R.string.order_used_bonuses_title).uppercase(Locale.ROOT))
            )
        } else null

        WidgetOrderCheckFragment().apply {
            arguments = Bundle().apply {
                // The widget reads its rows from these two bundle keys.
                putParcelableArrayList("resultCheckItems", checkList)
                putParcelableArrayList("additionalResultCheckItems", checkItemList)
            }
        }.let { widgetFragment ->
            requireView().findViewById<View>(R.id.historyDetailsSeparatorCheckTop).visible()
            requireView().findViewById<View>(R.id.historyDetailsSeparatorCheckBottom).visible()
            childFragmentManager.beginTransaction().replace(R.id.historyDetailsContainerShowCheckFrameLayout,
                    widgetFragment).commit()
        }
    }

    override fun showAddresses(addressesList: ArrayList<Address>) {
        requireView().findViewById<TextView>(R.id.historyDetailsRepeatRouteTextView).visible()
        // Reversing only makes sense with more than one stop. The check is size != 1, so an empty
        // list also shows the reverse action.
        if (addressesList.size != 1) requireView().findViewById<TextView>(R.id.historyDetailsReversRouteTextView).visible()

        childFragmentManager.beginTransaction()
            .replace(
                R.id.historyDetailsContainerListAddressFrameLayout, WidgetListAddressFragment().apply {
                  arguments = Bundle().apply {
                      // The addresses go in as a Gson JSON string rather than as parcelables, so
                      // the widget has to parse this string back into addresses.
                      putString("addressesList", Gson().toJson(addressesList))
                  }
              })
            .commit()
    }

    override fun showMessage(message: String) {
        // The previous toast is cancelled so a new message replaces it instead of queueing behind
        // it.
        toast?.cancel()
        toast = makeToast(message)
    }
}
