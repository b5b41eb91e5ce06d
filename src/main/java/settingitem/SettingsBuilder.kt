package settingitem

import setting.ListItem

/** A group of settings rows, with or without a header bar above it and dividers between its rows. */
class SettingsBuilder {

    val items = ArrayList<ListItem>()
    var headerShown = true
        private set
    var dividerShown = false
        private set

    /** The colour (resource) of this group's dividers; 0: the list's own. */
    var dividerColor = 0
        private set

    fun addItem(item: ListItem): SettingsBuilder = apply { items.add(item) }

    fun addRow(item: ListItem): SettingsBuilder = addItem(item)

    fun setShowTitle(show: Boolean): SettingsBuilder = apply { headerShown = show }

    fun setDividerColor(colorRes: Int) {
        dividerColor = colorRes
    }

    fun setShowHeader(show: Boolean) {
        headerShown = show
    }

    fun setShowDivider(show: Boolean) {
        dividerShown = show
    }
}
