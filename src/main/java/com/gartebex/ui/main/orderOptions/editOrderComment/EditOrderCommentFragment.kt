/*
 * Hosts the order-comment editor as a Moxy view. onCreate passes the "dataToChangeComment"
 * argument to the presenter. onViewCreated wires the clear icon, text edits and submit button to
 * the presenter, which answers through the view methods that set, clear or focus the text and
 * toggle edit mode. Both the back key and the toolbar back icon end in presenter.onBackPressed.
 */
package com.gartebex.ui.main.orderOptions.editOrderComment

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import base.BaseFragment
import by.bertel.kareta.client.R
import comment.EditOrderCommentView
import utils.gone
import utils.setOnClick
import utils.setTextChangedListener
import utils.showKeyboard
import utils.visible
import kotlinx.android.synthetic.main.fragment_edit_order_comment.*
import model.EditCommentData
import moxy.presenter.InjectPresenter

class EditOrderCommentFragment : BaseFragment(), EditOrderCommentView {

	@InjectPresenter
	lateinit var presenter: EditOrderCommentPresenter

	override fun getLayoutId() = R.layout.fragment_edit_order_comment

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Without arguments or without this key, initData is never called and the presenter keeps
		// the state it starts with.
		arguments?.getParcelable<EditCommentData>("dataToChangeComment")?.let { data ->
			presenter.initData(data)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		fragmentEditOrderCommentEditCloseImageView.setOnClick {
			// Goes through the presenter's view state rather than calling clearComment directly,
			// so it is dispatched the same way as the presenter's own commands.
			presenter.viewState.clearComment()
		}
		fragmentEditOrderCommentEditText.setTextChangedListener { textComment ->
			presenter.onCommentChanged(textComment)
		}
		fragmentEditOrderCommentSubmitCommentTextView.setOnClick {
			presenter.onSubmitClicked()
		}
		setupToolbar(rangeOptionsToolbarContainerView, ::onNavigationClicked)
	}

	override fun onBackPressed(): Boolean {
		presenter.onBackPressed()
		// Returning true reports the back press as handled, and what happens next is left to the
		// presenter.
		return true
	}

	override fun clearComment() {
		fragmentEditOrderCommentEditText.text.clear()
	}

	override fun setComment(commentOrder: String) {
		fragmentEditOrderCommentEditText.setText(commentOrder)
	}

	override fun showKeyboard() {
		fragmentEditOrderCommentEditText.showKeyboard()
	}

	override fun showEditMode() {
		fragmentEditOrderCommentEditCloseImageView.visible(true)
		// Edit mode shows the clear icon and sets the text to 16 dip. hideEditMode removes the
		// icon and restores 18 dip.
		fragmentEditOrderCommentEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
	}

	override fun hideEditMode() {
		fragmentEditOrderCommentEditCloseImageView.gone()
		fragmentEditOrderCommentEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
	}

	private fun onNavigationClicked(v: View) {
		when (v.id) {
			R.id.rangeOptionsToolbarBackImageView ->
				onBackPressed()
		}
	}

	companion object {
		const val INITIAL_VALUE = 0
	}


}
