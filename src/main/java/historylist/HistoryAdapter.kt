package historylist

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.ShortOrderInfo
import ui.orders.ShortOrderAdapter

/** The finished orders, each row as the list of current orders shows it; the list is the presenter's own. */
class HistoryAdapter(private val onClick: (ShortOrderInfo) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var orders: List<ShortOrderInfo> = emptyList()

    /**
     * rows only creates and binds the rows. It is rebuilt with each new list, so it binds the same
     * list this adapter counts.
     */
    private var rows = ShortOrderAdapter(orders, onClick)

    /**
     * Nothing is redrawn here. The rows change only after a notify call.
     */
    fun setOrders(orders: List<ShortOrderInfo>) {
        this.orders = orders
        rows = ShortOrderAdapter(orders, onClick)
    }

    override fun getItemCount() = orders.size

    /**
     * Each row's id is its order's id.
     */
    override fun getItemId(position: Int) = orders[position].id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = rows.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = rows.onBindViewHolder(holder, position)
}
