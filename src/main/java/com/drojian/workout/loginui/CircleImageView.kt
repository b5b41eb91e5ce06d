package com.drojian.workout.loginui

import android.content.Context
import android.util.AttributeSet
import com.makeramen.roundedimageview.RoundedImageView

/** An image shown as a circle: the user's avatar on the sync card. */
class CircleImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RoundedImageView(context, attrs, defStyle) {

    init {
        isOval = true
    }
}
