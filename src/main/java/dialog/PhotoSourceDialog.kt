package dialog

import android.app.Activity
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import feedbacklib.R

/** Asks where a feedback photo comes from: the camera or the gallery; for a photo already added, also offers to remove it. */
object PhotoSourceDialog {

    interface Listener {
        fun onTakePhoto()
        fun onDelete()
        fun onPickImage()
    }

    fun create(activity: Activity, hasPhoto: Boolean, listener: Listener): BottomSheetDialog {
        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(R.layout.fb_dialog_photo_source)
        fun bind(id: Int, action: () -> Unit) {
            dialog.findViewById<View>(id)?.setOnClickListener {
                dialog.dismiss()
                action()
            }
        }
        bind(R.id.fb_take_photo) { listener.onTakePhoto() }
        bind(R.id.fb_pick_image) { listener.onPickImage() }
        bind(R.id.fb_delete_photo) { listener.onDelete() }
        dialog.findViewById<View>(R.id.fb_delete_photo)?.visibility = if (hasPhoto) View.VISIBLE else View.GONE
        return dialog
    }
}
