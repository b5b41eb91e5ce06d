/*
 * Draws a circular progress indicator. It paints a full background ring, then either a stroked arc
 * or a filled pie wedge that sweeps clockwise from twelve o'clock in proportion to progress over
 * max. It can also show a centred percentage label or, in place of the label, a drawable inset
 * inside the ring. Appearance comes from styled XML attributes read once in init, which fixes
 * style, progressStyle and textIsDisplayable while colors, widths and text size stay mutable.
 * progress and max are synchronized, and setting progress calls postInvalidate, so it can be
 * updated from any thread and onDraw picks up the current values on the next frame.
 */
package yoga.beginners.workout.dailyyoga.weightloss.music.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.common.StringDecoder
import res.Styleable

class RoundProgressBar @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context,
  attrs,
  defStyle) {
  /**
   * 画笔对象
   */
  private val paint: Paint

  /**
   * 圆环的颜色
   */
  var circeColor = 0

  /**
   * 圆环进度的颜色
   */
  var circleProgressColor = 0

  /**
   * 中间进度百分比的字符串的颜色
   */
  private var textColor = 0

  /**
   * 中间进度百分比的字符串的字体
   */
  var textSize = 0f
  // Font resource id for the label; any value of zero or less keeps the default sans-serif
  // typeface, and the attribute default is -1.
  var textFontId: Int
  /**
   * 获取进度.需要同步
   */
  /**
   * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
   */
  @get:Synchronized @set:Synchronized var progress = 0
    set(progress) {
      var progress = progress
      // Negative values throw IllegalArgumentException, and values above max are clamped to max,
      // so with max 100 setting 150 stores 100 and schedules a redraw.
      require(progress >= 0) { StringDecoder.decode("", "") }
      if (progress > max) {
        progress = max
      }
      if (progress <= max) {
        field = progress
        postInvalidate()
      }
    }
  /**
   * 圆环的宽度
   */
  var roundWidth = 0f
  /**
   * 最大进度
   */
  @get:Synchronized @set:Synchronized var max = 0
    set(max) {
      // Rejects negatives; the stored progress is not re-clamped here, so it keeps its value until
      // it is next set.
      require(max >= 0) { StringDecoder.decode("", "") }
      field = max
    }
  private var centerImage: Drawable? = null
  private var imagePadding = 0
  /**
   *判断progress中的值是否显示
   */
  val textIsDisplayable: Boolean
  /**
   * 进度的风格，实心或者空心
   */
  val style: Int

  /**获取进度开始结束时进度条的形状
   */
  val progressStyle: Int

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    /*
         画最外层的大圆环
         */
    val centre = width / 2 //获取圆心的x坐标
    // The centre comes from width alone and is used for both x and y. The radius is pulled in by
    // half the stroke width so the ring's outer edge meets the view edge; for example, width 200
    // and roundWidth 10 give centre 100 and radius 95.
    val radius = (centre - roundWidth / 2).toInt() //圆环的半径
    paint.color = circeColor //设置圆环的颜色
    paint.style = Paint.Style.STROKE //设置空心
    paint.strokeWidth = roundWidth //设置圆环的宽度
    paint.isAntiAlias = true //消除锯齿
    canvas.drawCircle(centre.toFloat(), centre.toFloat(), radius.toFloat(), paint) //画出圆环

/*
        画圆弧 ，画圆环的进度

*/
    //设置进度是实心还是空心
    paint.color = circleProgressColor //设置进度的颜色
    // progressStyle 1 gives square arc ends; any other value rounds them.
    if (progressStyle == 1) {
      paint.strokeCap = Paint.Cap.BUTT
    } else {
      paint.strokeCap = Paint.Cap.ROUND
    }
    if (style == STYLE_STROKE) {
      val oval = RectF(centre - radius.toFloat(), centre - radius.toFloat(),
        centre + radius.toFloat(), centre + radius.toFloat()) //用于定义的圆弧的形状和大小的界限
      paint.strokeWidth = roundWidth
      paint.style = Paint.Style.STROKE
      if (centerImage != null) {
        fillPaint.color = circleProgressColor //设置进度的颜色
        fillPaint.style = Paint.Style.FILL
        // Dot at the top of the ring, where the arc starts
        canvas.drawCircle(centre.toFloat(), (centre - radius).toFloat(), roundWidth / 2, fillPaint)
      }
      // The sweep is computed in integer math before conversion, so progress 33 of max 100 gives
      // 11880 / 100 = 118 degrees; max 0 gives no sweep instead of a division by zero.
      canvas.drawArc(oval, -90f, (if (max == 0) 0 else 360 * progress / max).toFloat(), false,
        paint) //根据进度画圆弧
    } else if (style == STYLE_FILL) {
      // Fill style ignores the ring inset and spans the whole width-sized square, drawing a pie
      // wedge through the centre; progress 0 skips the draw entirely.
      val oval = RectF(0f, 0f, (centre + centre).toFloat(),
        (centre + centre).toFloat()) //用于定义的圆弧的形状和大小的界限
      paint.style = Paint.Style.FILL
      paint.strokeWidth = roundWidth
      if (progress != 0) {
        canvas.drawArc(oval, -90f, (if (max == 0) 0 else 360 * progress / max).toFloat(), true,
          paint) //根据进度画圆弧
      }
    }
    /*
        画进度百分比
     */
    if (textIsDisplayable) {
      paint.style = Paint.Style.FILL
      paint.strokeWidth = 0f
      paint.color = textColor
      paint.textSize = textSize
      val font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
      paint.typeface = font
      if (textFontId > 0) {
        paint.typeface = ResourcesCompat.getFont(context, textFontId)
      }
      // Float division, so 33 of 100 gives 33; the result is truncated, not rounded.
      val progressPercent = (progress.toFloat() / max.toFloat() * 100).toInt()
      val progressStr =
        StringBuilder().append(progressPercent.toString()).append("%").toString()
      val textWidth = paint.measureText(progressStr)
      val centerSrc = centerImage
      if (centerSrc != null) {
        // Dividing by about the square root of two gives half the side of the square inscribed in
        // the ring. With radius 95 that is 67, and with imagePadding 10 the drawable gets bounds
        // 43 to 157 on both axes.
        val realRadius = (radius / 1.414f).toInt()
        val centX = centre - realRadius + imagePadding
        val centY = centre + realRadius - imagePadding
        centerSrc.setBounds(centX, centX, centY, centY)
        centerSrc.draw(canvas)
        // The image replaces the percentage text, and it is only reached when textIsDisplayable is
        // true.
        return
      }
      // The baseline is lowered by two fifths of the text size to roughly centre the digits
      // vertically.
      canvas.drawText(progressStr, centre - textWidth / 2, centre + textSize * 2 / 5, paint) //画出进度百分比
    }
  }

  companion object {
    private const val STYLE_STROKE = 0
    private const val STYLE_FILL = 1
  }

  // Reads each attribute with a fallback default, such as max 100, roundWidth 5 and textSize 15
  // pixels, and recycles the TypedArray once every value has been copied out.
  init {
    /**
     * 获取自定义属性和使用
     */
    val typeArray = context.obtainStyledAttributes(attrs, Styleable.RoundProgressBar)
    circeColor = typeArray.getColor(Styleable.RoundProgressBar_roundColor, -0x10000)
    circleProgressColor = typeArray.getColor(Styleable.RoundProgressBar_roundProgressColor, -0xff0100)
    textColor = typeArray.getColor(Styleable.RoundProgressBar_textColor, -0xff0100)
    textSize = typeArray.getDimension(Styleable.RoundProgressBar_textSize,
      15f)
    textFontId = typeArray.getResourceId(Styleable.RoundProgressBar_textFontId, -1)
    roundWidth = typeArray.getDimension(Styleable.RoundProgressBar_roundWidth, 5f)
    max = typeArray.getInteger(Styleable.RoundProgressBar_max, 100)
    textIsDisplayable = typeArray.getBoolean(Styleable.RoundProgressBar_textIsDisplayable, true)
    style = typeArray.getInt(Styleable.RoundProgressBar_style, 0)
    progressStyle = typeArray.getInt(Styleable.RoundProgressBar_progressStyle, 0)
    centerImage = typeArray.getDrawable(Styleable.RoundProgressBar_centerImage)
    imagePadding = typeArray.getDimension(Styleable.RoundProgressBar_imagePadding,
      10f).toInt()
    typeArray.recycle()
    paint = Paint()
  }

  // A separate anti-aliased paint for the start dot, so its fill style does not disturb the stroke
  // settings held on paint.
  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
}
