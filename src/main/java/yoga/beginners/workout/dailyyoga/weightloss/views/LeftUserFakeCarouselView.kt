/*
 * Shows a row of six overlapping avatar images and hands them to ImageFlipAnimations to cycle.
 * Construction inflates the layout, binds the six ImageViews and reads item size and overlap from
 * attributes. It then shrinks the size if the row is wider than the screen, derives three
 * animation offsets whose sign depends on layout direction, and sizes and staggers the images.
 * setImages replaces the drawable list, repaints the six slots and starts the cycle unless
 * stopAutoScroll was called before it.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ImageFlipAnimations

class LeftUserFakeCarouselView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Offsets passed to ImageFlipAnimations.startCycle; applyItemSize sets them from size and
     * overlap, positive in right-to-left layouts and negative otherwise.
     */
    private var startOffset: Float = 0f
    private var centerOffset: Float = 0f
    private var endOffset: Float = 0f
    private var itemSize = 0
    private var itemOverlap = 0
    private var playCount = 1
    private var autoPlay = true
    /**
     * updateImages shows only the first six entries, while the whole list is passed to the flip
     * animation.
     */
    private var imgs: MutableList<Int> = mutableListOf(
        R.drawable.ic_user_avatar_1,
        R.drawable.ic_user_avatar_2,
        R.drawable.ic_user_avatar_3,
        R.drawable.ic_user_avatar_4,
        R.drawable.ic_user_avatar_5,
        R.drawable.ic_user_avatar_6,
    )

    private lateinit var rootView: View
    private lateinit var img1: ImageView
    private lateinit var img2: ImageView
    private lateinit var img3: ImageView
    private lateinit var img4: ImageView
    private lateinit var img5: ImageView
    private lateinit var img6: ImageView

    /**
     * Maps a 1-based slot to its ImageView; any other number falls back to img1.
     */
    private fun imageAt(index: Int): ImageView {
        return when (index) {
            1 -> img1
            2 -> img2
            3 -> img3
            4 -> img4
            5 -> img5
            6 -> img6
            else -> img1
        }
    }

    // Largest item size whose overlapping row of six still fits into the given width
    private fun fitItemSize(width: Int): Int {
        // Example: width 120 and overlap 4 give (120 + 8) / 6 = 21, and six items then need 21 * 6
        // - 8 = 118 pixels; integer division rounds down, so the result never exceeds the width.
        return (width + (this.itemOverlap * 2)) / 6
    }

    init {
        inflate(context, R.layout.view_left_user_fake_carousel, this)
        rootView = findViewById(R.id.root_view)
        img1 = findViewById(R.id.img_1)
        img2 = findViewById(R.id.img_2)
        img3 = findViewById(R.id.img_3)
        img4 = findViewById(R.id.img_4)
        img5 = findViewById(R.id.img_5)
        img6 = findViewById(R.id.img_6)
        initAttrs(context, attrs)
        updateImages()
    }

    private fun initAttrs(context: Context, attributeSet: AttributeSet?) {
        context.obtainStyledAttributes(attributeSet, R.styleable.LeftUserFakeCarouselView)
            .apply {
                // index 1: item size, index 0: overlap between items
                applyItemSize(
                    getDimensionPixelSize(
                        1,
                        resources.getDimensionPixelSize(R.dimen.dp_24)
                    ),
                    getDimensionPixelSize(
                        0,
                        resources.getDimensionPixelSize(R.dimen.dp_4)
                    )
                )

                recycle()
            }
    }

    private fun playCarousel() {
        playCount++
        if (!autoPlay) {
            return
        }
        img1.tag = 0
        ImageFlipAnimations.startCycle(
            context,
            startOffset,
            centerOffset,
            endOffset,
            img1,
            img2,
            img3,
            img4,
            img5,
            img6,
            imgs
        )
    }

    private fun updateImages() {
        // A list with fewer than six entries leaves the current drawables untouched.
        if (imgs.isNotEmpty() && imgs.size >= 6) {
            listOf(img1, img2, img3, img4, img5, img6).forEachIndexed { index, imageView ->
                imageView.setImageResource(imgs[index])
            }
        }
    }

    private fun applyItemSize(size: Int, overlap: Int) {
        this.itemSize = size
        this.itemOverlap = overlap
        val screenWidth = ScreenUtils.getScreenWidth(context)
        // A row too wide for the screen is refitted, and the method calls itself once with the new
        // size; that size always fits, so the second call gets past this check.
        if (screenWidth < getNeedWidth()) {
            this.itemSize = fitItemSize(screenWidth)
            applyItemSize(this.itemSize, overlap)
            return
        }
        // With size 24 and overlap 4 the offsets come to 20, 24 and 64 pixels; 64 equals img1's
        // end margin set below.
        if (LocaleHelper.isRtl(context)) {
            startOffset = (size - overlap).toFloat()
            centerOffset = (size).toFloat()
            endOffset = (size * 3 - overlap * 2).toFloat()
        } else {
            startOffset = -(size - overlap).toFloat()
            centerOffset = -(size).toFloat()
            endOffset = -(size * 3 - overlap * 2).toFloat()
        }
        rootView.setPadding(size, 0, 0, 0)
        for (index in 1..6) {
            val view = imageAt(index)
            val params = view.layoutParams as LayoutParams
            params.width = size
            params.height = size
            view.layoutParams = params
        }
        // Posted, so the margins are applied from the view's message queue. With size 24 and
        // overlap 4 the end margins run 64, 44, 24, 0, -20, -40, dropping by size minus overlap
        // from one image to the next.
        img6.post {
            val params = img1.layoutParams as LayoutParams
            params.marginEnd = size * 3 - overlap * 2
            img1.layoutParams = params

            val params2 = img2.layoutParams as LayoutParams
            params2.marginEnd = size * 2 - overlap
            img2.layoutParams = params2

            val params3 = img3.layoutParams as LayoutParams
            params3.marginEnd = size
            img3.layoutParams = params3

            val params4 = img4.layoutParams as LayoutParams
            params4.marginEnd = 0
            img4.layoutParams = params4

            val params5 = img5.layoutParams as LayoutParams
            params5.marginEnd = overlap - size
            img5.layoutParams = params5

            val params6 = img6.layoutParams as LayoutParams
            params6.marginEnd = (overlap - size) * 2
            img6.layoutParams = params6
        }
    }

    private fun getNeedWidth(): Int {
        // Example: size 24 and overlap 4 need 144 - 8 = 136 pixels.
        return this.itemSize * 6 - this.itemOverlap * 2
    }

    fun stopAutoScroll() {
        autoPlay = false
    }

    /**
     * The new list replaces the contents of imgs; the six slots are repainted before the cycle
     * starts.
     */
    fun setImages(imgs: List<Int>) {
        this.imgs.clear()
        this.imgs.addAll(imgs)
        updateImages()
        playCarousel()
    }
}
