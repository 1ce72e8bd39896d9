/*
 * Lists the route stops and lets the drag callback reorder them through an ItemTouchHelper. The
 * adapter keeps no copy of the stops: it reads them from the callback on every bind and every
 * count. The callback's list must therefore already hold a change before the adapter is notified.
 */
package prolongation

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import com.gartebex.ui.main.orderProlongation.RouteAdapterCallback
import com.gartebex.ui.main.orderProlongation.RouteDragCallback

/** The stops after the first point, in their order; a drag reorders them. */
class RouteAdapter(private val callback: RouteAdapterCallback, private val dragHelper: RouteDragCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A new ItemTouchHelper is built on each call, so dragging works only after this is called for
     * the list.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView) = ItemTouchHelper(dragHelper).attachToRecyclerView(recyclerView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_route_stop, parent, false)) {}

    /**
     * Shows the short address, else the full address, else the point-on-map text. When both are
     * null, the row reads the point_to_maps string.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = callback.stops()[position].let { it.address ?: it.fullAddress }
            ?: holder.itemView.context.getString(R.string.point_to_maps)
    }

    /**
     * The count comes from the callback each time, so it follows that list as it changes.
     */
    override fun getItemCount() = callback.stops().size
}
