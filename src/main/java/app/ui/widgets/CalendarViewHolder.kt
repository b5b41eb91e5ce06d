/*
 * Renders a 28-day calendar that begins today, row by row, into a container. It marks the first
 * day as start and the 28th as success, and fires confetti beside the last cell. refresh fills the
 * weekday headers, resets the start to the current time and rebuilds. It relies on bindViews
 * having already found the container and header views. Every size is derived from screen width
 * against a 375-unit design.
 */
package app.ui.widgets

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.calendar.CalendarCell
import app.common.StringDecoder
import app.settings.DateUtils
import display.DisplayUtils
import java.util.Calendar
import java.util.concurrent.TimeUnit
import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.core.models.Shape
import nl.dionsegijn.konfetti.core.models.Size
import nl.dionsegijn.konfetti.xml.KonfettiView
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.CalendarCellView

class CalendarViewHolder(view: View) : BaseViewHolder2(view) {
    private var startMillis: Long = 0L
    private var endMillis: Long = 0L
    private var calendarContainer: LinearLayout? = null
    private var firstOfWeekView: TextView? = null
    private var secondOfWeekView: TextView? = null
    private var thirdOfWeekView: TextView? = null
    private var fourthOfWeekView: TextView? = null
    private var fifthOfWeekView: TextView? = null
    private var sixthOfWeekView: TextView? = null
    private var seventhOfWeekView: TextView? = null

    override fun onRecycle() {}

    private fun showConfetti(view: KonfettiView) {
        val ratio = DisplayUtils.getScreenRatio(view.context)
        // Screens with a ratio of at most 1.2 get small size-10 pieces; all others get the
        // library's large size.
        val sizes = if (ratio <= 1.2f) {
            listOf(Size(10, 4f))
        } else {
            listOf(Size.LARGE)
        }

        val colors = listOf(
            Color.parseColor(StringDecoder.decode("", "")),
            Color.parseColor(StringDecoder.decode("", "")),
            Color.parseColor(StringDecoder.decode("", "")),
            Color.parseColor(StringDecoder.decode("", ""))
        )

        val structures = listOf(Shape.Rectangle(0.25f))
        // Emits at most 18 pieces, spread over the emitter's duration.
        val emitter = Emitter(200L, TimeUnit.SECONDS).max(18)
        // Pieces start anywhere along the top edge, from the left corner to the right.
        val location = Position.Relative(0.0, 0.0).between(Position.Relative(1.0, 0.0))

        // An angle of 90 with a spread of 360 throws pieces in every direction at a fixed speed of
        // 1, each living one second.
        view.start(
            Party(
                angle = 90,
                spread = 360,
                speed = 1.0f,
                maxSpeed = 1.0f,
                size = sizes,
                colors = colors,
                shapes = structures,
                timeToLive = 1000L,
                position = location,
                emitter = emitter
            )
        )
    }

    private fun buildCalendar() {
        itemView ?: return

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startMillis
        val currentMonth = calendar[Calendar.MONTH]
        // Calendar weekdays run 1..7 from Sunday, so subtracting 1 gives a 0-based column.
        val firstDayOfWeek = calendar[Calendar.DAY_OF_WEEK] - 1
        // Adding 27 days makes a 28-day span, both ends included. Example: a start in column 3
        // ends 27 days later, and 27 mod 7 = 6 puts the end in column 2.
        calendar.add(Calendar.DAY_OF_YEAR, 27)
        endMillis = calendar.timeInMillis
        val lastDayOfWeek = calendar[Calendar.DAY_OF_WEEK] - 1
        calendarContainer?.removeAllViews()

        // On a 1080-px screen: halfMargin 103, margin 14, cellWidth 112, firstCellMargin 103 +
        // (1080 - 206 - 784 - 84) / 2 = 106, which centres 7 cells and 6 gaps.
        val halfMargin = (DisplayUtils.getScreenWidth(context) * 36.0 / 375).toInt()
        val margin = (DisplayUtils.getScreenWidth(context) * 5.0 / 375).toInt()
        val cellWidth = (DisplayUtils.getScreenWidth(context) * 39.0 / 375).toInt()
        val firstCellMargin = halfMargin + (DisplayUtils.getScreenWidth(context) - halfMargin * 2 - (cellWidth * 7) - (margin * 6)) / 2
        // Keeps a 39:42 cell aspect; with cellWidth 112 the height is 120.
        val itemHeight = (cellWidth * 42 / 39.0f).toInt()
        // Start and success cells span two cells plus the gap between them, overlapping a
        // neighbouring column.
        val endCellWidth = cellWidth * 2 + margin
        // 28 days fill exactly 4 rows only when they start in column 0. Example: starting in
        // column 3, row 0 holds 4 days, rows 1 to 3 hold 21 and row 4 holds the last 3.
        val rowCount = if (firstDayOfWeek == 0) 4 else 5
        var showedNextMonth = false

        for (row in 0 until rowCount) {
            val rowLayout = LinearLayout(context)
            val rowParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            rowParams.topMargin = context.resources.getDimensionPixelSize(R.dimen.dp_6)
            rowLayout.layoutParams = rowParams
            rowLayout.orientation = LinearLayout.HORIZONTAL

            for (col in 0 until 7) {
                val index = (row * 7) + col
                if (row == 0 && col < firstDayOfWeek) continue
                if (row == rowCount - 1 && col > lastDayOfWeek) continue

                var isNextMonth = false
                var isStartOrEnd = false
                var cellModel: CalendarCell

                if (row == 0 && col == firstDayOfWeek) {
                    cellModel = CalendarCell(startMillis)
                    isStartOrEnd = true
                } else if (row == rowCount - 1 && col == lastDayOfWeek) {
                    cellModel = CalendarCell(endMillis)
                    isStartOrEnd = true
                } else {
                    // Other days are startMillis plus their offset from the start column.
                    val helper = Calendar.getInstance()
                    helper.timeInMillis = startMillis
                    helper.add(Calendar.DATE, index - firstDayOfWeek)
                    // showedNextMonth ensures only the first day of the following month is
                    // labelled with that month's name.
                    if (helper[Calendar.MONTH] != currentMonth && !showedNextMonth) {
                        isNextMonth = true
                        showedNextMonth = true
                    }
                    cellModel = CalendarCell(helper.timeInMillis)
                }

                if (isNextMonth) {
                    cellModel.isShowNextMonth = true
                    cellModel.description = DateUtils.getShortMonthName(context, currentMonth + 1)
                }

                // Columns 2 and 6 are marked unselected and all other columns selected, whatever
                // the date.
                cellModel.isSelected = col != 2 && col != 6
                var width = if (isStartOrEnd) endCellWidth else cellWidth
                var needShow = true

                if (isStartOrEnd) {
                    if (row == 0) {
                        cellModel.description = context.getString(R.string.start)
                        cellModel.gravity = Gravity.END
                        // Starting in column 0 leaves no column on the left to widen into, so the
                        // cell is narrowed and hidden.
                        if (firstDayOfWeek == 0) {
                            width = firstCellMargin + cellWidth
                            needShow = false
                        }
                    } else {
                        cellModel.description = context.getString(R.string.success_noun)
                        cellModel.gravity = Gravity.START
                        // Likewise, an end in column 6 has no column on the right, so the success
                        // cell is hidden.
                        if (lastDayOfWeek == 6) {
                            width = firstCellMargin + cellWidth
                            needShow = false
                        }
                    }
                }

                cellModel.isLong = isStartOrEnd
                cellModel.isVisible = needShow

                val cellView = CalendarCellView(context).apply {
                    setCell(cellModel)
                }

                var leftMargin = 0
                if (row == 0) {
                    if (col == firstDayOfWeek && firstDayOfWeek == 0) {
                        leftMargin = 0
                    } else if (col == firstDayOfWeek) {
                        // Shifted back one column so the two-cell start ends where its own column
                        // ends. Example: column 3 starts at 2 * (112 + 14) + 106 = 358 and spans
                        // 238 px, ending at 596.
                        leftMargin = (col - 1) * (cellWidth + margin) + firstCellMargin
                    } else {
                        leftMargin = margin
                    }
                } else {
                    leftMargin = if (col == 0) firstCellMargin else margin
                }

                val param = LinearLayout.LayoutParams(width, itemHeight).apply {
                    marginStart = leftMargin
                }

                rowLayout.addView(cellView, param)

                // The confetti view follows the last cell with a negative start margin so that it
                // overlaps the cell: by its full width in column 6, by half otherwise.
                if (row == rowCount - 1 && col == lastDayOfWeek) {
                    val konfettiView = KonfettiView(context)
                    val viewSize = (itemHeight * 2 / 3.0f).toInt()
                    val konfettiParams = LinearLayout.LayoutParams(viewSize, viewSize).apply {
                        topMargin = context.resources.getDimensionPixelSize(R.dimen.dp_4)
                        if (lastDayOfWeek == 6) {
                            marginStart = -viewSize
                        } else {
                            marginStart = -viewSize / 2
                        }
                    }
                    rowLayout.addView(konfettiView, konfettiParams)
                    showConfetti(konfettiView)
                }
            }

            calendarContainer?.addView(rowLayout)
        }
    }

    override fun bindViews() {
        calendarContainer = itemView.findViewById<LinearLayout>(R.id.calendar_view)
        firstOfWeekView = itemView.findViewById<TextView>(R.id.first_of_week)
        secondOfWeekView = itemView.findViewById<TextView>(R.id.second_of_week)
        thirdOfWeekView = itemView.findViewById<TextView>(R.id.third_of_week)
        fourthOfWeekView = itemView.findViewById<TextView>(R.id.fourth_of_week)
        fifthOfWeekView = itemView.findViewById<TextView>(R.id.fifth_of_week)
        sixthOfWeekView = itemView.findViewById<TextView>(R.id.sixth_of_week)
        seventhOfWeekView = itemView.findViewById<TextView>(R.id.seventh_of_week)
    }

    override fun refresh() {
        itemView ?: return
        val ctx = context ?: return
        val weekdays = ctx.resources.getStringArray(R.array.week_abbr)
        firstOfWeekView?.text = weekdays[0]
        secondOfWeekView?.text = weekdays[1]
        thirdOfWeekView?.text = weekdays[2]
        fourthOfWeekView?.text = weekdays[3]
        fifthOfWeekView?.text = weekdays[4]
        sixthOfWeekView?.text = weekdays[5]
        seventhOfWeekView?.text = weekdays[6]
        // Taken fresh on each refresh, so the calendar always begins at the current moment.
        startMillis = System.currentTimeMillis()
        buildCalendar()
    }
}
