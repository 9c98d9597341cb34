/*
 * Hosts an array of BarChart objects and draws each in array order onto this view's canvas.
 * ShowCharts stores the array and asks for a redraw; onDraw skips a null or empty array.
 */
package com.talvefen.gamingchair.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ChartView extends View 
{
	public ChartView(Context context) {
		super(context);
	}
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	
	private BarChart[] barCharts;
	/*
	 * 绘制图形
	 */
	public void ShowCharts(BarChart[] barChart) {
		barCharts = barChart;
		// invalidate schedules onDraw, so the new charts appear on the next frame.
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		//绘制图形
		if(barCharts==null) return;
		if(barCharts.length<=0) return;
		for(int i=0;i<barCharts.length;i++)
		{
			barCharts[i].draw(canvas);
		}
	}
	
}
