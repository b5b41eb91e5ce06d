package setting

import android.content.Context

/** One row of a settings list ([com.google.android.ui.widget.setting.view.ContainerView]): its view id, texts and click. */
abstract class ListItem(val id: Int) {

    /** The title as a string resource; [title] wins when set. */
    var titleRes: Int = 0
    var title: CharSequence? = null

    /** The text on the row's right-hand side; none when null. */
    var summary: CharSequence? = null

    var clickListener: (() -> Unit)? = null

    fun titleText(context: Context): CharSequence = title ?: if (titleRes != 0) context.getString(titleRes) else ""
}
