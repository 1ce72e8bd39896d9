// Stand-in for Android Image Cropper (not served): picks an image through the phone's chooser and crops it to
// its centred square in CropImageActivity.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import java.io.File

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204
    private const val EXTRA_SOURCE = "source"

    class ActivityResult(val uri: Uri)

    class ActivityBuilder(private val source: Uri?) {
        fun start(context: Context, fragment: Fragment) = fragment.startActivityForResult(
            Intent(context, CropImageActivity::class.java).putExtra(EXTRA_SOURCE, source),
            CROP_IMAGE_ACTIVITY_REQUEST_CODE
        )
    }

    /**
     * Offers only the content picker, while the library's chooser also lists camera apps.
     */
    @JvmStatic
    fun getPickImageChooserIntent(context: Context): Intent =
        Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null)

    @JvmStatic
    fun getPickImageResultUri(context: Context, data: Intent?): Uri? = data?.data

    @JvmStatic
    fun activity(uri: Uri?) = ActivityBuilder(uri)

    @JvmStatic
    fun getActivityResult(data: Intent?) = ActivityResult(data?.data ?: Uri.EMPTY)

    internal fun source(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_SOURCE)
}

class CropImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bitmap = CropImage.source(intent)
            ?.let { contentResolver.openInputStream(it) }
            ?.use { BitmapFactory.decodeStream(it) }
        if (bitmap == null) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
        } else {
            val side = minOf(bitmap.width, bitmap.height)
            // Crops to the centred square without showing anything, while the library's activity
            // lets the user choose the crop area.
            val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
            val file = File(cacheDir, "cropped-${System.currentTimeMillis()}.png")
            file.outputStream().use { square.compress(Bitmap.CompressFormat.PNG, 100, it) }
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        finish()
    }
}
