/*
 * Shows bonus information as a horizontal carousel that moves one item at a time, with a dot
 * indicator, under a toolbar whose back action goes through BackClickListener. All of the setup
 * runs in onViewCreated, so it is done again each time the view is recreated. Moxy injects the
 * presenter, but this class never calls it.
 */
package com.gartebex.ui.main.bonuses.typeVip.bonusInfo

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import k6.BackClickListener
import bonusinfo.BonusInfoAdapter
import by.bertel.kareta.client.R
import moxy.MvpView
import moxy.presenter.InjectPresenter
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

class BonusInfoFragment : BaseFragment(), MvpView {


    companion object {
        const val defaultId = 0
    }

    @InjectPresenter
    lateinit var presenter: BonusInfoPresenter

    override fun getLayoutId() = R.layout.fragment_bonuses_info


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireView()) {

            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            initToolbar(
                toolbar = toolbar,
                icon = toolbarType(),
                listener = BackClickListener(this@BonusInfoFragment, 2)
            )

            val recycler = findViewById<RecyclerView>(R.id.bonusInfoRecycler)
            recycler.removeAllViews()
            // The list runs horizontally and is not reversed, so items sit side by side, and with
            // the PagerSnapHelper below each swipe stops on a single item.
            recycler.layoutManager = LinearLayoutManager(recycler.context, LinearLayoutManager.HORIZONTAL, false)
            recycler.adapter = BonusInfoAdapter()
            // The indicator is attached only after the adapter is set, because it counts its dots
            // from the recycler's adapter.
            findViewById<ScrollingPagerIndicator>(R.id.bonusInfoIndicator)
                .attachToRecyclerView(recycler)

            // Looking the id up again returns the same recycler as above. The snap helper makes a
            // fling stop on one whole item, so the list behaves like a pager.
            PagerSnapHelper().attachToRecyclerView(findViewById(R.id.bonusInfoRecycler))

            //Делаем отступы
            val itemDecoration = DividerItemDecoration(recycler.context, DividerItemDecoration.HORIZONTAL)
            val drawable = ContextCompat.getDrawable(recycler.context, R.drawable.bonus_info_selector)
            // getDrawable can return null. In that case no divider is added and items sit with no
            // gap, rather than the decoration being given a null drawable.
            if (drawable != null) {
                itemDecoration.setDrawable(drawable)
                recycler.addItemDecoration(itemDecoration)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
