package settingitem

import setting.ListItem

/** A group of settings rows, with or without a header bar above it and dividers between its rows. */
class SettingsBuilder {

    val items = ArrayList<ListItem>()
    var headerShown = true
        private set
    var dividerShown = false
        private set

    fun addItem(item: ListItem): SettingsBuilder = apply { items.add(item) }

    fun setShowHeader(show: Boolean) {
        headerShown = show
    }

    fun setShowDivider(show: Boolean) {
        dividerShown = show
    }
}
