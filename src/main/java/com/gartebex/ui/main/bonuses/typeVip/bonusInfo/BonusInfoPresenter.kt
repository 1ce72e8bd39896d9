package com.gartebex.ui.main.bonuses.typeVip.bonusInfo

import com.gartebex.ui.common.base.BasePresenter
import moxy.InjectViewState
import moxy.MvpView

/** The cards say it all: nothing to load. */
@InjectViewState
class BonusInfoPresenter : BasePresenter<MvpView>()
