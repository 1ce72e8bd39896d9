/*
 * Tests the bonus screens against the test server. open signs in and stores bonuses of the given
 * type, balance and friends count, always with code VIP7, then opens bonuses from the menu, which
 * shows the basic or the VIP screen by type. The checks read the split balance, the friends and
 * code texts, the text handed to a share chooser and the QR bitmap decoded back with ZXing.
 * History tests also read the chart's tap marker, its drawn bars and the paged transaction list.
 * now is the current month, taken once per test instance.
 */
package app

import android.content.Intent
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import c6.BonusHistoryMarkerView
import com.gartebex.ui.main.bonuses.qrCodeGenerate.QrCodeGenerateFragment
import com.gartebex.ui.main.bonuses.typeBasic.BonusesTypeBasicFragment
import com.gartebex.ui.main.bonuses.typeVip.BonusesTypeVipFragment
import com.gartebex.ui.main.bonuses.typeVip.bonusHistory.BonusHistoryFragment
import com.gartebex.ui.main.bonuses.typeVip.bonusInfo.BonusInfoFragment
import com.github.mikephil.charting.charts.BarChart
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import model.Bonuses
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

class BonusesTest : AppTest() {
    private val phone = "+375 29 123-45-67"
    private val now = YearMonth.now()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The defaults give a balance of 12.75 and 42 friends.
     */
    private fun open(type: Bonuses.Type, balance: String = "12.75", friends: Int = 42) {
        start()
        signIn(phone)
        server.setBonuses(phone, type, balance, friends, "VIP7")
        click(R.id.slidingMenuBonusesTextView)
    }

    /**
     * The invite button starts a chooser, so the shared text is read from the intent wrapped in
     * its EXTRA_INTENT.
     */
    private fun sharedText(): String? = shadowOf(activity).nextStartedActivity
        .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)

    private fun openHistory() {
        open(Bonuses.Type.VIP)
        click(R.id.bonusesTypeVipHistoryTextView)
    }

    /**
     * Builds the month header the screen must show: the full English month name, a space, then the
     * year.
     */
    private fun monthTitle(month: YearMonth) = month.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + month.year

    /**
     * The arrows are plain color drawables, so their color shows whether they are greyed out.
     */
    private fun arrowColor(id: Int) = (activity.findViewById<ImageView>(id).drawable as ColorDrawable).color

    @Test
    fun aBasicMemberSeesTheBalanceAndInvitesFriends() {
        open(Bonuses.Type.BASIC)
        assertTrue(screen() is BonusesTypeBasicFragment)
        // 12.75 is shown in two separate text views, as 12 and .75.
        assertEquals("12", text(R.id.bonusBalanceIntPartOfBalanceTextView))
        assertEquals(".75", text(R.id.bonusBalanceFractionalPartOfBalanceTextView))
        click(R.id.inviteFriendsButtonConstraintLayout)
        assertEquals(activity.getString(R.string.bonuses_invite_message), sharedText())
    }

    @Test
    fun aVipMemberSeesTheBalanceFriendsAndCodeAndSharesTheCode() {
        open(Bonuses.Type.VIP)
        assertTrue(screen() is BonusesTypeVipFragment)
        assertEquals("12", text(R.id.bonusBalanceIntPartOfBalanceTextView))
        assertEquals("42", text(R.id.bonusesTypeVipFriendsTextView))
        // The code is shown with two spaces between characters, so VIP7 reads V  I  P  7.
        assertEquals("V  I  P  7", text(R.id.bonusesTypeVipReferralCodeTextView))
        click(R.id.inviteFriendsButtonConstraintLayout)
        assertEquals(activity.getString(R.string.bonuses_referral_message, "VIP7"), sharedText())
    }

    @Test
    fun theInfoShowsItsCardsWithTheirDots() {
        open(Bonuses.Type.VIP)
        click(R.id.bonusesTypeVipInfoImageView)
        assertTrue(screen() is BonusInfoFragment)
        // The info pager holds three cards, and the indicator must have been laid out with a
        // non-zero width.
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.bonusInfoRecycler).adapter!!.itemCount)
        assertTrue(texts().contains(activity.getString(R.string.bonus_info_card_ride)))
        assertTrue(activity.findViewById<android.view.View>(R.id.bonusInfoIndicator).width > 0)
    }

    @Test
    fun theQrCodeHoldsTheReferralCode() {
        open(Bonuses.Type.VIP)
        click(R.id.bonusesTypeVipQrCodeImageView)
        assertTrue(screen() is QrCodeGenerateFragment)
        // Reads the generated image back as pixels and decodes it with ZXing, so the check covers
        // what the QR code actually holds.
        val bitmap = (activity.findViewById<ImageView>(R.id.generateQrCodeImageView).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        assertEquals("VIP7", QRCodeReader().decode(image).text)
    }

    @Test
    fun theHistoryChartsTheMonthAndPagesItsTransactions() {
        // Day 3 gets +3.50, an extra +1.00 and -2.00. The marker later expects +5.50, so the extra
        // entry counts as income, while the spending is summed on its own.
        server.addBonusTransaction(phone, "$now-03", "3.50")
        server.addBonusTransaction(phone, "$now-03", "1.00", extra = true)
        server.addBonusTransaction(phone, "$now-03", "-2.00")
        (1..24).forEach { server.addBonusTransaction(phone, "$now-%02d".format(it), "1.00") }
        openHistory()
        assertTrue(screen() is BonusHistoryFragment)
        assertEquals(monthTitle(now), text(R.id.bonusHistoryTextViewMonth))

        val chart = activity.findViewById<BarChart>(R.id.bonusHistoryBarChart)
        // A tap at 3/31 of the chart's width, halfway down, must select day 3. For example, a
        // chart 310 px wide puts the tap at 90 px.
        val x = chart.width / 31f * 3
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            chart.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), it, x, chart.height / 2f, 0))
        }
        // Day 3 adds up as 3.50 + 1.00 extra + 1.00 from the loop = +5.50, against -2.00 spent.
        assertEquals("$now-03: +5.50 / -2.00", (chart.marker as BonusHistoryMarkerView).text)
        val canvas = Canvas()
        chart.draw(canvas)
        // Collects every rectangle drawn on the canvas. The month must give two of them per day.
        val bars = (0 until shadowOf(canvas).rectPaintHistoryCount).map { shadowOf(canvas).getDrawnRect(it).rect }
        assertEquals(2 * now.lengthOfMonth(), bars.size)
        // With two rectangles per day, indices 4 and 5 belong to day 3. Its 5.50 bar is taller
        // than day 1's 1.00 bar, and the second rectangle starts where the first ends. Day 1's bar
        // must not be empty.
        assertTrue(bars[4].height() > bars[0].height() && bars[0].height() > 0 && bars[5].top == bars[4].bottom)

        val list = activity.findViewById<RecyclerView>(R.id.bonusHistoryTransactionRecyclerView)
        // The first page holds 20 of the 27 transactions. Scrolling to the last loaded row must
        // bring in the remaining 7.
        assertEquals(20, list.adapter!!.itemCount)
        list.scrollToPosition(19)
        idle()
        assertEquals(27, list.adapter!!.itemCount)
    }

    @Test
    fun theBalanceIsSplitWithItsFractionCutToTwoDigits() {
        // 9.999 is shown as 9 and .99: the fraction is cut, because rounding would give 10.00.
        open(Bonuses.Type.VIP, balance = "9.999")
        assertEquals("9", text(R.id.bonusBalanceIntPartOfBalanceTextView))
        assertEquals(".99", text(R.id.bonusBalanceFractionalPartOfBalanceTextView))
    }

    @Test
    fun theFriendsCountIsAbbreviatedToThousandsAndMillions() {
        open(Bonuses.Type.VIP)
        val fragment = screen() as BonusesTypeVipFragment
        // Counts below 1000 are exact. Thousands and millions keep one decimal, cut rather than
        // rounded, so 1999 gives 1.9K and 2540000 gives 2.5M. A zero decimal is dropped, so 2000
        // gives 2K. 1000000000 shows as 999+M.
        mapOf(999 to "999", 1999 to "1.9K", 2_000 to "2K", 2_540_000 to "2.5M", 1_000_000_000 to "999+M").forEach { (count, shown) ->
            fragment.showFriendsCount(count)
            assertEquals(shown, text(R.id.bonusesTypeVipFriendsTextView))
        }
    }

    @Test
    fun theMonthsPageFromTheFirstOfTheHistoryToTheCurrentOne() {
        // A transaction last month makes that month the first one of the history, so paging back
        // can reach it and go no further.
        server.addBonusTransaction(phone, "${now.minusMonths(1)}-10", "2.00")
        openHistory()
        val grey = activity.getColor(R.color.colorGrey)
        // On the current month the next arrow is grey and the previous arrow is not.
        assertEquals(grey, arrowColor(R.id.bonusHistoryNextMonth))
        assertTrue(grey != arrowColor(R.id.bonusHistoryPreviousMonth))
        // Two presses, one second apart, still end on last month, since nothing lies before the
        // first month of the history.
        repeat(2) {
            click(R.id.bonusHistoryButtonPreviousMonth)
            idle(1)
        }
        assertEquals(monthTitle(now.minusMonths(1)), text(R.id.bonusHistoryTextViewMonth))
        assertEquals(grey, arrowColor(R.id.bonusHistoryPreviousMonth))
        assertTrue(grey != arrowColor(R.id.bonusHistoryNextMonth))
    }
}
