/*
 * A card for one week of a plan, built from the item_plan_week layout, with a title, an emoji
 * image, and four image and text slots. In right-to-left locales, init rewires two
 * ConstraintLayout constraints so the emoji follows the title and the title follows the red point
 * view. updateContent then fills the slots. It skips any empty text or non-positive resource id,
 * so the previous content stays.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R

class WeekPlanView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val emojiView: ImageView
    private val titleView:TextView
    private val image1:ImageView
    private val image2:ImageView
    private val image3:ImageView
    private val image4:ImageView

    private val text1View:TextView
    private val text2View:TextView
    private val text3View:TextView
    private val text4View:TextView

    init {
        inflate(context, R.layout.item_plan_week, this)
        emojiView = findViewById(R.id.emoji_view)
        titleView = findViewById(R.id.week_tv_1)
        image1 = findViewById(R.id.img_1)
        image2 = findViewById(R.id.img_2)
        image3 = findViewById(R.id.img_3)
        image4 = findViewById(R.id.img_4)
        text1View = findViewById(R.id.text_1)
        text2View = findViewById(R.id.text_2)
        text3View = findViewById(R.id.text_3)
        text4View = findViewById(R.id.text_4)
        // Runs only in RTL; left-to-right keeps the constraints from the layout file.
        if (LocaleHelper.isRtl(context)){
            emojiView.apply {
                // The layout params are edited and then reassigned so the view picks up the new
                // constraints.
                val param = this.layoutParams as LayoutParams
                param.startToEnd = R.id.week_tv_1
                param.setMarginStart(this@WeekPlanView.resources.getDimensionPixelSize(R.dimen.dp_10))
                this.layoutParams = param
            }
            titleView.apply {
                val param = this.layoutParams as LayoutParams
                param.startToEnd = R.id.red_point_view
                // Setting -1 clears the end-to-end constraint, so the title is anchored only by
                // its start.
                param.endToEnd = -1
                param.setMarginStart(this@WeekPlanView.resources.getDimensionPixelSize(R.dimen.dp_12))
                this.layoutParams = param
            }
        }
    }

    /**
     * Each argument is applied only if it is usable. For example, emoji 0 or an empty text2 leaves
     * that slot showing what it had before, so a reused view keeps old values unless every
     * argument is set.
     */
    fun updateContent(title: String, emoji: Int, img1: Int,img2:Int, img3:Int,img4:Int,
        text1: String,text2: String,text3: String,text4: String){
        if (!TextUtils.isEmpty(title)){
            titleView.text = title
        }
        if (emoji > 0){
            emojiView.setImageResource(emoji)
        }
        if (img1 > 0){
            image1.setImageResource(img1)
        }
        if (img2 > 0){
            image2.setImageResource(img2)
        }
        if (img3 > 0){
            image3.setImageResource(img3)
        }
        if (img4 > 0){
            image4.setImageResource(img4)
        }
        if (!TextUtils.isEmpty(text1)){
            text1View.text = text1
        }
        if (!TextUtils.isEmpty(text2)){
            text2View.text = text2
        }
        if (!TextUtils.isEmpty(text3)){
            text3View.text = text3
        }
        if (!TextUtils.isEmpty(text4)){
            text4View.text = text4
        }
    }
}
