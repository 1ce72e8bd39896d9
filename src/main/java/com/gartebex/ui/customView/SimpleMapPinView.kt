package com.gartebex.ui.customView

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The pin over the map; its small and large images (smallPinImageView, largePinImageView) come from the layout. */
class SimpleMapPinView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
