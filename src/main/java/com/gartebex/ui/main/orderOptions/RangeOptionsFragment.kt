/*
 * Shows order options and a comment field; the presenter drives it through the RangeOptionsView
 * methods, and the fragment passes comment edits and back presses to the presenter. Each of those
 * view methods reaches the view with view!!, so they must be called only while the fragment's view
 * exists.
 */
package com.gartebex.ui.main.orderOptions

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import utils.hide
import utils.hideKeyboard
import utils.onTextChanged
import utils.setOnClick
import utils.setVisible
import l7.OrderOptionsAdapter
import l7.RangeOptionsView
import moxy.presenter.InjectPresenter
import u4.BackClickListener
import base.BaseFragment

class RangeOptionsFragment : BaseFragment(), RangeOptionsView {
    @InjectPresenter
    lateinit var presenter: RangeOptionsPresenter

    override fun getLayoutId() = R.layout.fragment_range_options

    /**
     * Each call builds a fresh adapter over the given list and sign, with item clicks going to an
     * OrderOptionClickListener for this fragment.
     */
    override fun showOptions(sign: String, optionsOrder: MutableList<model.OrderOption>) {
        view!!.findViewById<RecyclerView>(R.id.contOptionRecyclerView).apply {
            val adapter = OrderOptionsAdapter(
                optionsOrder,
                sign,
                OrderOptionClickListener(this@RangeOptionsFragment)
            )
            isNestedScrollingEnabled = false
            setAdapter(adapter)
            setHasFixedSize(true)
            // Cache size matches the item count, so rows stay cached instead of being rebound; 8
            // options keep 8 views.
            setItemViewCacheSize(adapter.itemCount)
        }
    }

    override fun clearCommentText() {
        // Clears the existing Editable in place instead of setting new text.
        view!!.findViewById<EditText>(R.id.rangeOptionsEditText).text.clear()
    }

    override fun setCommentText(commentOrder: String) {
        view!!.findViewById<EditText>(R.id.rangeOptionsEditText).setText(commentOrder)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Close comment button
        view.findViewById<ImageView>(R.id.rangeOptionsEditCloseImageView).setOnClick {
            // Routed through the presenter's viewState, which calls clearCommentText on this
            // fragment.
            presenter.viewState.clearCommentText()
        }
        // Input comment
        view.findViewById<EditText>(R.id.rangeOptionsEditText).onTextChanged { textComment ->
            presenter.onCommentChanged(textComment)
        }

        view.findViewById<Toolbar>(R.id.toolbar).setupToolbar(
            BackClickListener(this, 7)
        )
    }

    /**
     * Always reports the press as handled, leaving any navigation to the presenter.
     */
    override fun onBackPressed(): Boolean {
        presenter.onBackPressed()
        return true
    }

    override fun hideKeyboard() {
        view!!.findViewById<EditText>(R.id.rangeOptionsEditText).hideKeyboard()
    }

    override fun showCloseButton() {
// Close comment button
        view!!.findViewById<ImageView>(R.id.rangeOptionsEditCloseImageView).setVisible(true)
    }

    override fun hideCloseButton() {
        // Close comment button
        view!!.findViewById<ImageView>(R.id.rangeOptionsEditCloseImageView).hide()
    }
}
