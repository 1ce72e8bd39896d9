package g7

import android.widget.TextView
import androidx.fragment.app.Fragment

/** Runs once the text is laid out; the number tells which screen's text it is. */
class PostLayoutRunnable(
    private val view: TextView,
    private val fragment: Fragment,
    private val position: Int,
    private val id: Int
) : Runnable {
    override fun run() {
        // Only id 1 scrolls. A fragment no longer added is skipped.
        if (id != 1 || !fragment.isAdded) return
        // The order screen's destination line: the line holding the destination at position stays in sight.
        val layout = view.layout ?: return
        // Position counts '#' marks from 1, so position 2 uses the second one. With no such mark,
        // offset 0 scrolls to the top.
        val arrow = view.text.indices.filter { view.text[it] == '#' }.getOrNull(position - 1) ?: 0
        view.scrollTo(0, layout.getLineTop(layout.getLineForOffset(arrow)))
    }
}
