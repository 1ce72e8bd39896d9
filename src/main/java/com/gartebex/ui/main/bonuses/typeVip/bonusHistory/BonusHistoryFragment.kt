/*
 * Shows one month of bonus history: a bar chart with one stacked bar per day, with earned bonuses
 * above zero and spent bonuses below, plus a transaction list and month arrows. The presenter
 * drives it through showDayStats, showTransactions and updateMonthArrows. onViewCreated configures
 * the chart, installs the list adapter and sends arrow, info and scroll events back. The display
 * methods need the view and the adapter created in onViewCreated. The fragment is also the chart's
 * selection listener and refreshes the marker that showDayStats installs.
 */
package com.gartebex.ui.main.bonuses.typeVip.bonusHistory

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import c6.BonusHistoryMarkerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.model.GradientColor
import utils.debouncedClickListener
import utils.dpToPx
import utils.styleToolbarTitle
import i6.BackClickListener
import moxy.presenter.InjectPresenter
import dates.Month
import o6.BonusHistoryTransactionAdapter
import o6.BonusHistoryView
import model.DayStat
import model.Transaction
import base.BaseFragment

class BonusHistoryFragment : BaseFragment(), BonusHistoryView, OnChartValueSelectedListener {
    companion object {
        const val initialValue = 0
        var forceReload = false
    }

    @InjectPresenter
    lateinit var presenter: BonusHistoryPresenter

    override fun getLayoutId() = R.layout.fragment_bonuses_typevip_tab_history

    /**
     * Only the arrow icons change here; taps are handled by the separate button views wired in
     * onViewCreated, whose listeners stay as they are.
     */
    override fun updateMonthArrows(previousDisabled: Boolean, nextDisabled: Boolean) {
        if (previousDisabled) {
            requireView()
                .findViewById<ImageView>(R.id.bonusHistoryPreviousMonth)
                .setImageDrawable(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_arrow_bonus_history_back_disabled
            ))
        } else {
            requireView()
                .findViewById<ImageView>(R.id.bonusHistoryPreviousMonth)
                .setImageDrawable(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_arrow_bonus_history_back_enabled
            ))
        }

        if (nextDisabled) {
            requireView()
                .findViewById<ImageView>(R.id.bonusHistoryNextMonth)
                .setImageDrawable(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_arrow_bonus_history_forward_disabled
            ))
        } else {
            requireView()
                .findViewById<ImageView>(R.id.bonusHistoryNextMonth)
                .setImageDrawable(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_arrow_bonus_history_forward_enable
            ))
        }
    }

    /**
     * The cast relies on onViewCreated having installed a BonusHistoryTransactionAdapter on this
     * list.
     */
    override fun showTransactions(transactionArrayList: ArrayList<Transaction>) {
        (requireView()
            .findViewById<RecyclerView>(R.id.bonusHistoryTransactionRecyclerView)
            .adapter as BonusHistoryTransactionAdapter)
            .setTransactions(transactionArrayList)
    }

    override fun showDayStats(resultDayStatList: ArrayList<DayStat>) {
        // An empty list returns early, so the previous month title and chart stay on screen.
        if (resultDayStatList.isEmpty())
            return

        // The title's month and year come from the first entry only; its date must be at least 7
        // characters long, or removeRange throws.
        val year = resultDayStatList.first().year
        // Keeps only the month digits (characters 5 and 6) of the date
        val monthCode: String = resultDayStatList.first().date
            .removeRange(7, resultDayStatList.first().date.length)
            .removeRange(0,5)

        // Any other two characters fall back to Month.UNDEFINE, whose string resource is still
        // used for the title.
        val serverMonthName: Month = when (monthCode) {
            "01" -> Month.JANUARY
            "02" -> Month.FEBRUARY
            "03" -> Month.MARCH
            "04" -> Month.APRIL
            "05" -> Month.MAY
            "06" -> Month.JUNE
            "07" -> Month.JULY
            "08" -> Month.AUGUST
            "09" -> Month.SEPTEMBER
            "10" -> Month.OCTOBER
            "11" -> Month.NOVEMBER
            "12" -> Month.DECEMBER
            else -> Month.UNDEFINE
        }


        val monthYear =
            resources.getString(serverMonthName.monthStringResource) + " " + year

        requireView()
            .findViewById<TextView>(R.id.bonusHistoryTextViewMonth)
            .text = monthYear

        val entries = ArrayList<BarEntry>()

        // yMax ends as the largest daily earned or spent total in the list; days with 30 in and 50
        // out and with 80 in and 10 out give 80. It stays 0 when every day is zero.
        var yMax = 0F
        for (data in resultDayStatList) {

            // Extra earned bonuses are added to the earned ones, so the upper part of a bar is the
            // day's total income.
            val bonusesIn = data.earnedBonuses.add(data.extraEarnedBonuses).toFloat()
            val bonusesOut = data.spentBonuses.toFloat()

            if(yMax < bonusesIn || yMax < bonusesOut){
                yMax = if(bonusesIn > bonusesOut){
                    bonusesIn
                } else {
                    bonusesOut
                }
            }

            // Each day becomes one stacked bar at x = day: income is a positive value and spending
            // is negated so it hangs below zero. The DayStat is attached as the entry's data.
            entries.add(
                BarEntry(data.day, floatArrayOf(bonusesIn, -bonusesOut), data)
            )
        }


        val chart = requireView().findViewById<BarChart>(R.id.bonusHistoryBarChart)

        // Both y axes span -yMax to yMax, so zero sits in the middle and the largest income or
        // spending value reaches the edge; the axes are hidden but still scale the bars.
        chart.axisLeft.apply {
            axisMinimum = -yMax
            axisMaximum = yMax
        }
        chart.axisRight.apply {
            axisMinimum = -yMax
            axisMaximum = yMax
        }


        val colorTopGradient = GradientColor(
            resources.getColor(R.color.colorBonusBalanceWhite),
            resources.getColor(R.color.colorBonusBalanceYellow)
        )

        val colorBottomGradient = GradientColor(
            resources.getColor(R.color.colorSpendBonus),
            resources.getColor(R.color.colorBonusBalanceWhite)
        )


        // The gradients are applied in turn to the drawn bar segments, so with two values per
        // stack the first colours the income part and the second the spending part.
        val set1 = BarDataSet(entries, "")
        set1.setDrawValues(false)
        set1.setGradientColors(
            listOf(
                colorTopGradient,
                colorBottomGradient
            )
        )
        val baseBarData = BarData(set1)

        requireView().findViewById<BarChart>(R.id.bonusHistoryBarChart).apply {
            // clear() drops the previous data and highlight before the new data is set;
            // notifyDataSetChanged then recalculates the chart.
            clear()
            setData(baseBarData)
            notifyDataSetChanged()
            // The marker is recreated on every call, and only when the chart has a context;
            // invalidate then redraws.
            if(context != null) {
                marker = BonusHistoryMarkerView(context)
                invalidate()
            }
        }
    }

    override fun onNothingSelected() {
        // Passing null removes any highlight.
        requireView().findViewById<BarChart>(R.id.bonusHistoryBarChart).highlightValues(null)
    }

    /**
     * Refreshes the marker installed by showDayStats with the tapped entry, whose data is that
     * day's DayStat.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        requireView()
            .findViewById<BarChart>(R.id.bonusHistoryBarChart)
            .marker
            .refreshContent(e, h)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar(
            toolbar = requireView().findViewById<Toolbar>(R.id.toolbar),
            icon = R.drawable.ic_arrow_back_white_24dp,
            listener = BackClickListener(this, 2)
        )

        requireView()
            .findViewById<TextView>(R.id.toolbarTitleTextView)
            .let {
                it.styleToolbarTitle()
                it.setText(R.string.title_history_operations)
            }

        requireView()
            .findViewById<ImageView>(R.id.bonusHistoryInfoImageView)
            .apply {
                bringToFront()
            }
            .debouncedClickListener {
                presenter.onInfoClicked()
            }

        requireView()
            .findViewById<BarChart>(R.id.bonusHistoryBarChart)
            .apply {
                // Adds 120 dp above and 8 dp below the plot area, converted to pixels.
                setExtraOffsets(0F, resources.dpToPx(120F), 0F, resources.dpToPx(8F))

                axisLeft.isEnabled = false
                axisRight.isEnabled = false
                xAxis.apply {
                    // A fixed x range of 0 to 31 keeps each day at the same position whatever the
                    // number of entries, with room for day 31.
                    axisMinimum = 0F
                    axisMaximum = 31F
                    mAxisRange = 31F
                    isEnabled = false
                }

                description.isEnabled = false
                legend.isEnabled = false
                setDrawGridBackground(false)
                setDrawBarShadow(false)
                setDrawValueAboveBar(false)
                setPinchZoom(false)
                setScaleEnabled(false)
                setDoubleTapToZoomEnabled(false)
                // Registers this fragment so that onValueSelected and onNothingSelected receive
                // chart taps.
                setOnChartValueSelectedListener(this@BonusHistoryFragment)
            }


        requireView()
            .findViewById<RecyclerView>(R.id.bonusHistoryTransactionRecyclerView)
            .apply {
                layoutManager = LinearLayoutManager(context)
                adapter = BonusHistoryTransactionAdapter()
                addOnScrollListener(TransactionScrollListener(this@BonusHistoryFragment))
            }


        requireView()
            .findViewById<View>(R.id.bonusHistoryButtonNextMonth)
            .debouncedClickListener {
                presenter.onNextMonthClicked()
            }

        requireView()
            .findViewById<View>(R.id.bonusHistoryButtonPreviousMonth)
            .debouncedClickListener {
                presenter.onPreviousMonthClicked()
            }
    }
}
