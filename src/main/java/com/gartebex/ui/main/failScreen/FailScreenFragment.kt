/*
 * Shows a failure message and retries until a connection is found, then leaves navigation to
 * FailScreenPresenter. The FailScreenData from the arguments goes to the presenter, which stores
 * it and shows the first message. The fragment then checks connectivity itself and asks the
 * presenter for a retry timer. Each retry comes from the button or from the timer through
 * FailScreenView.retry, and either navigates back or shows the connection message and schedules
 * another retry.
 */
package com.gartebex.ui.main.failScreen

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import base.BaseFragment
import by.bertel.kareta.client.R
import com.gartebex.ui.navigation.FailScreenData
import failscreen.FailScreenView
import moxy.presenter.InjectPresenter
import utils.setOnClick

 class FailScreenFragment : BaseFragment(), FailScreenView {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    @InjectPresenter
    lateinit var presenter: FailScreenPresenter

    private val layoutId: Int = R.layout.fragment_fail_screen
    override fun getLayoutId(): Int = layoutId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var failData: FailScreenData? = null
        arguments?.let {
            // If there are no arguments or no parcel under this key, the presenter keeps null fail
            // data, and navigateBack later only cancels the timer.
            failData = it.getParcelable<FailScreenData>("failScreenData")
            failData?.let { f ->
                presenter.setFailData(f)
            }
        }
        requireView().findViewById<TextView>(R.id.failScreenButtonTextView).setOnClick {
            retry()
        }
        // show message
        if (!isNetworkAvailable()) {
            // This runs after setFailData, so with no connection it replaces the "something went
            // wrong" text even when the fail data was not a connection error.
            presenter.viewState.showMessage(R.string.fail_screen_please_check_connection)
        }

        // schedule retry action
        presenter.scheduleRetry()
    }

    override fun retry() {
        // While the device is offline this branch repeats: the message is shown, a new timer
        // starts, and its action calls retry again.
        if (isNetworkAvailable()) {
            presenter.navigateBack()
        } else {
            presenter.viewState.showMessage(R.string.fail_screen_please_check_connection)
            presenter.scheduleRetry()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showMessage(@StringRes messageRes: Int) {
        requireView().findViewById<TextView>(R.id.failScreenMessage).setText(messageRes)
    }

    override fun restartActivity() = requireActivity().recreate()

    private fun isNetworkAvailable(): Boolean {
        // A detached fragment has no context and counts as offline. Otherwise the device counts as
        // online if the active network is connected or Wi-Fi association has reached
        // SupplicantState.COMPLETED.
        val c = context ?: return false
        val cm = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        val wi = c.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wi.connectionInfo
        return ((networkInfo?.isConnected == true) || (wifiInfo.supplicantState == SupplicantState.COMPLETED))
    }
}
