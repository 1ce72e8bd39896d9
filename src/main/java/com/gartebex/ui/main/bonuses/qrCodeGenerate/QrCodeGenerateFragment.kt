/*
 * Shows a referral code as a QR image. The code comes from the fragment arguments under
 * "referralCode" and is sent through the presenter's view state during onCreate. showQrCode then
 * encodes it into a bitmap and puts it in the image view. onViewCreated only sets up the toolbar
 * and its grey title.
 */
package com.gartebex.ui.main.bonuses.qrCodeGenerate

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import by.bertel.kareta.client.R
import utils.show
import k6.BackClickListener
import qrcodegenerate.QrCodeGenerateView
import moxy.presenter.InjectPresenter
import qrencoder.QrCodeEncoder
import base.BaseFragment

class QrCodeGenerateFragment : BaseFragment(), QrCodeGenerateView {


    @InjectPresenter
    lateinit var presenter: QrCodeGeneratePresenter

    override fun getLayoutId(): Int = R.layout.fragment_generate_qr_code

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val referralCode = arguments?.getString("referralCode")
        if (referralCode != null) {
            // This goes through viewState instead of calling showQrCode directly, because
            // showQrCode relies on view!! and in onCreate the layout does not exist yet. If the
            // argument is missing, no image is ever set.
            presenter.viewState.showQrCode(referralCode = referralCode)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        initToolbar(toolbar, toolbarType(), BackClickListener(this, 0))

        val titleTextView = view.findViewById<TextView>(R.id.toolbarTitleTextView)
        titleTextView.show()
        titleTextView.context?.let {
            titleTextView.setTextColor(ContextCompat.getColor(it, R.color.colorGrey))
        }
        titleTextView.setText(R.string.qr_code_title)
    }

    override fun showQrCode(referralCode: String) {
        // The raw argument string is encoded as given, with no trimming or validation here.
        val bitmap = QrCodeEncoder.from(referralCode).toBitmap()

        // view!! throws if this runs while the fragment has no view.
        view!!.findViewById<ImageView>(R.id.generateQrCodeImageView).setImageBitmap(bitmap)
    }

    companion object {
        const val defaultValue = 0
    }
}
