/*
 * Inflates the item_compare layout into this LinearLayout and holds its image and two text views.
 * When the locale is right-to-left, the constructor mirrors the arrangement by editing each
 * child's constraint layout params directly. The image is anchored to the parent end with a 15dp
 * end margin, and the description and height texts run from the parent start to the image start.
 * Nothing is re-mirrored if the locale changes later.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R

class CompareItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private lateinit var image: ImageView
    private lateinit var description: TextView
    private lateinit var heightText: TextView

    init {
        inflate(context, R.layout.item_compare, this)
        image = findViewById(R.id.iv)
        description = findViewById(R.id.des_tv)
        heightText = findViewById(R.id.height_tv)

        if (LocaleHelper.isRtl(context)) {
            // Setup ImageView properties
            var layoutParams = image.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            // Unsetting startToStart keeps the image from being tied to both parent edges, which
            // would centre it rather than place it at the end.
            layoutParams.startToStart =
                ConstraintLayout.LayoutParams.UNSET
            layoutParams.marginStart = 0
            layoutParams.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_15)
            image.layoutParams = layoutParams

            // Setup Description TextView
            layoutParams = description.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            // Ending at the image's start keeps long text from running underneath the image on the
            // mirrored side.
            layoutParams.endToStart = R.id.iv
            layoutParams.startToEnd =
                ConstraintLayout.LayoutParams.UNSET
            layoutParams.marginStart = resources.getDimensionPixelSize(R.dimen.dp_15)
            layoutParams.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_4)
            description.layoutParams = layoutParams

            // Setup Height TextView
            layoutParams = heightText.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.endToStart = R.id.iv
            layoutParams.startToEnd =
                ConstraintLayout.LayoutParams.UNSET
            layoutParams.marginStart = resources.getDimensionPixelSize(R.dimen.dp_15)
            layoutParams.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_4)
            heightText.layoutParams = layoutParams
        }
    }

    /**
     * A resource id of 0 or less is skipped, leaving the current description unchanged instead of
     * failing the string lookup.
     */
    fun setDescriptionRes(@StringRes descriptionRes: Int) {
        if (descriptionRes > 0) {
            description.setText(descriptionRes)
        }
    }
}
