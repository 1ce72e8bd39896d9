/*
 * A chart marker. refreshContent builds text from the highlighted entry's DayStat, and draw paints
 * that text centered above the tapped point.
 */
package c6

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import by.bertel.kareta.client.R
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import model.DayStat
import utils.dpToPx
import utils.formatAmount

/** The day of the tapped bar, with what was earned and spent on it, over the bar. */
class BonusHistoryMarkerView(private val context: Context) : IMarker {
    var text = ""
        /**
         * Kept between calls, so an entry without DayStat data leaves the previous text in place.
         */
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = context.resources.dpToPx(14f)
        textAlign = Paint.Align.CENTER
        color = ContextCompat.getColor(context, R.color.colorText)
    }

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        val day = e?.data as? DayStat ?: return
        // The earned figure is regular plus extra bonuses; for example, 5 and 2 show as 7.
        text = context.getString(R.string.bonus_history_marker, day.date,
            day.earnedBonuses.add(day.extraEarnedBonuses).formatAmount(), day.spentBonuses.formatAmount())
    }

    /**
     * Drawn one text size higher, so the text sits above the bar's point.
     */
    override fun draw(canvas: Canvas, posX: Float, posY: Float) = canvas.drawText(text, posX, posY - paint.textSize, paint)
}
