/*
 * Runs the order-tracking screen as a Moxy MVP view. The injected presenter loads the order whose
 * id comes in the fragment arguments. It then pushes state through the OrderProcessingView
 * callbacks, which mostly find a view by id and set its text, image or visibility. Clicks go back
 * as presenter calls, and a few are routed through presenter.viewState. Dialog handles are kept in
 * fields, so a new dialog replaces the old one and any open dialog can be closed on teardown. A
 * fixed-price panel switches between two transition scenes on one FrameLayout root, so its
 * controls are bound again after each switch.
 */
package com.gartebex.ui.main.orderProcessing

import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import base.BaseMvpFragment
import by.bertel.kareta.client.R
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.gartebex.ui.common.map.mapImplementation.MapImplementationFragment
import com.gartebex.ui.common.widgetListAddress.WidgetListAddressFragment
import com.gartebex.ui.common.widgetOrderCheck.WidgetOrderCheckFragment
import com.gartebex.ui.main.MainActivity
import dialogs.DialogBuilder
import dialogs.DialogHandle
import utils.dpToPx
import utils.formatPrice
import utils.hide
import utils.hideKeyboard
import utils.setInvisible
import utils.setOnClick
import utils.show
import utils.showNow
import utils.showSnackbar
import model.CheckItem
import model.OrderCost
import model.OrderInfo
import moxy.presenter.InjectPresenter
import state.OrderState
import state.OrderStateConstants
import views.OrderProcessingView
import java.math.BigDecimal
import java.util.Locale

class OrderProcessingFragment : BaseMvpFragment<OrderProcessingView, OrderProcessingPresenter>(), OrderProcessingView {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Each dialog handle is kept so the matching show method can dismiss the previous instance
     * before building a new one, and so onDestroyView and dismissDialogs can close whatever is
     * still open.
     */
    private var callDriverDialog: DialogHandle? = null
    private var callTypeDialog: DialogHandle? = null
    private var deleteRouteDialog: DialogHandle? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Set in onViewCreated from the bottom-sheet container and null before that, so the header
     * toggle and setSheetState have no effect until the view exists.
     */
    private var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    /**
     * Both scenes are lateinit and assigned in onViewCreated. If showPriceOptions, showFixedPrice
     * or either scene switch runs before that, it throws UninitializedPropertyAccessException.
     */
    private lateinit var fixPriceDialogScene: Scene
    private lateinit var fixPriceButtonScene: Scene

    @InjectPresenter
    override lateinit var presenter: OrderProcessingPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getLong never returns null, so orderId is null, and loading is skipped, only when
        // the fragment has no arguments bundle at all.
        val orderId = arguments?.getLong("idOrderInfo")
        if (orderId != null) {
            presenter.loadOrder(orderId)
        }
    }

    /**
     * Dialogs are dismissed with the view so they do not outlive the views and presenter callbacks
     * they use.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        callTypeDialog?.dismiss()
        callDriverDialog?.dismiss()
        deleteRouteDialog?.dismiss()
        bottomSheetDialog?.dismiss()
    }

    override val layoutId: Int
        get() = R.layout.fragment_order_status_processing

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both scenes use the same FrameLayout as their root, so entering one replaces the views
        // of the other. Any view found through either sceneRoot belongs to whichever scene was
        // entered last.
        fixPriceDialogScene = Scene.getSceneForLayout(requireView().findViewById<FrameLayout>(R.id.orderStatusFixPriceSceneRoot), R.layout.scene_fix_price_dialog, requireContext())
        fixPriceButtonScene = Scene.getSceneForLayout(requireView().findViewById<FrameLayout>(R.id.orderStatusFixPriceSceneRoot), R.layout.scene_fix_price_button, requireContext())
        sheetBehavior = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.orderStatusBottomSheetLinearLayout))
        requireView().findViewById<View>(R.id.orderStatusHeaderView).setOnClick {
            sheetBehavior?.let {
                // An expanded sheet collapses, and every other state expands it, including
                // collapsed, half-expanded and settling. The command goes through
                // presenter.viewState instead of calling setSheetState directly, so Moxy
                // dispatches it like any presenter command.
                presenter.viewState.setSheetState(if (it.state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED)
            }
        }
        requireView().findViewById<TextView>(R.id.orderStatusButtonDeleteOrderTextView)?.apply {
            setOnClick {
                // Also sent through viewState, so the confirmation dialog opens by the same path
                // the presenter uses.
                presenter.viewState.showDeleteOrderDialog()
            }
        }
        requireView().findViewById<ImageView>(R.id.orderStatusCallImageView).setOnClick {
            presenter.callDriverButtonClick()
        }
        requireView().findViewById<ImageView>(R.id.orderStatusChatImageView).setOnClickListener {
            presenter.openChat()
        }
        requireView().findViewById<ImageView>(R.id.orderStatusZoomPlusImageView).setOnClick {
            presenter.zoomIn()
        }
        requireView().findViewById<ImageView>(R.id.orderStatusZoomMinusImageView).setOnClick {
            presenter.zoomOut()
        }
        requireView().findViewById<TextView>(R.id.orderStatusButtonChangeOrderTextView).setOnClick {
            presenter.changeOrder()
        }
        // A scene entry inflates fresh views, so this listener and background cover only the image
        // present at view creation. showFixPriceButton binds the image with this id inside the
        // button scene again after each switch.
        requireView().findViewById<ImageView>(R.id.orderStatusFixedPriceImageView)?.apply {
            setBackgroundResource(R.drawable.ic_fixed_price_animated)
            setOnClick { showFixPriceDialog() }
        }
        setupToolbar(requireView().findViewById<Toolbar>(R.id.toolbar)) {
            // The keyboard is hidden before the back press so it does not stay open after leaving
            // this screen.
            view.hideKeyboard()
            requireActivity().onBackPressed()
        }
        // The fixed-price area starts hidden and appears only when the presenter calls
        // showFixPriceSceneRoot.
        hideFixPriceSceneRoot()
    }

    override fun setItemCarVisible(visible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.itemCarContLinearLayout).let {
            if (visible) {
                it.show()
            } else {
                it.hide(true)
            }
        }
    }

    override fun showParamsIcon(idIcon: Int) {
        requireView().findViewById<ImageView>(R.id.orderStatusIconPayImageView).let {
            // The presenter passes a drawable resource id, which is inflated here as a
            // VectorDrawableCompat with no theme and shown at once.
            it.setImageDrawable(VectorDrawableCompat.create(it.resources, idIcon, null))
            it.showNow()
        }
    }

    override fun showMessage(idMessage: Int) {
        // This snackbar is anchored to the constraint layout, while showCallDriverError anchors
        // its snackbar to the coordinator layout.
        requireView().findViewById<ConstraintLayout>(R.id.orderStatusConstraintLayout)
                .showSnackbar(getString(idMessage), Snackbar.LENGTH_SHORT)
    }

    override fun callPhone(inputPhone: String) {
        // ACTION_DIAL only opens a dialer with the number filled in and does not place the call,
        // so no call permission is involved. For example, input "123" becomes the URI "tel:123".
        // The chooser, titled with R.string.call, lets the user pick the dialer app.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + inputPhone)), getString(R.string.call)))
    }

    override fun showDeleteOrderDialog() {
        // Returns quietly when the fragment is detached, because building the dialog needs a
        // context.
        context ?: return
        // Closing the previous dialog first keeps at most one delete confirmation on screen.
        deleteRouteDialog?.dismiss()
        val builder = DialogBuilder(requireContext())
        builder.setTitle(getString(R.string.delete_route))
        builder.setMessage(getString(R.string.help_ordering_deleted))
        builder.setNegativeButton(getString(R.string.no))
        builder.setPositiveButton(getString(R.string.yes))
        // Only the positive button is wired, and it asks the presenter to delete the route.
        builder.setOnPositiveClick { presenter.deleteRoute() }
        deleteRouteDialog = builder.build().apply {
            show()
        }
    }

    override fun showComment(comment: String) {
        requireView().findViewById<TextView>(R.id.orderStatusCommentRouteContTextView).text = comment
    }

    override fun setSheetState(state: Int) {
        sheetBehavior?.state = state
    }

    override fun showItemBrand(brand: String) {
        requireView().findViewById<TextView>(R.id.orderStatusItemBrandTextView).text = brand
    }

    override fun showItemColor(color: String) {
        requireView().findViewById<TextView>(R.id.orderStatusItemColorTextView).text = color
    }

    override fun showRegNumber(regNumber: String) {
        // The localized label and the number are joined by one space, so a label "No" and a number
        // "1234" give "No 1234".
        val regNumberText = "${getString(R.string.order_processing_num)} $regNumber"
        requireView().findViewById<TextView>(R.id.orderStatusRegNumInfoTextView).text = regNumberText
    }

    override fun showMapFragment() {
        // Each call replaces the container with a new MapImplementationFragment. commit is
        // asynchronous, so the map is attached after this method returns.
        childFragmentManager
                .beginTransaction()
                .replace(R.id.orderStatusContMapsFrameLayout, MapImplementationFragment())
                .commit()
    }

    /**
     * The presenter splits the cost into two parts: this whole part, and the fractional part
     * passed to showCostKop. Each part goes into its own TextView.
     */
    override fun showCostRub(rub: String) {
        requireView().findViewById<TextView>(R.id.orderStatusCostValueTextView)?.apply {
            text = rub
        }
    }

    override fun showCostKop(kop: String) {
        requireView().findViewById<TextView>(R.id.orderStatusCostValueKopTextView).apply {
            text = kop
        }
    }

    override fun setCostPrefix(prefix: String) {
        requireView().findViewById<TextView>(R.id.orderStatusCostPrefixTextView).apply {
            text = prefix
        }
    }

    override fun setCostPrefixTextSize(textSize: Float, unit: Int) {
        // setTextSize takes the unit first, for example TypedValue.COMPLEX_UNIT_SP. The cast
        // requires the prefix's parent to be a LinearLayout. The 8 dp left margin is converted to
        // pixels for the current screen density.
        requireView().findViewById<TextView>(R.id.orderStatusCostPrefixTextView).apply {
            setTextSize(unit, textSize)
            (layoutParams as LinearLayout.LayoutParams).setMargins(dpToPx(this@OrderProcessingFragment.resources, 8f), 0, 0, 0)
        }
    }

    override fun setCostCurrency(currency: String) {
        requireView().findViewById<TextView>(R.id.orderStatusCostCurrencyShortTextView).apply {
            text = currency
        }
    }

    override fun showCarInfo(carInfo: String) {
        requireView().findViewById<TextView>(R.id.orderStatusSearchInfoText).text = carInfo
    }

    override fun hideChangeOrderButton() {
        // setInvisible keeps the separator and the button in the layout as empty space, whereas
        // hideOrderActions hides the same two views with hide(true).
        requireView().findViewById<View>(R.id.orderStatusSeparationLineView).setInvisible()
        requireView().findViewById<TextView>(R.id.orderStatusButtonChangeOrderTextView).setInvisible()
    }

    override fun hideCallButton() {
        requireView().findViewById<ImageView>(R.id.orderStatusCallImageView).apply {
            hide(true)
        }
    }

    override fun showCallButton() {
        requireView().findViewById<ImageView>(R.id.orderStatusCallImageView).apply {
            show()
        }
    }

    override fun hideChatButton() {
        requireView().findViewById<ImageView>(R.id.orderStatusChatImageView).apply {
            hide(true)
        }
    }

    override fun showChatButton() {
        requireView().findViewById<ImageView>(R.id.orderStatusChatImageView).apply {
            show()
        }
    }

    override fun showCallTypeDialog(locale: Locale) {
        // Returns when detached. Any earlier call-type dialog is closed first, so at most one is
        // shown at a time.
        context ?: return
        callTypeDialog?.dismiss()
        val builder = DialogBuilder(requireContext())
        // The title and both button labels are upper-cased with the locale the presenter supplies,
        // so casing follows that locale's rules.
        builder.setTitle(getString(R.string.choose_call_type).toUpperCase(locale))
        builder.setMessage("")
        builder.setNegativeButton(getString(R.string.dialog_driver).toUpperCase(locale))
        builder.setPositiveButton(getString(R.string.dialog_dispatcher).toUpperCase(locale))
        // These buttons do not mean no and yes: the negative button selects the driver and the
        // positive button selects the dispatcher.
        builder.setOnNegativeClick { presenter.selectCallTypeDriver() }
        builder.setOnPositiveClick { presenter.selectCallTypeDispatcher() }
        callTypeDialog = builder.build().apply {
            show()
        }

    }

    override fun showCallDriverDialog() {
        context ?: return
        callDriverDialog?.dismiss()
        val builder = DialogBuilder(requireContext())
        builder.setTitle(getString(R.string.dialog_menu_call_driver_title))
        builder.setMessage(getString(R.string.dialog_menu_call_driver_dialog_message))
        builder.setNegativeButton(getString(R.string.no))
        builder.setPositiveButton(getString(R.string.yes))
        // Confirming asks the presenter to place the driver call; the negative button has no
        // handler set here.
        builder.setOnPositiveClick { presenter.callDriver() }
        callDriverDialog = builder.build().apply {
            show()
        }
    }

    override fun showCallDriverError() {
        requireView().findViewById<CoordinatorLayout>(R.id.orderStatusCoordinatorLayout)
                .showSnackbar(resources.getString(R.string.dialog_menu_call_driver_error), Snackbar.LENGTH_SHORT)
    }

    override fun showChangeOrderDialog(currentOrderState: OrderState, isSourceAddress: Boolean) {
        context ?: return
        // A new BottomSheetDialog is created on each call and stored in the field, so
        // dismissDialogs and onDestroyView close the most recent one.
        bottomSheetDialog = BottomSheetDialog(requireContext())
        // The coordinator layout is given as parent only to resolve layout params; attachToRoot is
        // false because the view is handed to setContentView later.
        val view = this.layoutInflater.inflate(R.layout.dialog_change_order_params, this.requireView().findViewById<CoordinatorLayout>(R.id.orderStatusCoordinatorLayout), false)
        view.findViewById<ImageView>(R.id.dialogChangeOrderParamsCloseImageView).setOnClick {
            bottomSheetDialog?.dismiss()
        }
        view.findViewById<TextView>(R.id.dialogChangeOrderParamsChangePaymentMethodTextView).setOnClick {
            presenter.changePaymentMethod()
        }
        view.findViewById<TextView>(R.id.dialogChangeOrderParamsAddressDetailsTextView).setOnClick {
            presenter.changeAddressDetails()
        }
        view.findViewById<TextView>(R.id.dialogChangeOrderParamsChangeOptionsTextView).setOnClick {
            presenter.changeOptions()
        }
        view.findViewById<TextView>(R.id.dialogChangeOrderParamsChangeCommentTextView).setOnClick {
            presenter.changeComment()
        }
        // Destination addresses are offered only while the order is in WORK; every other state
        // hides that row.
        if (currentOrderState == OrderState.WORK) {
            view.findViewById<TextView>(R.id.dialogChangeOrderParamsDestinationAddressesTextView).show()
            view.findViewById<TextView>(R.id.dialogChangeOrderParamsDestinationAddressesTextView).setOnClick {
                presenter.changeDestinationAddresses()
            }
        } else {
            view.findViewById<TextView>(R.id.dialogChangeOrderParamsDestinationAddressesTextView).hide(true)
        }
        // A null stateId is treated as 1. The payment-method row is hidden when that id is not in
        // OrderStateConstants.stateIds, or when the presenter passes isSourceAddress as true.
        if (!OrderStateConstants.stateIds.contains(currentOrderState.stateId ?: 1) || isSourceAddress) {
            view.findViewById<TextView>(R.id.dialogChangeOrderParamsChangePaymentMethodTextView).hide(true)
        }

        // Worked case: SET, with its id in stateIds and isSourceAddress false, leaves payment,
        // address details and comment. CREATE, RESERVED and PRE_ORDER keep whatever the checks
        // above left. Any other state keeps at most payment, plus destinations in WORK.
        when (currentOrderState) {
            OrderState.CREATE, OrderState.RESERVED, OrderState.PRE_ORDER -> {
            }

            OrderState.SET -> {
                view.findViewById<TextView>(R.id.dialogChangeOrderParamsDestinationAddressesTextView).hide(true)
                view.findViewById<TextView>(R.id.dialogChangeOrderParamsChangeOptionsTextView).hide(true)
            }

            else -> {
                // Repeats the WORK check from above, so in this branch destinations stay visible
                // only in WORK, while details, options and comment are always hidden.
                if (currentOrderState == OrderState.WORK) {
                    view.findViewById<TextView>(R.id.dialogChangeOrderParamsDestinationAddressesTextView).show()
                } else {
                    view.findViewById<TextView>(R.id.dialogChangeOrderParamsDestinationAddressesTextView).hide(true)
                }
                view.findViewById<TextView>(R.id.dialogChangeOrderParamsAddressDetailsTextView).hide(true)
                view.findViewById<TextView>(R.id.dialogChangeOrderParamsChangeOptionsTextView).hide(true)
                view.findViewById<TextView>(R.id.dialogChangeOrderParamsChangeCommentTextView).hide(true)
            }
        }
        // The content is set after every visibility change, so the sheet opens already in its
        // final shape.
        bottomSheetDialog?.setContentView(view)
        bottomSheetDialog?.show()

    }

    override fun showOrderStatus(currentOrderState: OrderState, time: String) {
        requireView().findViewById<ImageView>(R.id.orderStatusStatusImageView)
                .setImageResource(currentOrderState.imageResource)
        // In SET with a non-blank time, the state line shows the car-assigned message with the
        // time inserted. Otherwise stateText is used, and a null stateText leaves the previous
        // text in place.
        if (currentOrderState == OrderState.SET && !time.isBlank()) {
            requireView().findViewById<TextView>(R.id.orderStatusStateTextView).text = resources.getString(R.string.car_assigned_time, time)
        } else {
            currentOrderState.stateText.let {
                if (it != null) requireView().findViewById<TextView>(R.id.orderStatusStateTextView).setText(it)
            }
        }
        currentOrderState.stateAdditionalText.let {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.orderStatusStateAdditionalTextView).apply {
                    // Only PRE_ORDER formats its extra line with the time. Other states show the
                    // resource text as it is, and a null extra text hides the line.
                    if (currentOrderState == OrderState.PRE_ORDER) {
                        text = getString(it, time)
                    } else {
                        setText(it)
                    }
                    show()
                }
            } else {
                requireView().findViewById<TextView>(R.id.orderStatusStateAdditionalTextView).apply {
                    hide(true)
                }
            }
        }
        // The "order for" time line appears only for RESERVED with a non-empty time; in every
        // other case it is hidden.
        if (time.isNotEmpty() && currentOrderState == OrderState.RESERVED) {
            requireView().findViewById<TextView>(R.id.orderStatusPreOrderTimeTextView).apply {
                text = getString(R.string.order_for, time)
                show()
            }
        } else {
            requireView().findViewById<TextView>(R.id.orderStatusPreOrderTimeTextView).apply {
                hide(true)
            }
        }
    }

    override fun showOrderInfo(orderInfo: OrderInfo) {
        requireView().findViewById<ViewGroup>(R.id.orderStatusOptionsContLinearLayout)?.apply {
            // Both containers are cleared before the replace, so no views from earlier widgets
            // stay inside them.
            this.removeAllViews()
        }
        requireView().findViewById<ViewGroup>(R.id.orderStatusAddressContLinearLayout)?.apply {
            this.removeAllViews()
        }

        childFragmentManager.apply {
            // Each order option becomes CheckItem(price, text). A null orderOpts yields a null
            // list, which is put into the bundle as is.
            val checkItems = orderInfo.orderCheck.orderOpts?.map { CheckItem(it.price, it.text) }
            // Both replacements run in one transaction committed with commitNow, so the check and
            // address widgets are attached by the time this method returns.
            beginTransaction()
                    .replace(R.id.orderStatusOptionsContLinearLayout, WidgetOrderCheckFragment().apply {
                        arguments = Bundle().apply {
                            this.putParcelableArrayList("resultCheckItems", checkItems?.let { ArrayList(it) })
                            this.putParcelableArrayList("additionalResultCheckItems", null)
                        }
                    })
                    .replace(R.id.orderStatusAddressContLinearLayout, WidgetListAddressFragment().apply {
                        arguments = Bundle().apply {
                            // The address list is serialized to a JSON string with Gson and passed
                            // under the key addressesList.
                            putString("addressesList", Gson().toJson(orderInfo.addressesList))
                        }
                    })
                    .commitNow()
        }
    }

    override fun showPriceOptions(costOptions: OrderCost, costStep: BigDecimal, currency: String) {
        val stepValue = formatPrice(costStep)
        // The plus and minus labels show the same formatted step, followed by a space and the
        // currency. Lookups go through the shared scene root, so while the button scene is entered
        // these views are absent, findViewById returns null and the ?. skips the update.
        fixPriceDialogScene.sceneRoot.findViewById<TextView>(R.id.orderStatusPlusPriceTextView)?.text = "$stepValue $currency"
        fixPriceDialogScene.sceneRoot.findViewById<TextView>(R.id.orderStatusMinusPriceTextView)?.text = "$stepValue $currency"
        // fixedCost is shown when it is non-null; otherwise the plain cost is shown.
        val finalValue = formatPrice(costOptions.fixedCost ?: costOptions.cost)
        fixPriceDialogScene.sceneRoot.findViewById<TextView>(R.id.orderStatusPriceTextView)?.text = "$finalValue $currency"
    }

    /**
     * The activity cast requires the fragment to be attached to MainActivity, or it throws. This
     * closes the activity's dispatcher-call dialog together with this fragment's sheet, call-type
     * and call-driver dialogs.
     */
    override fun dismissDialogs() {
        (activity as MainActivity).dismissCallDispatcherDialog()
        bottomSheetDialog?.dismiss()
        callTypeDialog?.dismiss()
        callDriverDialog?.dismiss()
    }

    override fun showPaymentName(namePay: String) {
        requireView().findViewById<TextView>(R.id.orderStatusNamePayTextView).apply {
            text = namePay
        }
    }

    override fun showBonusesPaid(bonuses: String) {
        requireView().findViewById<TextView>(R.id.orderStatusCostByBonusesTextView).apply {
            // The bonus amount is inserted into a formatted string and the line is shown; this
            // class never hides it again.
            text = getString(R.string.order_processing_paid_by_bonuses, bonuses)
            show()
        }
    }

    override fun showFixedPrice(price: BigDecimal, currency: String) {
        val priceValue = formatPrice(price)
        // Updates only the central price text, and skips it the same way as showPriceOptions when
        // the dialog scene is not entered.
        fixPriceDialogScene.sceneRoot.findViewById<TextView>(R.id.orderStatusPriceTextView)?.text = "$priceValue $currency"
    }

    override fun showChatBadge() {
        requireView().findViewById<ImageView>(R.id.orderStatusChatBadgeImageView).apply {
            show()
        }
    }

    override fun hideChatBadge() {
        requireView().findViewById<ImageView>(R.id.orderStatusChatBadgeImageView).apply {
            hide(true)
        }
    }

    override fun showLoadingAnimation() {
        requireView().findViewById<LottieAnimationView>(R.id.orderStatusLottieAnimationView).apply {
            // Sets the animation to loop forever but keeps it hidden; applyOrderState later starts
            // playback and shows it when the state asks for it.
            repeatCount = ValueAnimator.INFINITE
            hide(true)
        }
    }

    override fun applyOrderState(orderState: OrderState) {
        requireView().findViewById<LottieAnimationView>(R.id.orderStatusLottieAnimationView).apply {
            if (orderState.isShowAnimation) {
                // Checking isAnimating keeps a running animation from restarting each time a state
                // is applied, and cancel runs only when something is playing.
                if (!isAnimating)
                    playAnimation()
                show()
            } else {
                if (isAnimating)
                    cancelAnimation()
                hide(true)
            }
        }
        requireView().findViewById<TextView>(R.id.orderStatusButtonDeleteOrderTextView).apply {
            if (orderState.isShowButtonDeleteOrder)
                show()
            else
                hide(true)
        }
        requireView().findViewById<FrameLayout>(R.id.orderStatusZoomFrameLayout).apply {
            if (orderState.isShowButtonZoomMaps)
                show()
            else
                hide(true)
        }
    }

    override fun hideOrderActions() {
        // Dialogs are closed first, so none stays open for actions that are no longer offered.
        dismissDialogs()
        requireView().findViewById<View>(R.id.orderStatusSeparationLineView).apply {
            hide(true)
        }
        requireView().findViewById<TextView>(R.id.orderStatusButtonChangeOrderTextView).apply {
            hide(true)
        }
    }

    override fun showFixPriceSceneRoot() {
        requireView().findViewById<FrameLayout>(R.id.orderStatusFixPriceSceneRoot).apply {
            show()
        }
    }

    override fun hideFixPriceSceneRoot() {
        requireView().findViewById<FrameLayout>(R.id.orderStatusFixPriceSceneRoot).apply {
            hide(true)
        }
    }

    override fun showFixPriceButton() {
        // Fade and ChangeBounds run together, so the switch back to the button scene takes 100 ms
        // in total.
        val fade = Fade()
        val transform = ChangeBounds()
        TransitionSet().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
            addTransition(fade)
            addTransition(transform)
            duration = 100L
            addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                }

                // The entered scene has fresh views, so the button in the new layout gets its
                // listener here; until the transition ends, the button has no listener.
                override fun onTransitionEnd(transition: Transition) {
                    fixPriceButtonScene.sceneRoot.findViewById<View>(R.id.orderStatusFixedPriceImageView).apply {
                        this.setOnClick {
                            showFixPriceDialog()
                        }
                    }

                }

                override fun onTransitionCancel(transition: Transition) {
                }

                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionResume(transition: Transition) {
                }

            })
            // Inside apply, this refers to the TransitionSet, not to the fragment.
            TransitionManager.go(fixPriceButtonScene, this)
        }
    }

    override fun showFixPriceDialog() {
        TransitionSet().apply {
            // Sequential ordering runs ChangeBounds and then Fade. The set's 100 ms duration
            // applies to each child, so the switch takes about 200 ms.
            ordering = TransitionSet.ORDERING_SEQUENTIAL
            addTransition(ChangeBounds())
            addTransition(Fade())
            duration = 100L
            addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                    // The scene layout is entered before the transition runs, so any scene views
                    // updated in response to this call already exist.
                    presenter.onFixPriceSceneShown()
                }

                override fun onTransitionEnd(transition: Transition) {
                    // Bind the controls of the price scene once it has been entered
                    bindFixPriceViews()
                }

                override fun onTransitionCancel(transition: Transition) {
                }

                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionResume(transition: Transition) {
                }

            })
            TransitionManager.go(fixPriceDialogScene, this)
        }
    }

    /**
     * Binds the controls of the freshly inflated dialog views; ?. skips any id missing from the
     * layout. Both the dismiss icon and the polygon return to the button scene.
     */
    private fun bindFixPriceViews() {
        val sceneRoot = fixPriceDialogScene.sceneRoot
        sceneRoot.findViewById<ImageView>(R.id.orderStatusPriceDismissImageView)?.setOnClick {
            showFixPriceButton()
        }
        sceneRoot.findViewById<ImageView>(R.id.orderStatusPricePolygonImageView)?.setOnClick {
            showFixPriceButton()
        }
        // Minus and plus only notify the presenter; in this class the price text changes only
        // through showFixedPrice or showPriceOptions.
        sceneRoot.findViewById<ImageView>(R.id.orderStatusMinusPriceImageView)?.setOnClickListener {
            presenter.lowerFixedPrice()
        }
        sceneRoot.findViewById<ImageView>(R.id.orderStatusPlusPriceImageView)?.setOnClickListener {
            presenter.raiseFixedPrice()
        }
    }
}
