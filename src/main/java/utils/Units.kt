package utils

import android.content.res.Resources

fun Resources.pxToDp(px: Int): Float = pxToDp(this, px)

fun Resources.dpToPx(dp: Float): Float = ViewUtils.dpToPx(this, dp)
