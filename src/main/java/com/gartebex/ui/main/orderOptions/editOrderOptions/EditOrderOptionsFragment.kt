/*
 * Shows an order's options as a list. onCreate passes the "dataToChangeOptions" argument to the
 * presenter, which replies through showOptions. The back key and the toolbar back icon both go to
 * presenter.onBackPressed, and the fragment reports every back press as handled.
 */
package com.gartebex.ui.main.orderOptions.editOrderOptions

import android.os.Bundle
import android.view.View
import base.BaseFragment
import by.bertel.kareta.client.R
import kotlinx.android.synthetic.main.fragment_edit_order_options.*
import model.EditOptionsData
import model.OrderOption as Option
import moxy.presenter.InjectPresenter
import l7.OrderOptionsAdapter
import options.EditOrderOptionsView

class EditOrderOptionsFragment : BaseFragment(), EditOrderOptionsView {

	@InjectPresenter
	lateinit var presenter: EditOrderOptionsPresenter

	override fun getLayoutId() = R.layout.fragment_edit_order_options

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.getParcelable<EditOptionsData>("dataToChangeOptions")?.let { data ->
			presenter.initData(data)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupToolbar(rangeOptionsToolbarContainerView, ::onNavigationClicked)
	}

	private fun onNavigationClicked(v: View) {
		when (v.id) {
			R.id.rangeOptionsToolbarBackImageView ->
				onBackPressed()
		}
	}

	override fun onBackPressed(): Boolean {
		presenter.onBackPressed()
		return true
	}

	/**
	 * Builds a new adapter on every call from a mutable copy of the list, so changes made inside
	 * the adapter never alter the presenter's list. Option changes come back through an
	 * OptionsChangeListener bound to this fragment.
	 */
	override fun showOptions(sign: String, optionsOrder: List<Option>) {
		fragmentEditOrderOptionsOptionRecyclerView
			.adapter = OrderOptionsAdapter(optionsOrder.toMutableList(),
			sign, OptionsChangeListener(this@EditOrderOptionsFragment)
		)
	}

	companion object {
		const val INITIAL_VALUE = 0

	}
}
