/*
 * Generic Moxy presenter base that adds nothing to MvpPresenter.
 */
package com.gartebex.ui.common.base

import moxy.MvpPresenter
import moxy.MvpView

abstract class BasePresenter<V : MvpView> : MvpPresenter<V>()
