/*
 * Base class for screens drawn over a map. Once the view is created, it finds or adds a
 * MapImplementationFragment in mapContainer and gives that fragment's mapPresenter to the screen's
 * presenter. So presenter must be set before onViewCreated, and the layout must contain
 * mapContainer. The marker helpers and the service-not-supported listener all go through
 * presenter.map, so they work only after that hand-over. The class also shows or hides an overlay
 * child fragment and sets up toolbar navigation.
 */
package base

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import by.bertel.kareta.client.R
import com.gartebex.ui.common.map.MapScreenPresenter
import com.gartebex.ui.common.map.mapImplementation.MapImplementationFragment
import com.gartebex.ui.common.serviceNotSupported.ServiceNotSupportedOverlayFragment
import di.App
import model.GeoPoint
import model.MapMarker
import moxy.MvpAppCompatFragment
import moxy.MvpView
import overlay.ServiceNotSupportedListener
import overlay.ServiceNotSupportedListenerOwner

/** A screen over a map: the map is a child fragment in the layout's mapContainer, handed to the presenter. */
abstract class BaseMvpFragment<V : MvpView, P : MapScreenPresenter<V>> : MvpAppCompatFragment(),
    ServiceNotSupportedListenerOwner {
    abstract val layoutId: Int

    abstract var presenter: P

    /** Fields the screen asks Dagger for are filled before it starts. */
    override fun onAttach(context: Context) {
        App.instance.androidInjector.maybeInject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the fragment manager has already restored the map child, so it is
        // reused rather than adding a second one. A new map is committed with commitNow, so it is
        // attached before its presenter is handed over.
        val map = childFragmentManager.findFragmentById(R.id.mapContainer) as? MapImplementationFragment
            ?: MapImplementationFragment().also {
                childFragmentManager.beginTransaction().replace(R.id.mapContainer, it).commitNow()
            }
        presenter.map = map.mapPresenter
    }

    /** True when the screen handled back itself. */
    open fun onBackPressed(): Boolean = false

    /**
     * Uses navigationIconRes(), so a subclass changes the icon by overriding that method.
     */
    fun setupToolbar(toolbar: Toolbar, onNavigation: () -> Unit) =
        toolbar.setToolbarNavigation(navigationIconRes()) { onNavigation() }

    fun setupToolbar(toolbar: Toolbar, @DrawableRes icon: Int, listener: View.OnClickListener) =
        toolbar.setToolbarNavigation(icon, listener)

    /** The toolbar's navigation icon. */
    @DrawableRes
    open fun navigationIconRes(): Int = R.drawable.ic_arrow_back_white_24dp

    fun Toolbar.setToolbarNavigation(@DrawableRes icon: Int, listener: View.OnClickListener) {
        setNavigationIcon(icon)
        setNavigationOnClickListener(listener)
    }

    /** Shows or hides the overlay that says the service does not work where the map points. */
    fun setServiceNotSupportedVisible(visible: Boolean) {
        val overlay = childFragmentManager.findFragmentById(R.id.serviceNotSupportedContainer)
        // Adds the overlay only when it is missing and removes it only when it is present, so
        // repeated calls with the same value do nothing.
        when {
            visible && overlay == null -> childFragmentManager.beginTransaction()
                .add(R.id.serviceNotSupportedContainer, ServiceNotSupportedOverlayFragment()).commitNow()
            !visible && overlay != null -> childFragmentManager.beginTransaction().remove(overlay).commitNow()
        }
    }

    /** The location the overlay finds moves the map there. */
    override fun getServiceNotSupportedListener() = object : ServiceNotSupportedListener {
        override fun onLocationReceived(location: Location) =
            presenter.map.moveCamera(GeoPoint(location.latitude, location.longitude))
    }

    /**
     * These marker calls go straight to the map presenter and need it to have been set in
     * onViewCreated.
     */
    fun addMarker(marker: MapMarker) = presenter.map.addMarker(marker)

    fun removeMarker(marker: MapMarker) = presenter.map.removeMarker(marker)

    fun hideMarker(marker: MapMarker) = presenter.map.hideMarker(marker)

    fun showMarker(marker: MapMarker) = presenter.map.showMarker(marker)
}
