package settingitem

import setting.ListItem

/** A settings row of text: a title and, on the right, a summary. */
class TextItemBuilder(id: Int) : ListItem(id) {

    fun setTitle(text: CharSequence?) = apply { title = text }

    fun setTitleRes(res: Int) = apply { titleRes = res }

    fun setSummary(text: CharSequence?) = apply { summary = text }

    fun setClickListener(listener: () -> Unit) = apply { clickListener = listener }
}
