/*
 * Draws one filled rectangle at coordinates given to the constructor: green when index is 40 or
 * less, otherwise red with the strings sitTime and content drawn above it. run, intended for a
 * separate thread, requests a redraw about every 100 ms until that thread is interrupted. Touch
 * and key events are consumed and ignored.
 */
package com.talvefen.gamingchair.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义View类
 */
public class GameView extends View implements Runnable {
	/* 宏定义 */
	public static final String TAG = "Example_05_03_GameView";
	/* 属性定义 */
	Canvas canvas;
	Rect rect;
	private Paint mPaint = null;
	int left = 0;
	int top = 0;
	int right = 0;
	int bottom = 0;
	int index = 0;
	String content = "";
	String sitTime = "";

	/**
	 * 自定义View类的构造函数
	 */
	public GameView(Context context, int left, int top, int right, int bottom,
			int index, String content, String sitTime) {
		super(context);
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.index = index;
		this.sitTime = sitTime;

		this.content = content;

	}

	/**
	 * Leaves all bounds and index at 0, so onDraw paints an empty green rectangle and no text.
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/* 绘制界面时系统会调用此方法 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 设置透明色
		canvas.drawColor(Color.TRANSPARENT);
		// 创建画笔
		mPaint = new Paint();

		this.canvas = canvas;
		rect = new Rect();

		// 绘制矩形
		rect.set(left, top, right, bottom);
		// 设置实心
		mPaint.setStyle(Paint.Style.FILL);
		// 设置颜色
		if (index > 40) {
			// Reached only when index exceeds 40, e.g. 41; index 40 takes the green branch with no
			// text.
			mPaint.setColor(Color.RED);
			canvas.drawRect(rect, mPaint);
			mPaint.setColor(Color.LTGRAY);
			mPaint.setTextSize(14.0f);
			// drawText(String text, float x, float y, Paint paint) x表示X轴坐标，Y表示Y轴坐标
			canvas.drawText(sitTime, left, top - 10, mPaint);
			mPaint.setTextSize(16.0f);
			// drawText's y is the baseline, so content at top - 30 sits 20 px above sitTime at top
			// - 10, both above the rectangle.
			canvas.drawText(content, left, top - 30, mPaint);
		} else {
			mPaint.setColor(Color.GREEN);
			canvas.drawRect(rect, mPaint);

		}

	}

	/* Thread */
	public void run() {
		while (true) {
			if (!Thread.currentThread().isInterrupted()) {
				try {

					Thread.sleep(100);
				} catch (Exception e) {
					// Restores the interrupt flag cleared by the sleep's exception, so the next
					// loop pass breaks after one more redraw.
					Thread.currentThread().interrupt();
				}
				postInvalidate();
			} else {
				break;
			}
		}
	}

	/* Touch */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning true claims every touch without acting on it.
		return true;
	}

	/* KeyDown */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	/* KeyUp */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return true;
	}

	/* KeyMultiple */
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {

		return true;
	}
}
