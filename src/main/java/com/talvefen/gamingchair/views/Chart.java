/*
 * Holds the axis geometry, labels, title, data and one green stroke paint that a subclass uses to
 * chart a single data series. initAxis must supply mOri and the x labels before drawing, since
 * drawAsix reads both. draw does nothing until setData has run; then it draws the axes and hands
 * the same canvas to the subclass's drawData.
 */
package com.talvefen.gamingchair.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

/*
 * 绘制图形基类
 */
public abstract class Chart
{
	//坐标
	protected Point mOri;
	
	//X轴长度
	protected int mXLength=380;
	//Y轴长度
	protected int mYLength=240;
	//X轴标签
	protected String[] mXLabels;
	//Y轴个数
	protected int mYScales=10;
	
	//标题
	protected String mTitle;
	
	//数据,一维，暂时只支持一个维度
	protected double[] mData;
	protected Paint mPaint;
	//是否初始化了图形的信息
	private boolean mInitInfo=false;
	
	public Chart()
	{
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GREEN);
		mPaint.setTextSize(12);
	}
	
	/*
	 * 初始化坐标图
	 */
	public void initAxis(Point ori, int xLength, String[] xLabels, int yLength, int yScales, String title)
	{
		 mOri = ori;
		 mXLength = xLength;
		 mXLabels = xLabels;
		 mYLength = yLength;
		 mYScales = yScales;
		 mTitle = title;
	}
	
	/*
	 * 设置数据
	 */
	public void setData(double[] data)
	{
		mData = data;
		// Only setData flips this flag, so draw stays a no-op until data arrives, even when
		// initAxis has run.
		mInitInfo = true;
	}
	
	/*
	 * 绘制图形
	 */
	public void draw(Canvas canvas)
	{
		if(!mInitInfo) return;
		drawAsix(canvas);
		drawData(canvas);
	}
	
	/*
	 * 绘制坐标轴
	 */
	protected void drawAsix(Canvas canvas)
	{
		//获取最大值
		double dMax=0.0;
		for(int i = 0; i< mData.length; i++)
		{
			if(mData[i]>dMax) dMax = mData[i];
		}
		// Integer spacing: 240 px over 10 scales gives 24 px per tick.
		int iYRect = mYLength/ mYScales;
		canvas.drawLine(mOri.x, mOri.y-mYLength,  mOri.x, mOri.y,  mPaint);
		for (int i = 0; i < mYScales; i++)
		{
			canvas.drawLine(  mOri.x, mOri.y - i * iYRect,
					mOri.x + 5,mOri.y - i * iYRect,  mPaint);
			// Tick i is labelled i*dMax/mYScales, so with dMax 50 and 10 scales the labels run 0.0
			// to 45.0 and the top value comes from the max label below.
			canvas.drawText(String.format("%.1f",(i*dMax/ mYScales)), mOri.x - 40, mOri.y
					-i* iYRect + 5,  mPaint);
		}
		//绘制最大值
		canvas.drawText(String.format("%.1f",dMax), mOri.x - 40, mOri.y
				-mYLength,  mPaint);
		// This and the next stroke make the arrowhead at the top of the y axis.
		canvas.drawLine(  mOri.x, mOri.y-mYLength, mOri.x -3,mOri.y
				-mYLength+6,  mPaint);
		canvas.drawLine(  mOri.x, mOri.y-mYLength, mOri.x +3,mOri.y
				-mYLength+6,  mPaint);
		// Each x label gets mXLength/labels px; labels start 10 px left of their tick and 20 px
		// below the axis.
		int iXRect=mXLength/mXLabels.length;
		canvas.drawLine(mOri.x, mOri.y, mOri.x +  mXLength, mOri.y, mPaint);
		for(int i=0;i< mXLabels.length;++i){
			canvas.drawLine(mOri.x+ i*iXRect, mOri.y,  mOri.x+ i*iXRect, mOri.y-5, mPaint);
			//绘制标签
			canvas.drawText( mXLabels[i], mOri.x+ i*iXRect-10, mOri.y+20, mPaint);
		}
		//绘制箭头
		canvas.drawLine(mOri.x +  mXLength, mOri.y, mOri.x +  mXLength-6, mOri.y-3, mPaint);
		canvas.drawLine(mOri.x +  mXLength, mOri.y, mOri.x +  mXLength-6, mOri.y+3, mPaint);
		// The text size stays 16 for later draws on this paint, since nothing sets it back to 12.
		mPaint.setTextSize(16);
		// The title's x is mXLength/2 alone, not offset by mOri.x.
		canvas.drawText( mTitle, mXLength/2, mOri.y-mYLength, mPaint);
	}
	
	/*
	 * 绘制数据
	 */
	abstract protected void drawData(Canvas canvas);

}
