package xj

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The users' reviews on the plan result page, for a ViewPager2 that loops: the pages run on without end
 * and page n shows review n modulo their number (an avatar and its text, in [layoutRes]).
 */
class EvaluateAdapter(
    private val layoutRes: Int,
    private val avatars: List<Int>,
    private val texts: List<String>
) : RecyclerView.Adapter<EvaluateAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.evaluate_avatar)
        val text: TextView = view.findViewById(R.id.evaluate_text)
    }

    override fun getItemCount(): Int = if (avatars.isEmpty()) 0 else Int.MAX_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val index = position % avatars.size
        holder.avatar.setImageResource(avatars[index])
        holder.text.text = texts.getOrElse(index) { "" }
    }
}
