/*
 * Shows three fixed string resources as full-size, centered text pages on the bonus yellow
 * background.
 */
package bonusinfo

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R

/** The cards that tell how the bonus program works, one a page. */
class BonusInfoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val cards = listOf(R.string.bonus_info_card_ride, R.string.bonus_info_card_invite, R.string.bonus_info_card_pay)

    override fun getItemCount() = cards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        TextView(parent.context).apply {
            // Each card fills the list, so a paging list shows one card at a time.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            // The padding is 48 pixels on each side, not dp.
            setPadding(48, 48, 48, 48)
            textSize = 18f
            setBackgroundColor(ContextCompat.getColor(parent.context, R.color.colorBonusBalanceYellow))
        }) {}

    /**
     * Binds by resource id, for positions 0 to 2.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        (holder.itemView as TextView).setText(cards[position])
}
