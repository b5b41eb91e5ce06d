/*
 * Shows the photos in the caller's uri list, followed by one extra cell for adding a photo. Every
 * cell is a square imageSize wide, and all cells use the same layout. The view type decides
 * whether a cell gets a photo with a delete button or the add icon. The list is the caller's own
 * object: restoreUriList refills it in place, so the caller sees the change too.
 */
package adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import feedbacklib.R

/** The photos of the feedback screen, then a cell that adds one. */
class PhotoAdapter(
    private val context: Context,
    private val isDark: Boolean,
    isHorizontalTablet: Boolean,
    private val uris: ArrayList<Uri>,
    private val imageSize: Int,
    controller: FeedbackController,
    private val listener: OnItemActionListener
) : RecyclerView.Adapter<PhotoAdapter.Holder>() {

    interface OnItemActionListener {
        fun onPhotoClick(index: Int)
        fun onPhotoDelete(index: Int)
        fun onAddClick()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val photo: ImageView = view.findViewById(R.id.fb_photo)
        val delete: ImageView = view.findViewById(R.id.fb_photo_delete)
    }

    /** Puts back the photos kept over a restart of the screen. */
    fun restoreUriList(list: ArrayList<Uri>) {
        uris.clear()
        uris.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The extra 1 is the add cell. With 3 photos there are 4 cells: positions 0–2 are photos and 3
     * is the add cell. An empty list shows only the add cell.
     */
    override fun getItemCount(): Int = uris.size + 1

    /**
     * Any position at or past the last photo is the add cell.
     */
    override fun getItemViewType(position: Int): Int = if (position < uris.size) TYPE_PHOTO else TYPE_ADD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.fb_item_photo, parent, false)
        // Width and height are both forced to imageSize, so each cell is square whatever the
        // layout declares.
        view.layoutParams.width = imageSize
        view.layoutParams.height = imageSize
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The add cell hides the delete button and returns early, so none of the photo setup below
        // runs for it.
        if (getItemViewType(position) == TYPE_ADD) {
            holder.photo.setImageResource(if (isDark) R.drawable.fb_ic_add_photo_dark else R.drawable.fb_ic_add_photo)
            holder.delete.visibility = View.GONE
            holder.itemView.setOnClickListener { listener.onAddClick() }
            return
        }
        Glide.with(context).load(uris[position]).centerCrop().into(holder.photo)
        // A reused holder may last have been the add cell, so the delete button has to be shown
        // again here.
        holder.delete.visibility = View.VISIBLE
        // Both listeners read the position when tapped, so indexes stay right after a photo before
        // this one is deleted.
        holder.itemView.setOnClickListener { listener.onPhotoClick(holder.bindingAdapterPosition) }
        holder.delete.setOnClickListener { listener.onPhotoDelete(holder.bindingAdapterPosition) }
    }

    private companion object {
        const val TYPE_PHOTO = 0
        const val TYPE_ADD = 1
    }
}
