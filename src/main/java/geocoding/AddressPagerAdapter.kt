/*
 * Decides which address tabs the search screen pages through and creates a tab fragment for each
 * one. Each fragment gets the previous screen's key and whether that key is an order key. The list
 * of tabs is fixed at construction from showTabs and showMyAddress.
 */
package geocoding

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import by.bertel.kareta.client.R
import com.gartebex.ui.main.geocodingScreen.GeocodingPresenter
import com.gartebex.ui.main.geocodingScreen.tabGeocoding.TabGeocodingFragment
import com.gartebex.ui.main.geocodingScreen.tabGeocoding.TabGeocodingPresenter.Companion.FAVORITES_TAB
import com.gartebex.ui.main.geocodingScreen.tabGeocoding.TabGeocodingPresenter.Companion.HISTORY_TAB
import com.gartebex.ui.main.geocodingScreen.tabGeocoding.TabGeocodingPresenter.Companion.MAP_TAB

/**
 * The tabs shown while no text is typed: history, and favourites when showMyAddress; without showTabs the map
 * tab alone. Searching on the map is offered only where its result goes into the order.
 */
@Suppress("DEPRECATION")
class AddressPagerAdapter(
    fragmentManager: FragmentManager,
    private val context: Context?,
    private val previousScreenKey: String?,
    showTabs: Boolean,
    showMyAddress: Boolean
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * showTabs is checked first: when it is false, the map tab alone appears whatever
     * showMyAddress says. With showTabs true and showMyAddress false, only history appears, so
     * getCount is 1.
     */
    private val tabTypes = when {
        !showTabs -> listOf(MAP_TAB)
        showMyAddress -> listOf(HISTORY_TAB, FAVORITES_TAB)
        else -> listOf(HISTORY_TAB)
    }

    override fun getCount() = tabTypes.size

    /**
     * Creates a new fragment for the position; FragmentPagerAdapter calls this only when it has no
     * fragment for that position yet.
     */
    override fun getItem(position: Int): Fragment = TabGeocodingFragment.TabGeocodingFragmentFactory.create(
        tabTypes[position],
        previousScreenKey,
        GeocodingPresenter.isOrderKey(previousScreenKey)
    )

    /**
     * Without a context the title is null, and any tab type other than history or favourites gets
     * the map title.
     */
    override fun getPageTitle(position: Int): CharSequence? = context?.getString(
        when (tabTypes[position]) {
            HISTORY_TAB -> R.string.geocoding_tab_history
            FAVORITES_TAB -> R.string.geocoding_tab_favorites
            else -> R.string.geocoding_tab_map
        }
    )
}
