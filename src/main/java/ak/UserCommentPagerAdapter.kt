package ak

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import bk.UserComment
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The newguide's review cards. The comments repeat [ROUNDS] times so that the pager can be scrolled
 * round and round from the middle; page `p` shows comment `p % comments.size`.
 */
class UserCommentPagerAdapter(private val context: Context, private val comments: List<UserComment>) : PagerAdapter() {

    override fun getCount(): Int = comments.size * ROUNDS

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val comment = comments[position % comments.size]
        val page = LayoutInflater.from(context).inflate(R.layout.item_user_comment, container, false)
        page.findViewById<ImageView>(R.id.user_comment_iv).setImageResource(comment.imageRes)
        page.findViewById<TextView>(R.id.user_comment_name_tv).setText(comment.nameRes)
        page.findViewById<TextView>(R.id.user_comment_tv).setText(comment.commentRes)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    companion object {
        const val ROUNDS = 500
    }
}
