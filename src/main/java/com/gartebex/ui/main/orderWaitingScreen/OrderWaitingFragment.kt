/*
 * Shows the colour, brand and registration number of the car attached to an order, and offers an
 * exit button. In onCreate the CarInfoWithOrderId parcel stored under "carInfo" is handed to the
 * presenter. The presenter later pushes it back through showCarInfo once the views exist. Without
 * that argument nothing is passed to the presenter.
 */
package com.gartebex.ui.main.orderWaitingScreen

import android.os.Bundle
import android.view.View
import base.BaseFragment
import by.bertel.kareta.client.R
import kotlinx.android.synthetic.main.fragment_taxi_waiting.*
import model.CarInfoWithOrderId
import moxy.presenter.InjectPresenter
import utils.setOnClick
import waiting.OrderWaitingView

class OrderWaitingFragment : BaseFragment(), OrderWaitingView {
    companion object {
        const val INITIAL_INDEX = 0
    }

    @InjectPresenter
    lateinit var presenter: OrderWaitingPresenter

    override fun getLayoutId(): Int = R.layout.fragment_taxi_waiting

    override fun showCarInfo(carInfoWithOrderId: CarInfoWithOrderId) {
        taxiWaitingCarColorTextView.text = carInfoWithOrderId.carColor
        taxiWaitingCarBrandTextView.text = carInfoWithOrderId.carBrand
        taxiWaitingCarRegNumTextView.text = carInfoWithOrderId.registrationNumber
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getParcelable<CarInfoWithOrderId>("carInfo")?.let {
            presenter.setCarInfo(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The exit handler receives this fragment rather than a lambda.
        taxiWaitingReportExitButton.setOnClick(ExitClickListener(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
