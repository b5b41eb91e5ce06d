/*
 * Shows one settings row built from a TextRowDescriptor: a title, a subtitle and a right-side text
 * view that can carry an end drawable. initView() inflates the row layout and finds the three
 * views. bindData() then applies the descriptor's optional padding, sizes, colours and typefaces,
 * and wires clicks back to the descriptor's listener.
 */
package com.google.android.ui.widget.setting.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import settingrow.BaseRowView
import settingrow.TextRowDescriptor
import textsize.TextSizeConfig
import widgetres.RowIds
import widgetres.RowLayouts

class SettingItemView(context: Context) : BaseRowView<TextRowDescriptor>(context), View.OnClickListener {
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    /**
     * Holds the right-hand text and, when an icon id is set, a compound drawable at its end.
     */
    private var iconView: TextView? = null


    override fun initView() {
        // Inflates into this view, so the three child views found below belong to the row itself.
        LayoutInflater.from(mContext).inflate(RowLayouts.textRow, this)
        // Sets a 20dp default on every side, which bindData replaces when the descriptor sets
        // horizontalPadding.
        setPadding(
            DisplayUtils.dpToPx(context, 20F),
            DisplayUtils.dpToPx(context, 20F),
            DisplayUtils.dpToPx(context, 20F),
            DisplayUtils.dpToPx(context, 20F)
        )
        gravity = Gravity.CENTER_VERTICAL
        titleView = findViewById(RowIds.title)
        subtitleView = findViewById(RowIds.content)
        iconView = findViewById(RowIds.right)
    }

    override fun bindData(model: TextRowDescriptor?) {
        // The descriptor is stored before the null check, so onClick always reads the last model
        // that was bound.
        descriptor = model
        if (model == null) {
            visibility = View.GONE
            return
        }
        if (model.hasExtraStyle) {
            applyExtraStyle()
        }
        // A positive horizontalPadding sets the left and right padding and zeroes the top and
        // bottom, e.g. 16 gives 16 converted units on each side and 0 vertically.
        if (model.horizontalPadding > 0) {
            setPadding(
                DisplayUtils.toPx(context, model.horizontalPadding, TextSizeConfig.usePixelUnit()),
                0,
                DisplayUtils.toPx(context, model.horizontalPadding, TextSizeConfig.usePixelUnit()),
                0
            )
        }

        titleView?.text = model.getTitle()
        // A size of 0 or less keeps the layout's size; the unit is raw pixels when
        // TextSizeConfig.usePixelUnit() is true, else sp.
        if (model.titleSize > 0) {
            titleView?.setTextSize(if (TextSizeConfig.usePixelUnit()) TypedValue.COMPLEX_UNIT_PX else TypedValue.COMPLEX_UNIT_SP, model.titleSize.toFloat())
        }
        // Colour fields hold resource ids; a negative value keeps the layout's colour.
        if (model.titleColor >= 0) {
            titleView?.setTextColor(resources.getColor(model.titleColor))
        }
        model.titleTypeface?.let {
            titleView?.setTypeface(it)
        }
        subtitleView?.text = model.getContent()
        if (model.contentSize > 0) {
            subtitleView?.setTextSize(if (TextSizeConfig.usePixelUnit()) TypedValue.COMPLEX_UNIT_PX else TypedValue.COMPLEX_UNIT_SP, model.contentSize.toFloat())
        }
        if (model.contentColor >= 0) {
            subtitleView?.setTextColor(resources.getColor(model.contentColor))
        }
        model.contentTypeface?.let {
            subtitleView?.setTypeface(it)
        }
        // A right icon id of 0 or less hides the whole right view, its text included. Otherwise
        // the drawable goes at the end with 4dp padding and the right text styling is applied.
        if (model.getRightIcon() <= 0) {
            iconView?.visibility = View.GONE
        } else {
            iconView?.visibility = View.VISIBLE
            if (model.getRightIcon() > 0) {
                val drawable = ContextCompat.getDrawable(context, model.getRightIcon())
                iconView?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                iconView?.compoundDrawablePadding = DisplayUtils.dpToPx(context, 4F)
            }
            if (model.rightTextSize > 0) {
                iconView?.setTextSize(if (TextSizeConfig.usePixelUnit()) TypedValue.COMPLEX_UNIT_PX else TypedValue.COMPLEX_UNIT_SP, model.rightTextSize.toFloat())
            }
            if (model.rightTextColor >= 0) {
                iconView?.setTextColor(resources.getColor(model.rightTextColor))
            }
            model.rightTypeface?.let {
                iconView?.setTypeface(it)
            }
        }
        // The listener is set only on non-null binds, since the null case returns earlier.
        setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        descriptor.listener?.onRowClick(descriptor)
    }
}
