/*
 * Draws a circular progress indicator sized from the view width. It draws a full background ring,
 * then either a stroked arc (style 0) or a filled pie wedge (style 1) proportional to
 * progress/max, and optionally the integer percentage in the centre. Colors, sizes, max, text
 * visibility and style come from styled attributes read once in the constructor. setProgress and
 * setMax are synchronized, and setProgress redraws through postInvalidate, so it can be called off
 * the UI thread.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.common.StringDecoder;
import app.common.StyleableIds;

public class RoundProgressBar extends View {
	private Paint paint;
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean showText;
	private int roundStyle;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs ,0);
	}
	
	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, StyleableIds.roundProgressBar);
		
		// 获取自定义属性和默认值
		roundColor = mTypedArray.getColor(7, Color.RED);
		roundProgressColor = mTypedArray.getColor(8, Color.GREEN);
		textColor = mTypedArray.getColor(11, Color.GREEN);
		textSize = mTypedArray.getDimension(13, 15);
		roundWidth = mTypedArray.getDimension(9, 5);
		max = mTypedArray.getInteger(5, 100);
		showText = mTypedArray.getBoolean(12, true);
		roundStyle = mTypedArray.getInt(10, 0);
		mTypedArray.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/**
		 * 画最外层的大圆环
		 */
		int centre = getWidth()/2; //获取圆心的x坐标
		// Both centre coordinates come from the width, so the circle assumes a square view.
		// Subtracting half the stroke keeps the ring inside the view: width 200 with roundWidth 10
		// gives centre 100 and radius 95.
		int radius = (int) (centre - roundWidth/2); //圆环的半径
		paint.setColor(roundColor); //设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); //设置空心
		paint.setStrokeWidth(roundWidth); //设置圆环的宽度
		paint.setAntiAlias(true);  //消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); //画出圆环
		
		/**
		 * 画进度百分比
		 */
		paint.setColor(roundProgressColor);  //设置进度的颜色
		RectF oval;
		switch (roundStyle) {
		
		case 0:  
			paint.setStrokeWidth(roundWidth); //设置圆环的宽度
			paint.setStyle(Paint.Style.STROKE);  //空心
			oval = new RectF(centre-radius, centre-radius, centre+radius, centre+radius); //用于定义的圆弧的形状和大小的界限
			// The sweep uses integer math: progress 33 of 100 gives 360*33/100 = 118 degrees,
			// drawn clockwise from 12 o'clock (−90).
			canvas.drawArc(oval, -90, max == 0 ? 0 : 360 * progress / max, false, paint);  //根据进度画圆弧
			break;

		case 1:
			paint.setStyle(Paint.Style.FILL);  //实心
			// Pie mode uses the whole square, and useCenter true closes the arc to the centre as a
			// wedge.
			oval = new RectF(0,0, centre+centre, centre+centre); //用于定义的圆弧的形状和大小的界限
			paint.setStrokeWidth(roundWidth); //设置圆环的宽度
			if(progress != 0)
			canvas.drawArc(oval, -90, max == 0 ? 0 : 360 * progress / max, true, paint);  //根据进度画圆弧
			break;
		default:
			break;
		}

		/**
		 * 画百分比文字
		 */
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		paint.setTypeface(font);
		// The percentage is truncated: progress 2 of max 3 gives 66.
		int percent = (int)(((float)progress / (float)max) * 100);  //中间的数字
		float textWidth = paint.measureText(percent + StringDecoder.decode("", ""));   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		
		if(showText){
			paint.setStyle(Paint.Style.FILL);
			// The text is centred horizontally by its measured width, and its baseline sits 2/5 of
			// the text size below the centre; size 15 gives 6 px.
			canvas.drawText(percent + StringDecoder.decode("", ""), centre - textWidth / 2, centre + textSize * 2 / 5, paint); //画出进度百分比
		}
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 * @param max
	 */
	public synchronized void setMax(int max) {
		if(max < 0){
			throw new IllegalArgumentException(StringDecoder.decode("", ""));
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 * @return
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
	 * 刷新界面调用postInvalidate()能在非UI线程刷新
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		// A negative value throws, and a value above max is clamped to max, so the check below
		// always passes.
		if(progress < 0){
			throw new IllegalArgumentException(StringDecoder.decode("", ""));
		}
		if(progress > max){
			progress = max;
		}
		if(progress <= max){
			this.progress = progress;
			postInvalidate(); 
		}
		
	}
	
	public int getCricleColor() {
		return roundColor;
	}

	/**
	 * This setter and the setters below only store the value; it is drawn at the next invalidate.
	 */
	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
