/*
 * Lets the user edit one saved address. The presenter gets the address from the "myAddress"
 * argument, and showMyAddress fills the title, the subtitle and four edit fields. Tapping the
 * search icon or the done label sends the current field texts back to the presenter.
 * findCachedView caches views from their first lookup until onDestroyView empties the cache, so a
 * rebuilt view never gets entries from the old one.
 */
package com.gartebex.ui.main.myAddresses.details

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar

import by.bertel.kareta.client.R

import addressdetails.MyAddressDetailsView
import addressdetails.BackButtonListener

import utils.hide
import utils.hideSoftKeyboard
import utils.onClick
import utils.show

import model.MyAddress

import moxy.presenter.InjectPresenter

import base.BaseFragment

class MyAddressDetailsFragment : BaseFragment(), MyAddressDetailsView {
    @InjectPresenter
    lateinit var presenter: MyAddressDetailsPresenter

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun getLayoutId() = R.layout.fragment_my_address_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a present "myAddress" parcelable reaches the presenter; without it this fragment
        // gives the presenter no address.
        arguments?.getParcelable<MyAddress>("myAddress")?.let {
            presenter.setMyAddress(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = findCachedView(R.id.toolbar) as Toolbar
        initToolbar(toolbar, R.drawable.ic_arrow_back_white_24dp, BackButtonListener(view, this, 0))
        val searchView = findCachedView(R.id.myAddressDetailsSearchImageView) as ImageView
        searchView.onClick {
            // Search and done both send the same four texts in the same order: name, flat, front
            // door, comment. They are read at tap time, so edits made after showMyAddress are
            // included.
            presenter.onSearchClick(typed(R.id.myAddressDetailsAddressNameEditText), typed(R.id.myAddressDetailsFlatNumberEditText),
                typed(R.id.myAddressDetailsFrontDoorNumberEditText), typed(R.id.myAddressDetailsCommentEditText))
        }
        (findCachedView(R.id.myAddressDetailsDoneTextView) as TextView).bringToFront()
        val doneTextView = findCachedView(R.id.myAddressDetailsDoneTextView) as TextView
        doneTextView.onClick {
            presenter.onDoneClick(
                    (findCachedView(R.id.myAddressDetailsAddressNameEditText) as AppCompatEditText).text.toString(),
                    (findCachedView(R.id.myAddressDetailsFlatNumberEditText) as AppCompatEditText).text.toString(),
                    (findCachedView(R.id.myAddressDetailsFrontDoorNumberEditText) as AppCompatEditText).text.toString(),
                    (findCachedView(R.id.myAddressDetailsCommentEditText) as AppCompatEditText).text.toString()
            )
        }
    }

    override fun showMyAddress(myAddress: MyAddress) {
        // The city only decides visibility: the subtitle shows the place description, and with no
        // city the view is hidden rather than left with earlier text.
        if (myAddress.destination.place.city != null) {
            (findCachedView(R.id.myAddressDetailsAddressSubtitleTextView) as TextView).show()
            (findCachedView(R.id.myAddressDetailsAddressSubtitleTextView) as TextView).text = myAddress.destination.place.description
        } else
            (findCachedView(R.id.myAddressDetailsAddressSubtitleTextView) as TextView).hide(true)
        // An empty title falls back to the point_to_maps string, and a null flat, entrance or
        // comment is shown as an empty field.
        val addressTitle = myAddress.destination.place.title
        (findCachedView(R.id.myAddressDetailsAddressTitleTextView) as TextView).text = if (addressTitle.isEmpty()) getString(R.string.point_to_maps) else addressTitle
        (findCachedView(R.id.myAddressDetailsAddressNameEditText) as AppCompatEditText).setText(myAddress.name)
        (findCachedView(R.id.myAddressDetailsFlatNumberEditText) as AppCompatEditText).setText(myAddress.destination.details.flat
                ?: "")
        (findCachedView(R.id.myAddressDetailsFrontDoorNumberEditText) as AppCompatEditText).setText(myAddress.destination.details.entrance
                ?: "")
        (findCachedView(R.id.myAddressDetailsCommentEditText) as AppCompatEditText).setText(myAddress.destination.details.comment
                ?: "")
    }

    /**
     * Gives the same read as the done handler's inline casts: the edit field's current text as a
     * String.
     */
    private fun typed(id: Int) = (findCachedView(id) as AppCompatEditText).text.toString()

    override fun hideKeyboard() {
        view?.hideSoftKeyboard()
    }

    // Views already looked up by id; cleared when the view is destroyed
    val viewCache = LinkedHashMap<Int, View>()

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * Checks viewCache first and calls findViewById only on a miss, storing what it finds. With no
     * fragment view or no match it returns null and caches nothing, so a call made before the view
     * exists searches again next time.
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
