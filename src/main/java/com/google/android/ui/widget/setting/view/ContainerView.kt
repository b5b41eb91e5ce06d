package com.google.android.ui.widget.setting.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import setting.ListItem
import settingitem.SettingsBuilder
import settingitem.SwitchItemBuilder

/**
 * A settings list: the rows of its groups one under the other, each row a title with a switch or a
 * right-hand text. A row has its item's id; a tap runs the item's click listener, which changes the
 * item and hands it back through [updateItem].
 */
class ContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val groups = ArrayList<SettingsBuilder>()
    private var itemClickListener: ((ListItem) -> Unit)? = null
    private var headerColor = 0
    private var dividerColor = 0
    private var rightTextColor = 0

    init {
        orientation = VERTICAL
    }

    /** The groups to show; [listener] hears of every tap besides the item's own listener. */
    fun setGroups(groups: List<SettingsBuilder>, listener: ((ListItem) -> Unit)?) {
        this.groups.clear()
        this.groups.addAll(groups)
        itemClickListener = listener
    }

    /** Builds the rows of the groups. */
    fun show() {
        removeAllViews()
        for (group in groups) {
            if (group.headerShown) {
                addView(makeBar(dp(8)))
            }
            group.items.forEachIndexed { index, item ->
                if (index > 0 && group.dividerShown) {
                    addView(makeBar(1, dividerColor))
                }
                addView(makeRow(item))
            }
        }
    }

    fun findItem(id: Int): ListItem? = groups.flatMap { it.items }.firstOrNull { it.id == id }

    /** Puts [item] in place of the item [id] and shows it again. */
    fun updateItem(id: Int, item: ListItem) {
        for (group in groups) {
            val index = group.items.indexOfFirst { it.id == id }
            if (index >= 0) group.items[index] = item
        }
        val row = findViewById<ViewGroup>(id) ?: return
        bindRow(row, item)
    }

    fun setHeaderColor(colorRes: Int) {
        headerColor = colorRes
    }

    fun setDividerColor(colorRes: Int) {
        dividerColor = colorRes
    }

    fun setRightTextColor(colorRes: Int) {
        rightTextColor = colorRes
    }

    private fun makeBar(height: Int, colorRes: Int = headerColor): View = View(context).apply {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        if (colorRes != 0) setBackgroundColor(ContextCompat.getColor(context, colorRes))
    }

    private fun makeRow(item: ListItem): ViewGroup {
        val row = LinearLayout(context)
        row.id = item.id
        row.orientation = HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.minimumHeight = dp(52)
        row.setPadding(dp(16), dp(8), dp(16), dp(8))
        row.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val title = TextView(context)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        row.addView(title, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val right: View = if (item is SwitchItemBuilder) {
            SwitchCompat(context).apply { isClickable = false; isFocusable = false }
        } else {
            TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f) }
        }
        row.addView(right, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        bindRow(row, item)
        return row
    }

    private fun bindRow(row: ViewGroup, item: ListItem) {
        (row.getChildAt(0) as TextView).text = item.titleText(context)
        val right = row.getChildAt(1)
        if (right is SwitchCompat && item is SwitchItemBuilder) {
            right.isChecked = item.checked
        } else if (right is TextView) {
            right.text = item.summary ?: ""
            right.visibility = if (item.summary.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (rightTextColor != 0) right.setTextColor(ContextCompat.getColor(context, rightTextColor))
        }
        row.setOnClickListener {
            item.clickListener?.invoke()
            itemClickListener?.invoke(item)
        }
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
}
