package basemap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import by.bertel.kareta.client.R
import com.gartebex.ui.common.map.MapPresenter
import moxy.MvpAppCompatFragment

/** A fragment that shows a map; its presenter draws the map's content on the renderer in its layout. */
abstract class BaseMvpFragment : MvpAppCompatFragment() {
    /**
     * The layout must hold a view with the id mapRenderer.
     */
    abstract val layoutId: Int

    abstract val mapPresenter: MapPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapPresenter.attachRenderer(view.findViewById(R.id.mapRenderer))
    }

    override fun onDestroyView() {
        // Detached before super, while the renderer view still exists. The next view attaches a
        // new one.
        mapPresenter.detachRenderer()
        super.onDestroyView()
    }
}
