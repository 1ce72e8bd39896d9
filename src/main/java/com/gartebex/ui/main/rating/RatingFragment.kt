/*
 * Runs the rating screen for one order. In onCreate the order id and navigation type are read from
 * the arguments and passed to the presenter. The presenter then pushes a star rating and a list of
 * suggestions back through setRating and showSuggestions. Tapping a suggestion goes to the
 * presenter, while the adapter's other callback opens one shared comment dialog. The entered text
 * is saved in the comment field, attached to the last suggestion in the list and then sent to the
 * presenter. That path depends on showSuggestions having already set a RatingAdapter on the list.
 */
package com.gartebex.ui.main.rating

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import b8.RatingAdapter
import b8.RatingBarListener
import b8.RatingDialog
import b8.RatingView
import by.bertel.kareta.client.R
import utils.afterLayout
import utils.setupScrollView
import moxy.presenter.InjectPresenter
import model.Suggestion
import base.BaseFragment

@Suppress("DEPRECATION")
class RatingFragment : BaseFragment(), RatingView {

    @InjectPresenter
    lateinit var presenter: RatingPresenter

    override fun getLayoutId(): Int
        = R.layout.fragment_rating

    private val ratingDialog: RatingDialog = RatingDialog()

    private var comment: String = ""

    override fun setRating(rating: Int) {
        // The bar holds a float, so the int is converted. The change listener is attached only
        // after the value is set, so on the first call the value set here is not reported back
        // through this listener.
        requireView().findViewById<AppCompatRatingBar>(R.id.ratingBar).rating = rating.toFloat()
        requireView().findViewById<AppCompatRatingBar>(R.id.ratingBar)
            .onRatingBarChangeListener = RatingBarListener(this)
    }

    override fun showSuggestions(question: String, suggestions: List<Suggestion>) {
        // The first lambda sends a tapped suggestion to the presenter. The second lambda opens the
        // comment dialog.
        val adapter = RatingAdapter(
            suggestions, { suggestion ->
                presenter.onSuggestionClicked(suggestion)
            }, {
                showRatingDialog()
            }
        )

        // The label text and the adapter are set once layout has run. The safe calls mean nothing
        // is set if the view is gone by then.
        view?.findViewById<TextView>(R.id.ratingSuggestionsLabelTextView)?.afterLayout {
            view?.findViewById<TextView>(R.id.ratingSuggestionsLabelTextView)?.text =
                question
        }
        view?.findViewById<RecyclerView>(R.id.ratingSuggestionsRecyclerView)?.afterLayout {
            view?.findViewById<RecyclerView>(R.id.ratingSuggestionsRecyclerView)?.adapter = adapter
        }

        // The comment is stored first because applyCommentToLastSuggestion reads the field rather
        // than taking a parameter.
        ratingDialog.setOnCommentEnteredListener {
            setComment(it)
            applyCommentToLastSuggestion()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the presenter gets no order data at all. A missing orderId reads as 0,
        // and a missing navigationType falls back to "regularNavigation".
        arguments?.run {
            presenter.setOrderData(
                getLong("orderId"),
                getString("navigationType", "regularNavigation")
            )
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(
            requireView().findViewById<Toolbar>(R.id.toolbar),
            R.drawable.ic_arrow_back,
            View.OnClickListener {
                presenter.onBackPressed()
            })

        requireView().findViewById<TextView>(R.id.ratingReadyTextView).setOnClickListener {
            presenter.onReadyClicked()
        }

        requireView().findViewById<NestedScrollView>(R.id.ratingNestedScrollView).setupScrollView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showRatingDialog() {
        // isAdded and isVisible cover a dialog that is already on screen. The show-requested flag
        // covers the gap before show()'s fragment transaction is committed, so quick repeated taps
        // open only one dialog.
        if (!ratingDialog.isAdded && !ratingDialog.isVisible && !ratingDialog.isShowRequested()) {
            ratingDialog.setShowRequested(true)
            ratingDialog.show(childFragmentManager, null)
        }
    }

    /**
     * The cast throws if the list has no adapter yet or has a different adapter type. With an
     * empty list nothing changes and the presenter is not told. With 3 suggestions, index 2 gets
     * the comment and only that row is redrawn.
     */
    private fun applyCommentToLastSuggestion() {
        val adapter: RatingAdapter =
            requireView().findViewById<RecyclerView>(R.id.ratingSuggestionsRecyclerView).adapter as RatingAdapter
        if (adapter.getSuggestions().isNotEmpty()) {
            val lastSuggestionIndex = adapter.getSuggestions().size - 1
            adapter.getSuggestions()[lastSuggestionIndex].setComment(comment)
            adapter.notifyItemChanged(lastSuggestionIndex)
            presenter.onCommentEntered(comment)
        }
    }

    private fun setComment(comment: String) {
        this.comment = comment
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
