/*
 * Shows the QR code for the given referral code.
 */
package qrcodegenerate

import moxy.MvpView

interface QrCodeGenerateView : MvpView {
    fun showQrCode(referralCode: String)
}
