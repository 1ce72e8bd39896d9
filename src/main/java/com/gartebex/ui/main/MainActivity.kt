/*
 * Runs the app's main screen: a drawer menu, a swipeable chat-message banner and a container for
 * screens, with each decision handed to MainPresenter and each view command from it carried out
 * here. onCreate checks Google Play services first and ends the activity if they are unusable;
 * otherwise it locks the drawer, starts an immediate in-app update check, wires the menu and
 * banner, and routes the launch intent. Location updates run between onStart and onStop.
 * Permission requests under code 1001 lead either to starting updates or to checkLocationSettings,
 * and onActivityResult restarts updates for request code 1. Dynamic links are read in onResume,
 * once per intent.
 */
package com.gartebex.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import base.BaseActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.gartebex.ui.main.bonuses.registration.BonusesRegistrationFragment
import com.gartebex.ui.main.profileScreen.ProfileFragment
import com.gartebex.ui.scanQrCode.ScanQrCodeActivity
import constants.OrderStateConstants
import eu.dkaratzas.android.inapp.update.Constants
import eu.dkaratzas.android.inapp.update.InAppUpdateManager
import moxy.presenter.InjectPresenter
import ru.terrakok.cicerone.android.support.SupportAppNavigator
import utils.ViewUtils
import views.MainView
import widgets.ChatMessageGestureListener
import dialogs.DialogBuilder
import dialogs.DialogHandle
import widgets.LocationSettingsFailureListener

/**
 * Implements MainView so the presenter can drive the screen, and
 * ChatMessageGestureListener.Callback so gestures on the chat banner reach this activity.
 */
class MainActivity : BaseActivity(), MainView, ChatMessageGestureListener.Callback {
  /**
   * Kept so that a new dispatcher dialog replaces the one showing, and so that onDestroy can
   * dismiss it.
   */
  private var callDispatcherDialog: DialogHandle? = null
  /**
   * Dismissed in onDestroy so that an open settings prompt does not outlive the window.
   */
  private var locationDialog: DialogHandle? = null
  // The intent whose dynamic link was last read, so that each intent's link is handled once.
  private var linkIntent: Intent? = null
  /**
   * Moxy injects this field; because it is lateinit, reading it before injection throws.
   */
  @InjectPresenter
  lateinit var presenter: MainPresenter
  /**
   * Cicerone commands passed through getCiceroneNavigator swap fragments inside main_container.
   */
  private val navigator: SupportAppNavigator =
    SupportAppNavigator(this, `by`.bertel.kareta.client.R.id.main_container)

  /**
   * Builds a high-accuracy request with setAlwaysShow(true) and attaches only a failure listener,
   * so a successful check does nothing further here.
   */
  fun checkLocationSettings() {
    val locationRequest: LocationRequest = LocationRequest.create()
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    val builder = LocationSettingsRequest.Builder()
    builder.addLocationRequest(locationRequest)
    builder.setAlwaysShow(true)
    val settingsClient = LocationServices.getSettingsClient(this)
    val task = settingsClient.checkLocationSettings(builder.build())
    task.addOnFailureListener(LocationSettingsFailureListener(this))
  }

  override fun getLayout(): Int {
    return `by`.bertel.kareta.client.R.layout.activity_main
  }

  override fun getCiceroneNavigator(): SupportAppNavigator {
    return navigator
  }

  /**
   * Request code 1 starts location updates only when the result is RESULT_OK; every other code
   * goes to the base class, which can forward it to fragments.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        presenter.startLocationUpdates()
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  /**
   * Below API 23 nothing is requested, because location permissions are granted at install time
   * there. A preference flag separates the first request from later ones. For example, on the
   * first call the stored default is true, so the flag is written as false and the prompt is
   * shown; after a plain denial the rationale check returns true, so the prompt is shown again.
   */
  fun requestLocationPermissions(showDialog: Boolean) {
    val permissions: Array<out String> = arrayOf(
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION
    )
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val preferences: SharedPreferences =
        getSharedPreferences(MainActivity::class.java.name, MODE_PRIVATE)
      val isFirstAccess: Boolean =
        preferences.getBoolean("isFirstRequestLocationPermissions", true)
      // Once the first request is past and no rationale is offered, the system prompt is skipped;
      // a dialog whose OK button runs OpenSettingsListener is shown instead, and only if
      // showDialog is true.
      if (!isFirstAccess && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
        if (showDialog) {
          val dialogBuilder = DialogBuilder(this)
          var text: String = getString(`by`.bertel.kareta.client.R.string.geocoding_unavailable)
          dialogBuilder.setMessage(text)
          text = getString(`by`.bertel.kareta.client.R.string.button_dialog_cancel)
          dialogBuilder.setNegativeButton(text)
          text = getString(`by`.bertel.kareta.client.R.string.ok)
          dialogBuilder.setPositiveButton(text)
          dialogBuilder.setOnPositiveClick(OpenSettingsListener(this))
          this.locationDialog = dialogBuilder.build()
          locationDialog?.show()
        }
      } else {
        // The flag is written only once, so each later call takes the rationale branch or the
        // dialog branch above.
        if (isFirstAccess) {
          getSharedPreferences(MainActivity::class.java.name, MODE_PRIVATE).edit()
            .putBoolean("isFirstRequestLocationPermissions", false).apply()
        }
        // Code 1001 is matched in onRequestPermissionsResult, which continues the location flow.
        ActivityCompat.requestPermissions(this, permissions, 1001)
      }
    }
  }

  /**
   * ACTION_DIAL only fills in the number in a dialer chosen by the user, so no call is placed from
   * here.
   */
  override fun dialPhone(inputPhone: String) {
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$inputPhone"))
    startActivity(Intent.createChooser(intent, getString(`by`.bertel.kareta.client.R.string.call)))
  }

  /**
   * The drawer's call-dispatcher item also calls this method; whether to show the confirmation is
   * left to the presenter.
   */
  override fun onCallDispatcherClicked() {
    presenter.onCallDispatcherClicked()
  }

  fun dismissCallDispatcherDialog() {
    callDispatcherDialog?.dismiss()
  }

  /**
   * The earlier dialog is dismissed before its reference is overwritten; otherwise it would stay
   * on screen where onDestroy could no longer reach it.
   */
  override fun showCallDispatcherDialog() {
    callDispatcherDialog?.dismiss()
    val dialogBuilder = DialogBuilder(this)
    var text: String = getString(`by`.bertel.kareta.client.R.string.sliding_menu_call_dispatcher_title)
    dialogBuilder.setTitle(text)
    text =
      getString(`by`.bertel.kareta.client.R.string.sliding_menu_call_dispatcher_dialog_message)
    dialogBuilder.setMessage(text)
    text = getString(`by`.bertel.kareta.client.R.string.no)
    dialogBuilder.setNegativeButton(text)
    text = getString(`by`.bertel.kareta.client.R.string.yes)
    dialogBuilder.setPositiveButton(text)
    // Only the positive button has an action; "no" simply closes the dialog.
    dialogBuilder.setOnPositiveClick { presenter.callDispatcher() }
    callDispatcherDialog = dialogBuilder.build()
    callDispatcherDialog?.show()
  }

  override fun closeSlidingMenu() {
    val drawerLayout: DrawerLayout =
      findViewById<View>(`by`.bertel.kareta.client.R.id.activityMainDrawerLayout) as DrawerLayout
    drawerLayout.closeDrawer(GravityCompat.START)
  }

  override fun isSlidingMenuOpen(): Boolean {
    val drawerLayout: DrawerLayout =
      findViewById<View>(`by`.bertel.kareta.client.R.id.activityMainDrawerLayout) as DrawerLayout
    return drawerLayout.isDrawerOpen(GravityCompat.START)
  }

  /**
   * When disabling, the drawer is closed first, then locked closed, so it cannot stay open or be
   * swiped out.
   */
  fun setSlidingMenuEnabled(enabled: Boolean) {
    val drawerLayout: DrawerLayout =
      findViewById<View>(`by`.bertel.kareta.client.R.id.activityMainDrawerLayout) as DrawerLayout
    if (enabled) {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    } else {
      closeSlidingMenu()
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val googleApiAvailability = GoogleApiAvailability.getInstance()
    val resultCode: Int = googleApiAvailability.isGooglePlayServicesAvailable(this)
    // Any non-success result ends the activity with a restart toast. Only the four listed codes
    // show Google's resolution dialog first, under request code 9000.
    if (resultCode != ConnectionResult.SUCCESS) {
      if (resultCode == ConnectionResult.SERVICE_MISSING
        || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
        || resultCode == ConnectionResult.SERVICE_DISABLED || resultCode == ConnectionResult.SERVICE_INVALID
      ) {
        val dialog: Dialog? =
          googleApiAvailability.getErrorDialog(this, resultCode, 9000, null)
        dialog?.show()
      }
      Toast.makeText(applicationContext, `by`.bertel.kareta.client.R.string.info_restart, Toast.LENGTH_LONG)
        .show()
      finish()
    } else {
      // The drawer starts locked; it stays locked until setSlidingMenuEnabled(true) is called.
      setSlidingMenuEnabled(false)
      // Update-check exceptions are swallowed so that they cannot stop the screen from being
      // built.
      try {
        val manager = InAppUpdateManager.Builder(this)
        manager.resumeUpdates(true)
        manager.mode(Constants.UpdateMode.IMMEDIATE)
        manager.checkForAppUpdate()
      } catch (e: Exception) {
      }
      // The detector's result is returned from the touch listener, so the banner consumes only the
      // touches that the gesture listener handles.
      val gestureDetector = GestureDetector(
        findViewById<ConstraintLayout>(`by`.bertel.kareta.client.R.id.activityMainChatMessageView).context,
        ChatMessageGestureListener(this)
      )
      findViewById<ConstraintLayout>(`by`.bertel.kareta.client.R.id.activityMainChatMessageView)
        .setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
      findViewById<View>(`by`.bertel.kareta.client.R.id.slidingMenuCallDispatcherTextView).setOnClickListener { onCallDispatcherClicked() }
      findViewById<View>(`by`.bertel.kareta.client.R.id.slidingMenuProfileTextView).setOnClickListener { presenter.openProfile() }
      findViewById<View>(`by`.bertel.kareta.client.R.id.slidingMenuBonusesTextView).setOnClickListener { presenter.openBonuses() }
      findViewById<View>(`by`.bertel.kareta.client.R.id.slidingMenuAboutAppTextView).setOnClickListener { presenter.openAboutApp() }
      findViewById<View>(`by`.bertel.kareta.client.R.id.slidingMenuMyOrdersTextView).setOnClickListener { presenter.openMyOrders() }
      findViewById<View>(`by`.bertel.kareta.client.R.id.slidingMenuPromoCodeTextView).setOnClickListener { presenter.openPromoCode() }
      findViewById<View>(`by`.bertel.kareta.client.R.id.slidingMenuHistoryTextView).setOnClickListener { presenter.openHistory() }
      findViewById<View>(`by`.bertel.kareta.client.R.id.slidingMenuMyAddressesTextView).setOnClickListener { presenter.openMyAddresses() }
      findViewById<View>(`by`.bertel.kareta.client.R.id.slidingMenuPaymentMethodsTextView).setOnClickListener { presenter.openPaymentMethods() }
      // An intent without extras is also sent to the default screen inside
      // handleNotificationIntent.
      if (getIntent() != null) {
        handleNotificationIntent(getIntent())
      } else {
        presenter.openDefaultScreen()
      }
      // Called after the initial screen has been chosen.
      presenter.onActivityCreated()
    }
  }

  /**
   * Dialogs are dismissed so that their windows do not leak. The presenter is told only when the
   * activity is really going away, not when it is recreated for a configuration change.
   */
  override fun onDestroy() {
    super.onDestroy()
    callDispatcherDialog?.dismiss()
    locationDialog?.dismiss()
    if (!isChangingConfigurations) {
      presenter.onActivityDestroyed()
    }
  }

  /**
   * setIntent makes getIntent() return the new intent, so the next onResume sees it differ from
   * linkIntent and reads its dynamic link. An intent without extras leaves the current screen in
   * place.
   */
  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    setIntent(intent)
    if (intent != null && intent.getExtras() != null) {
      handleNotificationIntent(intent)
    }
  }

  override fun onPause() {
    super.onPause()
    OrderStateConstants.cachedValue
  }

  override fun onResume() {
    super.onResume()
    OrderStateConstants.cachedValue
    val dynamicLinks = FirebaseDynamicLinks.getInstance()
    // The dynamic link is read from getIntent() on the first resume after each new intent only.
    if (getIntent() === linkIntent) return
    linkIntent = getIntent()
    // Listeners registered with the activity are removed when it stops. The success result goes to
    // DeepLinkHandler as received, and failures are ignored.
    val dynamicLinkTask = dynamicLinks.getDynamicLink(getIntent())
    val deepLinkHandler = DeepLinkHandler(this)
    dynamicLinkTask.addOnSuccessListener(this) { pendingDynamicLinkData -> deepLinkHandler(pendingDynamicLinkData) }
      .addOnFailureListener(this) { }
  }

  override fun onStart() {
    super.onStart()
    // Paired with onStop, so that updates run only while the screen is visible.
    presenter.startLocationUpdates()
  }

  override fun onStop() {
    super.onStop()
    presenter.stopLocationUpdates()
  }

  /**
   * Maps the notification's "kind" extra to a presenter action, and a missing orderId becomes 0.
   * For example, kind "order-completed" with orderId "42" calls onOrderCompleted(42), while a
   * missing or unknown kind opens the default screen.
   */
  private fun handleNotificationIntent(intent: Intent) {
    val extras: Bundle? = intent.getExtras()
    if (extras == null) {
      presenter.openDefaultScreen()
    } else {
      when (extras.getString("kind")) {
        "order-assigned", "order-created", "order-unassigned", "order-arrived" ->
          presenter.onOrderNotification(extras.getString("orderId")?.toLong() ?: 0L)
        "order-completed" -> presenter.onOrderCompleted(extras.getString("orderId")?.toLong() ?: 0L)
        "order-bonus-withdrawal", "order-bonus", "order-bonus-deposit" ->
          presenter.onBonusNotification(extras.getString("orderId")?.toLong() ?: 0L)
        "chat-join-request" -> {
          // The join request is reported with its location extra, and then the chat for the same
          // order is opened.
          val orderId: Long = extras.getString("orderId")?.toLong() ?: 0L
          presenter.onChatJoinRequest(orderId, extras.getString("location"))
          presenter.openChat(orderId)
        }
        else -> presenter.openDefaultScreen()
      }
    }
  }

  /**
   * Anchored to the drawer's call-dispatcher item, where the request started.
   */
  override fun showCallDispatcherError() {
    ViewUtils.showSnackbar(
      findViewById<TextView>(`by`.bertel.kareta.client.R.id.slidingMenuCallDispatcherTextView),
      getResources().getString(`by`.bertel.kareta.client.R.string.sliding_menu_call_dispatcher_error),
      Snackbar.LENGTH_SHORT
    )
  }

  override fun showCallDispatcherSuccess() {
    ViewUtils.showSnackbar(
      findViewById<TextView>(`by`.bertel.kareta.client.R.id.slidingMenuCallDispatcherTextView),
      getResources().getString(`by`.bertel.kareta.client.R.string.sliding_menu_call_dispatcher_request_success),
      Snackbar.LENGTH_SHORT
    )
  }

  /**
   * Slides the banner back to its resting position; hiding moves it 250dp up, off screen.
   */
  override fun showChatMessageView() {
    findViewById<ConstraintLayout>(`by`.bertel.kareta.client.R.id.activityMainChatMessageView)
      .animate().translationY(0.0f)
  }

  override fun hideChatMessageView() {
    findViewById<ConstraintLayout>(`by`.bertel.kareta.client.R.id.activityMainChatMessageView)
      .animate().translationY(ViewUtils.dpToPx(getResources(), -250.0f))
  }

  /**
   * Swipes the banner 500dp to the right, then resets it so the next showChatMessageView starts
   * from the hidden spot.
   */
  override fun hideChatMessageToEnd() {
    findViewById<ConstraintLayout>(`by`.bertel.kareta.client.R.id.activityMainChatMessageView)
      .animate().translationX(ViewUtils.dpToPx(getResources(), 500.0f))
      .withEndAction { resetChatMessageView() }
  }

  /**
   * The same as hideChatMessageToEnd, but toward the left.
   */
  override fun hideChatMessageHorizontally() {
    findViewById<ConstraintLayout>(`by`.bertel.kareta.client.R.id.activityMainChatMessageView)
      .animate().translationX(ViewUtils.dpToPx(getResources(), -500.0f))
      .withEndAction { resetChatMessageView() }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    when (requestCode) {
      // The grant results are not passed on; each visible ProfileFragment is told that the result
      // has arrived.
      5 -> {
          for (fragment in supportFragmentManager.fragments) {
            if (fragment is ProfileFragment && fragment.isVisible) {
              fragment.onPermissionResult()
            }
          }
        }
      6 -> {
        // Only a visible BonusesRegistrationFragment
        // launches the scanner, and the result goes back to that fragment under code 1004.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          for (fragment in supportFragmentManager.fragments) {
            if (fragment is BonusesRegistrationFragment && fragment.isVisible) {
              val intent = Intent(fragment.activity, ScanQrCodeActivity::class.java)
              fragment.startActivityForResult(
                intent,
                1004
              )
            }
          }
        } else {
          Toast.makeText(
            this, `by`.bertel.kareta.client.R.string.profile_return_permission_error_message,
            Toast.LENGTH_SHORT
          ).show()
        }
      }
      1001 -> {
        // Any denied permission cancels the location flow, as does an interrupted request's empty
        // grantResults.
        if (grantResults.isEmpty()) return
        for (grantResult in grantResults) {
          if (grantResult == PackageManager.PERMISSION_DENIED) {
            return
          }
        }
        // With the permissions granted, updates start directly if the presenter reports location
        // as enabled; otherwise the settings check gives the user a way to turn it on.
        if (presenter.isLocationEnabled()) {
          presenter.startLocationUpdates()
        } else {
          checkLocationSettings()
        }
      }
    }
  }

  /**
   * Restores X to 0 after a horizontal swipe and Y to the hidden -250dp, so that the banner is off
   * screen until it is shown again.
   */
  private fun resetChatMessageView() {
    findViewById<ConstraintLayout>(`by`.bertel.kareta.client.R.id.activityMainChatMessageView).translationX = 0.0f
    findViewById<ConstraintLayout>(`by`.bertel.kareta.client.R.id.activityMainChatMessageView).translationY =
      ViewUtils.dpToPx(getResources(), -250.0f)
  }

  companion object {
    const val DEFAULT_FLAG = 0
  }
}
