package adapter

import android.content.Context
import xj.AdapterListeners
import xj.OptionAdapter

/** The yoga levels of the older onboarding: one may be chosen (rows as in [OptionAdapter], with icons). */
class LevelSelectAdapter(
    context: Context,
    items: List<HashMap<String, Int>>,
    listener: AdapterListeners.ItemSelectListener
) : OptionAdapter(context, items, listener)
