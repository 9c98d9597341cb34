/*
 * Draws the data as adjacent bars from mOri. Each bar is mXLength/mData.length px wide (380/5 =
 * 76), and heights are scaled so the largest value reaches mYLength.
 */
package com.talvefen.gamingchair.views;

import android.graphics.Canvas;

public class BarChart extends Chart
{
	@Override
	protected void drawData(Canvas canvas) {
		//获取最大值
		double dMax=0.0;
		for(int i = 0; i< mData.length; i++)
		{
			if(mData[i]>dMax) dMax = mData[i];
		}
		
		int iXRect = mXLength/ mData.length;
		float fXLeft;
		for (int i = 0; i< mData.length; i++)
		{
			fXLeft = mOri.x + i* iXRect;
			canvas.drawRect(fXLeft, (float)(mOri.y  - mYLength * mData[i] / dMax), 
					fXLeft + iXRect,
					mOri.y , mPaint);
		}
	}

}
