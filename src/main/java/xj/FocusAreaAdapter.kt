package xj

import android.content.Context

/** The focus areas of the older onboarding: several may be chosen (rows as in [OptionAdapter]). */
class FocusAreaAdapter(
    context: Context,
    items: List<HashMap<String, Int>>,
    listener: AdapterListeners.ItemSelectListener
) : OptionAdapter(context, items, listener, multiChoice = true)
