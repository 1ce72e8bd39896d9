/*
 * Binds each suggestion to a checkbox row. Taps on plain answers go to onClick, while the comment
 * answer asks for the client's words through onCommentClick instead.
 */
package b8

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import model.Suggestion

/** The answers, each ticked by a tap; the comment answer asks for the words instead. */
class RatingAdapter(
    private val suggestions: List<Suggestion>,
    private val onClick: (Suggestion) -> Unit,
    private val onCommentClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns the same list the adapter binds, so selections read from it match what the rows
     * show.
     */
    fun getSuggestions(): List<Suggestion> = suggestions

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_option, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val suggestion = suggestions[position]
        (holder.itemView as CheckBox).apply {
            // Shows commentText when it is set, and the answer's own text otherwise.
            text = suggestion.commentText ?: suggestion.text
            isChecked = suggestion.isSelected
            setOnClickListener {
                if (suggestion.isComment) {
                    // Reverts the checkbox's own toggle from the tap, so the tick stays equal to
                    // isSelected.
                    isChecked = suggestion.isSelected
                    onCommentClick()
                } else onClick(suggestion)
            }
        }
    }

    override fun getItemCount() = suggestions.size
}
