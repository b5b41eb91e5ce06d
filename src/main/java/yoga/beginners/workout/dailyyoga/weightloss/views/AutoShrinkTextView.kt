package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.common.StringDecoder
import app.common.StyleableIds
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.containsHyphenPart
import yoga.beginners.workout.dailyyoga.weightloss.utils.isEnglishLocale
import yoga.beginners.workout.dailyyoga.weightloss.utils.isRightToLeft
import yoga.beginners.workout.dailyyoga.weightloss.utils.startsWithLetter

class AutoShrinkTextView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet?
) : AppCompatTextView(context!!, attrs) {
    private var minTextSize: Float = 0.0f
    private var maxTextSize: Float = 0.0f
    private var wrapText: Boolean = false
    private var cachedLayout: StaticLayout? = null
    private var maxLineLimit: Int = -1
    private var textColorValue: Int = Color.BLACK
    private var lastWidth: Int = -1
    private var lastHeight: Int = -1
    private var lastText: String = ""

    init {
        readAttributes(attrs)
    }

    companion object {
        private val WORD_SEPARATOR: String = StringDecoder.decode("", "")
        private val SUFFIX: String = StringDecoder.decode("", "")
    }

    private fun wrapTextToWidth(text: String, paint: TextPaint, maxWidth: Int): CharSequence {
        val sb = StringBuilder()
        val parts: List<String> = Regex(" ").split(text, 0)
        // 去掉末尾的空串
        val words: List<String> = run {
            if (parts.isNotEmpty()) {
                val iterator = parts.listIterator(parts.size)
                while (iterator.hasPrevious()) {
                    if (iterator.previous().isNotEmpty()) {
                        return@run parts.take(iterator.nextIndex() + 1)
                    }
                }
            }
            emptyList()
        }
        var currentLine = StringBuilder()

        for (i in words.indices) {
            val word = words[i]
            if (sb.isNotEmpty()) sb.append(" ")
            if (currentLine.isNotEmpty()) currentLine.append(" ")

            var currentLineWidth = paint.measureText(currentLine.toString())
            val wordWidth = paint.measureText(word)

            if (currentLineWidth + wordWidth <= maxWidth) {
                sb.append(word)
                currentLine.append(word)
                continue
            }

            if (word.containsHyphenPart(WORD_SEPARATOR)) {
                val subWords = word.split(WORD_SEPARATOR)
                val subLine = StringBuilder()

                for (j in subWords.indices) {
                    val subWord = subWords[j]
                    if (j != 0) subLine.append(WORD_SEPARATOR)

                    val subLineWidth = paint.measureText(subLine.toString())
                    val subWordWidth = paint.measureText(subWord)

                    if (subLineWidth + currentLineWidth + subWordWidth <= maxWidth) {
                        if (j != 0) sb.append(WORD_SEPARATOR)
                        sb.append(subWord)
                        subLine.append(subWord)
                    } else {
                        if (j != 0) {
                            sb.append("\n")
                            sb.append(WORD_SEPARATOR)
                            sb.append(subWord)
                            currentLine = StringBuilder(WORD_SEPARATOR)
                            currentLine.append(subWord)
                        } else {
                            sb.append("\n")
                            sb.append(subWord)
                            currentLine = StringBuilder(subWord)
                        }
                        subLine.clear()
                        currentLineWidth = paint.measureText(currentLine.toString())
                    }
                }
                currentLine.append(subLine)
                continue
            }

            val length = word.length
            var start = 1
            if (start <= length) {
                while (true) {
                    val part = word.substring(0, start)
                    val partWidth = paint.measureText(part)

                    if (currentLineWidth + partWidth > maxWidth) {
                        if (i != 0) sb.append("\n")
                        sb.append(word)
                        currentLine = StringBuilder()
                        currentLine.append(word)
                        break
                    }
                    if (start == length) break
                    start++
                }
            }
        }
        return sb.toString()
    }

    /**
     * 创建静态布局
     */
    private fun createLayout(): StaticLayout {
        val text = getText()
        val textPaint = getPaint()
        textPaint.setColor(this.textColorValue)
        textPaint.setTextSize(this.maxTextSize)

        val alignment: Layout.Alignment = if (text.isRightToLeft() && getGravity() != 17) {
            Layout.Alignment.ALIGN_OPPOSITE
        } else {
            if (getGravity() == 17) Layout.Alignment.ALIGN_CENTER else Layout.Alignment.ALIGN_NORMAL
        }

        val availableWidth = this.getMeasuredWidth() - this.getPaddingStart() - this.getPaddingEnd()
        var displayText: CharSequence = if (isEnglishLocale(getContext())) {
            text.toString()
        } else {
            wrapTextToWidth(text.toString(), textPaint, availableWidth)
        }

        var layout = StaticLayout(
            displayText, textPaint, availableWidth, alignment, 1.0f, 0.0f, false
        )

        if (!isEnglishLocale(getContext()) && getText().startsWithLetter()) {
            this.minTextSize = getContext().getResources().getDimension(R.dimen.sp_10)
            setMaxLines(1)
        }

        val maxLines = displayText.split("\n").size
        while (true) {
            val shouldShrink =
                layout.getLineCount() > getMaxLines() || layout.getHeight() > getHeight() || layout.getLineCount() > maxLines

            if (!shouldShrink || textPaint.getTextSize() <= this.minTextSize) {
                break
            }

            textPaint.setTextSize(textPaint.getTextSize() - 1)
            displayText = wrapTextToWidth(text.toString(), textPaint, availableWidth)
            layout = StaticLayout(
                displayText, textPaint, availableWidth, alignment, 1.0f, 0.0f, false
            )
        }

        if (layout.getLineCount() > getMaxLines()) {
            val lastCharIndex = layout.getLineEnd(getMaxLines() - 1)
            val trimmedText = displayText.subSequence(0, lastCharIndex).toString()
            displayText = trimmedText.trim { it <= ' ' } + ""
        }

        return StaticLayout(
            displayText, textPaint, availableWidth, alignment, 1.0f, 0.0f, false
        )
    }

    /**
     * 读取属性
     */
    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.autoShrinkTextViewAttrs)
            this.minTextSize = typedArray.getDimension(
                1, getContext().getResources().getDimension(R.dimen.sp_13)
            )
            this.maxTextSize = typedArray.getDimension(
                0, getContext().getResources().getDimension(R.dimen.sp_18)
            )
            this.maxLineLimit = typedArray.getDimension(4, -1.0f).toInt()
            this.wrapText = typedArray.getBoolean(2, false)
            this.textColorValue = typedArray.getColor(3, getCurrentTextColor())
            typedArray.recycle()
            return
        }
        this.minTextSize = getContext().getResources().getDimension(R.dimen.sp_13)
        this.maxTextSize = getContext().getResources().getDimension(R.dimen.sp_18)
    }

    override fun onDraw(canvas: Canvas) {
        // 检查是否需要重新创建布局
        val shouldRecreate = lastText != getText().toString() ||
                lastWidth != getWidth() ||
                lastHeight != getHeight() ||
                cachedLayout == null

        if (!shouldRecreate && cachedLayout != null) {
            cachedLayout?.draw(canvas)
            return
        }

        // 缓存当前状态
        lastText = getText().toString()
        lastWidth = getWidth()
        lastHeight = getHeight()

        // 重新创建布局
        cachedLayout = createLayout()
        cachedLayout?.draw(canvas)

        // 更新布局参数
        val params = getLayoutParams()
        params.height = cachedLayout?.height ?: 0
        setLayoutParams(params)

        invalidate()
    }

    fun setLineLimit(limit: Float) {
        this.maxLineLimit = limit.toInt()
        invalidate()
    }
}
