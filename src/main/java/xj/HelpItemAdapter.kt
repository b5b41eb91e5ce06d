package xj

import android.content.Context
import android.view.View

/**
 * The "we help you" list of the older onboarding: several rows may be checked (rows as in
 * [OptionAdapter]); the listener hears whether any row is checked.
 */
class HelpItemAdapter(
    context: Context,
    items: List<HashMap<String, Int>>,
    listener: HelpItemCheckListener
) : OptionAdapter(context, items, object : AdapterListeners.ItemSelectListener {
    override fun onItemSelected(view: View, isSelected: Boolean, position: Int, isUserClick: Boolean) =
        listener.onCheckChanged(isSelected)
}, multiChoice = true) {

    interface HelpItemCheckListener {
        fun onCheckChanged(b: Boolean)
    }
}
