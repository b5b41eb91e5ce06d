package app.calendar

/**
 * One plan of the paywall's price list: [type] tells the plan, [months] its length; [weekPrice] and
 * [weekPriceUnit] make its main price line, [totalPrice] the line above it; [showTag] marks the
 * recommended plan and [isSelected] the one chosen.
 */
class PayMonthItem(
    val type: Int,
    val months: Int,
    val weekPrice: String,
    val weekPriceUnit: String,
    val showTag: Boolean,
    var isSelected: Boolean,
    val totalPrice: String
)
