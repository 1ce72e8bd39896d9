/*
 * Address search screen that forwards user input to GeocodingPresenter and renders whatever the
 * presenter pushes back through GeocodingView. Factory puts the optional GeocodingScreenData into
 * the arguments, and onCreate hands it to the presenter. onViewCreated builds the toolbar title
 * from the previous-screen key. It wires a result list whose reload and selection callbacks go to
 * the presenter, a tabbed pager of address pages, and a text watcher that reports every edit. The
 * presenter then fills the list, toggles the list or the pager, swaps the Skip and Choose buttons,
 * and sets text in the field.
 */
package com.gartebex.ui.main.geocodingScreen

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import base.BaseFragment
import by.bertel.kareta.client.R
import com.google.android.material.tabs.TabLayout
import com.gartebex.ui.navigation.GeocodingScreenData
import geocoding.AddressAdapter
import geocoding.AddressPagerAdapter
import geocoding.FragmentClickListener
import geocoding.GeocodingView
import model.Address
import moxy.presenter.InjectPresenter
import utils.closeKeyboard
import utils.focusInput
import utils.gone
import utils.hide
import utils.makeToast
import utils.onTextChanged
import utils.setOnClick
import utils.show
import utils.showMessageToast

 class GeocodingFragment : BaseFragment(), GeocodingView {


    companion object {
        const val DEFAULT_FLAG = 0
    }

    @InjectPresenter
    lateinit var presenter: GeocodingPresenter
    private val layoutId: Int = R.layout.fragment_geocoding
    override fun getLayoutId(): Int = layoutId
    private var toast: Toast? = null
    private lateinit var geocodingAdapter: AddressAdapter

    object Factory {
        @JvmStatic
        fun newInstance(data: GeocodingScreenData?): GeocodingFragment {
            val fragment = GeocodingFragment()
            data?.let {
                val bundle = Bundle()
                bundle.putParcelable("geocodingScreenData", data)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            presenter.setScreenData(it.getParcelable("geocodingScreenData"))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(R.id.toolbar), toolbarType(), FragmentClickListener(this, 0))
        val previous = presenter.previousScreenKey()
        previous?.let {
            // Several keys share the destination title. An unlisted key sets an empty string, but
            // the title view is still made visible. A null key leaves the title view untouched.
            val title = when (it) {
                "addressDepartureFragment" -> getString(R.string.departure_address_title)
                "processingAddressDestinationFragment" -> getString(R.string.destination_address_title)
                "myAddressGeocodingFragment" -> getString(R.string.my_address_geocoding_title)
                "historyItemDetailsFragment" -> getString(R.string.destination_address_title)
                "destinationAddressesFragment" -> getString(R.string.destination_address_title)
                "addressDestinationFragment" -> getString(R.string.destination_address_title)
                else -> ""
            }
            val titleView = requireView().findViewById<TextView>(R.id.fragmentGeocodingToolbarTitleTextView)
            titleView.show()
            titleView.text = title
        }
        val previousScreenKey = presenter.previousScreenKey()
        val showTabs = presenter.showTabs()
        val showMyAddress = presenter.showMyAddress()
        // The first callback handles the reload action and the second receives the picked address.
        // The adapter starts with an empty list so the view has an adapter before the presenter
        // sends any results.
        geocodingAdapter = AddressAdapter(showMyAddress, {
            presenter.onReloadClick()
        }, {
            presenter.onAddressSelected(it)
        }).apply { updateItems(ArrayList<Address>(), null) }

        //RecyclerView setup
        requireView().findViewById<RecyclerView>(R.id.geocodingRecyclerView).apply {
            // The pager below is built from the same presenter answers (previous key, tabs flag,
            // my-address flag) as the adapter, so both reflect one configuration.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = this@GeocodingFragment.geocodingAdapter
        }

        //ViewPager setup
        requireView().findViewById<ViewPager>(R.id.geocodingViewPager).adapter =
            AddressPagerAdapter(
                childFragmentManager,
                context,
                previousScreenKey,
                showTabs,
                showMyAddress
            )

        // The tabs take their titles and count from the pager's adapter, so the pager adapter must
        // be set before this call.
        requireView().findViewById<TabLayout>(R.id.geocodingTabLayout)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.geocodingViewPager))

        // Every edit, including one typed by the user, goes to the presenter as the full current
        // text.
        requireView().findViewById<EditText>(R.id.geocodingAddressEditText)
            .onTextChanged { addressString ->
                presenter.onAddressTextChanged(addressString)
            }
        requireView().findViewById<TextView>(R.id.fragmentGeocodingDeleteTextView).setOnClick {
            presenter.onDeleteClick()
        }
        requireView().findViewById<ImageView>(R.id.geocodingEraseImageView).setOnClick {
            // This only clears the field, and any presenter update comes through the text-change
            // callback registered above.
            requireView().findViewById<EditText>(R.id.geocodingAddressEditText).text.clear()
        }
    }

    /**
     * Returning true consumes the back press, so the presenter alone decides where back navigation
     * goes.
     */
    override fun onBackPressed(): Boolean {
        presenter.onBackPressed()
        return true
    }

    override fun showAddresses(addressList: List<Address>) {
        geocodingAdapter.updateItems(addressList, null)
    }

    /**
     * True hides the result list and shows the pager-state layout, while false does the reverse.
     */
    override fun showAddressList(visible: Boolean) {
        if (visible) {
            requireView().findViewById<RecyclerView>(R.id.geocodingRecyclerView).hide(true)
            requireView().findViewById<ConstraintLayout>(R.id.geocodingViewPagerStateConstraintLayout).show()
        } else {
            requireView().findViewById<RecyclerView>(R.id.geocodingRecyclerView).show()
            requireView().findViewById<ConstraintLayout>(R.id.geocodingViewPagerStateConstraintLayout).hide(
                true
            )
        }
    }

    override fun setAddress(address: String, isNew: Boolean) {
        if (isNew) {
            // detach the text listener while the text is set
            requireView().findViewById<EditText>(R.id.geocodingAddressEditText)
                .onTextChanged { }
        }
        // When isNew is false, the listener from onViewCreated stays attached while the text is
        // set.
        requireView().findViewById<EditText>(R.id.geocodingAddressEditText).setText(address)
        // The cursor goes after the last character, for example to position 6 for "Main 5".
        requireView().findViewById<EditText>(R.id.geocodingAddressEditText)
            .setSelection(address.length)
        requireView().findViewById<EditText>(R.id.geocodingAddressEditText)
            .focusInput()
        // The real listener is attached again only after the text, cursor and focus are set, so
        // later typing reaches the presenter again.
        if (isNew) {
            requireView().findViewById<EditText>(R.id.geocodingAddressEditText)
                .onTextChanged {
                    presenter.onAddressTextChanged(it)
                }
        }
    }

    override fun showToast(message: String) {
        // The previous toast is cancelled first, so quick messages replace each other instead of
        // queueing up.
        toast?.cancel()
        toast = makeToast(message)
    }

    override fun hideKeyboard() {
        view?.closeKeyboard()
    }

    override fun showNetworkError() {
        showMessageToast(R.string.error_network)
    }

    override fun hideTabs() {
        // Both the tabs and the pager are hidden, because tabs without their pager would show
        // empty pages.
        requireView().findViewById<TabLayout>(R.id.geocodingTabLayout).gone()
        requireView().findViewById<ViewPager>(R.id.geocodingViewPager).gone()
    }

    override fun showSkipButton() {
        // Skip and Choose share one slot: each show method hides the other button and binds its
        // own click to the presenter again.
        requireView().findViewById<TextView>(R.id.fragmentGeocodingChooseTextView).gone()
        requireView().findViewById<TextView>(R.id.fragmentGeocodingSkipTextView).show()
        requireView().findViewById<TextView>(R.id.fragmentGeocodingSkipTextView).setOnClick {
            presenter.onSkipClick()
        }
    }

    override fun showChooseButton() {
        requireView().findViewById<TextView>(R.id.fragmentGeocodingSkipTextView).gone()
        requireView().findViewById<TextView>(R.id.fragmentGeocodingChooseTextView).show()
        requireView().findViewById<TextView>(R.id.fragmentGeocodingChooseTextView).setOnClick {
            presenter.onChooseClick()
        }
    }

    override fun hideDeleteButton() {
        requireView().findViewById<TextView>(R.id.fragmentGeocodingDeleteTextView).gone()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
