/*
 * Shows a row of six avatar images and hands them to ImageFlipAnimations to cycle. Init inflates
 * the layout, finds the six image views, reads the avatar size and offset from styled attributes
 * to size and position them, and binds the default drawables. setAvatars replaces the drawable
 * list, rebinds the images and starts the animation cycle. stopAutoScroll clears the autoPlay flag
 * and cancels the stored AnimatorSet; after that, setAvatars still rebinds the images but no
 * longer starts a cycle.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import appres.StyleableAttrs
import layoututils.isRtl
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ImageFlipAnimations

class UserFakeCarouselView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttributes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttributes) {

    companion object

    private lateinit var carouselRoot: View
    private lateinit var avatar1: ImageView
    private lateinit var avatar2: ImageView
    private lateinit var avatar3: ImageView
    private lateinit var avatar4: ImageView
    private lateinit var avatar5: ImageView
    private lateinit var avatar6: ImageView
    private var position = 1
    private var autoPlay = true
    private var animatorSet: AnimatorSet? = null
    private var offsetStart = 0f
    private var offsetCenter = 0f
    private var offsetEnd = 0f

    /**
     * These are the six default drawables. setAvatars replaces them, and bindAvatars needs at
     * least six entries.
     */
    private var avatarIds = mutableListOf(
            R.drawable.ic_user_avatar_1,
            R.drawable.ic_user_avatar_2,
            R.drawable.ic_user_avatar_3,
            R.drawable.ic_user_avatar_4,
            R.drawable.ic_user_avatar_5,
            R.drawable.ic_user_avatar_6
    )

    init {
        inflate(context, R.layout.view_user_fake_carousel, this)

        carouselRoot = findViewById(R.id.root_view) as View
        avatar1 = findViewById(R.id.img_1) as ImageView
        avatar2 = findViewById(R.id.img_2) as ImageView
        avatar3 = findViewById(R.id.img_3) as ImageView
        avatar4 = findViewById(R.id.img_4) as ImageView
        avatar5 = findViewById(R.id.img_5) as ImageView
        avatar6 = findViewById(R.id.img_6) as ImageView

        readAttributes(context, attrs)
        bindAvatars()
    }

    /**
     * Maps 1 to 6 onto the avatar views; any other value falls back to avatar1.
     */
    private fun avatarAt(position: Int) = when (position) {
        1 -> avatar1
        2 -> avatar2
        3 -> avatar3
        4 -> avatar4
        5 -> avatar5
        6 -> avatar6
        else -> avatar1
    }

    /**
     * Attribute index 1 gives the avatar width, defaulting to dp_24, and index 0 gives the margin
     * offset, defaulting to dp_4. The typed array is recycled only after applyLayout has used both
     * values.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val arrays = context.obtainStyledAttributes(attrs, StyleableAttrs.UserFakeCarousel)
        val avatarWidth = arrays.getDimensionPixelSize(1, arrays.resources.getDimensionPixelSize(R.dimen.dp_24))
        val marginOffset = arrays.getDimensionPixelSize(0, arrays.resources.getDimensionPixelSize(R.dimen.dp_4))
        applyLayout(avatarWidth, marginOffset)
        arrays.recycle()
    }

    private fun scrollNext() {
        position++
        if (!autoPlay) {
            return
        }

        avatar1.tag = 0
        // The returned AnimatorSet is stored so that stopAutoScroll can cancel it.
        animatorSet = ImageFlipAnimations.startCycle(context, offsetStart, offsetCenter, offsetEnd,
                avatar1, avatar2, avatar3, avatar4, avatar5, avatar6, avatarIds)
    }

    private fun bindAvatars() {
        // With fewer than six ids, the current drawables stay in place. Ids beyond the sixth are
        // not bound here, but they are still passed to the cycle.
        if (avatarIds.isEmpty() || avatarIds.size < 6) {
            return
        }

        listOf(avatar1, avatar2, avatar3, avatar4, avatar5, avatar6).forEachIndexed { i, avatarView ->
            avatarView.setImageResource(avatarIds[i])
        }
    }

    /**
     * Example with a width of 24 and an offset of 4: the offsets become 20, 24 and 64, and they
     * are negated in right-to-left layouts. The start margins set below become 64, 44, 24, 0, -20
     * and -40 for avatars one to six.
     */
    private fun applyLayout(avatarWidth: Int, marginOffset: Int) {
        if (context.isRtl()) {
            offsetStart = -(avatarWidth - marginOffset).toFloat()
            offsetCenter = -avatarWidth.toFloat()
            offsetEnd = -(avatarWidth * 3 - marginOffset * 2).toFloat()
        } else {
            offsetStart = (avatarWidth - marginOffset).toFloat()
            offsetCenter = avatarWidth.toFloat()
            offsetEnd = (avatarWidth * 3 - marginOffset * 2).toFloat()
        }

        // Reserves one avatar width of right padding on the root view.
        carouselRoot.setPadding(0, 0, avatarWidth, 0)
        for (i in 1 until 7) {
            val avatarView = avatarAt(i)
            val params = avatarView.layoutParams as ConstraintLayout.LayoutParams
            params.width = avatarWidth
            params.height = avatarWidth
            avatarView.layoutParams = params
        }

        // Apply margins
        avatar6.post {
            val params1 = avatar1.layoutParams as ConstraintLayout.LayoutParams
            params1.marginStart = avatarWidth * 3 - marginOffset * 2
            avatar1.layoutParams = params1

            val params2 = avatar2.layoutParams as ConstraintLayout.LayoutParams
            params2.marginStart = avatarWidth * 2 - marginOffset
            avatar2.layoutParams = params2

            val params3 = avatar3.layoutParams as ConstraintLayout.LayoutParams
            params3.marginStart = avatarWidth
            avatar3.layoutParams = params3

            val params4 = avatar4.layoutParams as ConstraintLayout.LayoutParams
            params4.marginStart = -avatarWidth + avatarWidth // 0 margin
            avatar4.layoutParams = params4

            val params5 = avatar5.layoutParams as ConstraintLayout.LayoutParams
            params5.marginStart = -(avatarWidth * 2 - marginOffset) + avatarWidth
            avatar5.layoutParams = params5

            val params6 = avatar6.layoutParams as ConstraintLayout.LayoutParams
            params6.marginStart = -(avatarWidth * 3 - marginOffset * 2) + avatarWidth
            avatar6.layoutParams = params6
        }
    }

    /**
     * Cancelling only affects the set stored by the most recent scrollNext. autoPlay stays false
     * for the rest of the view's life.
     */
    fun stopAutoScroll() {
        autoPlay = false
        animatorSet?.cancel()
    }

    /**
     * Replaces the list contents in place, then binds the images and starts a cycle if autoPlay is
     * still true.
     */
    fun setAvatars(avatars: List<Int>) {
        avatarIds.clear()
        avatarIds.addAll(avatars)
        bindAvatars()
        scrollNext()
    }

}
