/*
 * Shows bonus transactions as plain text rows. Each new list replaces the old one whole, and each
 * row shows its date and signed amount.
 */
package o6

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.Transaction
import utils.formatAmount

/** The transactions as rows of their day and amount, earned ones with a plus. */
class BonusHistoryTransactionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var transactions = listOf<Transaction>()

    /**
     * The list is held as given and every row is redrawn, so the caller should not change it
     * afterwards without calling this again.
     */
    fun setTransactions(list: ArrayList<Transaction>) {
        transactions = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = transactions.size

    /**
     * The rows are bare TextViews built in code, padded 48 by 24 pixels, so no layout file is
     * needed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        TextView(parent.context).apply { setPadding(48, 24, 48, 24) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val transaction = transactions[position]
        // Only positive amounts get a plus. Negatives keep their own minus and zero gets no sign,
        // so 5 gives "+5.00", -3 gives "-3.00" and 0 gives "0.00".
        val sign = if (transaction.amount.signum() > 0) "+" else ""
        (holder.itemView as TextView).text = transaction.date + "   " + sign + transaction.amount.formatAmount()
    }
}
