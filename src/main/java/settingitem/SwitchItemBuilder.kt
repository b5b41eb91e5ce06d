package settingitem

import setting.ListItem

/** A settings row with a switch; the click listener decides what a tap changes and sets [checked]. */
class SwitchItemBuilder(id: Int) : ListItem(id) {

    var checked: Boolean = false

    fun setTitleRes(res: Int) = apply { titleRes = res }

    fun setChecked(value: Boolean) = apply { checked = value }

    fun setClickListener(listener: () -> Unit) = apply { clickListener = listener }
}
