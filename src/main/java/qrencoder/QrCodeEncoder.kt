/*
 * Turns a text into a square black-on-white QR bitmap. Instances come only from from(), because
 * the constructor is private.
 */
package qrencoder

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/** A text as a QR code image, black on white. */
class QrCodeEncoder private constructor(private val text: String) {

    fun toBitmap(size: Int = 512): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        // Pixel index it maps to column it % size and row it / size, the row-major order
        // createBitmap expects. For size 512, index 513 is column 1, row 1.
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    companion object {
        fun from(text: String) = QrCodeEncoder(text)
    }
}
