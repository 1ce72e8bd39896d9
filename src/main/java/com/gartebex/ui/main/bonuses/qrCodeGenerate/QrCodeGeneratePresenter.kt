package com.gartebex.ui.main.bonuses.qrCodeGenerate

import com.gartebex.ui.common.base.BasePresenter
import moxy.InjectViewState
import qrcodegenerate.QrCodeGenerateView

/** The screen shows the code it is given: nothing to load. */
@InjectViewState
class QrCodeGeneratePresenter : BasePresenter<QrCodeGenerateView>()
