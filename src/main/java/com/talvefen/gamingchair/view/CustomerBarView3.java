/*
 * Draws a white-axis bar chart on its own canvas with red bars, tick marks, axis labels and unit
 * captions. The setters only replace fields, so a new value shows at the next draw. Each draw
 * re-reads the padding and derives a slot width and a tick height from the view size, then places
 * every element from those two numbers. A y tick is worth totalvalue/total_count units, and a
 * bar's height is its value divided by that tick worth. onMeasure falls back to 700 px on any side
 * set to wrap_content.
 */
package com.talvefen.gamingchair.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CustomerBarView3 extends View {
    private Paint mPaint1;
    /**
     * These two feed xcount and ycount only when the fields are set up, so setYlength does not
     * change ycount; draw reads ycount.
     */
    int xlength = 7;
    int ylength = 24;
    /**
     * Each y tick is worth totalvalue/total_count units; the defaults make one tick worth 1.
     */
    private float totalvalue = 24;
    private int total_count = 24;
    /**
     * Label k is drawn under slot k+1. values and xvalues are paired by index, and draw walks
     * values, so xvalues needs at least as many entries.
     */
    private String[] xAxisText = {"8/10", "9/10", "10/10", "11/10", "13/10", "14/10", "15/10"};
    private float[] values = {3, 4, 5, 7, 8, 9};
    private float[] xvalues = {1, 2, 3, 5, 6, 7};
    /**
     * The x axis is split into xcount equal slots, nine by default.
     */
    private int xcount = xlength + 2;
    private int ycount = ylength + 2;
    private int padbottom;
    private int padleft;
    private int padtop;
    private int padright;
    private int width;
    private int height;


    public CustomerBarView3(Context context) {
        super(context);
        init();
    }

    public CustomerBarView3(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerBarView3(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
    public CustomerBarView3(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    class PositionValue {
        float x;
        float y;
        CharSequence text;
    }

    /**
     * Rebuilt on every draw with a text position for each nonzero bar.
     */
    private List<PositionValue> allPosition = new ArrayList<>();

    public void init() {
        mPaint1 = new Paint();
        mPaint1.setColor(Color.WHITE);
        mPaint1.setStrokeWidth(5);
        mPaint1.setStyle(Paint.Style.FILL);
    }
    public void setTotalvalue(float totalvalue) {
        this.totalvalue = totalvalue;
    }
    public float getTotalvalue() {
        return totalvalue;
    }
    public void setxAxisText(String[] xAxisText) {
        this.xAxisText = xAxisText;
    }
    public void setXvalues(float[] xvalues) {
        this.xvalues = xvalues;
    }

    public void setValues(float[] values) {
        this.values = values;

    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public void setYlength(int ylength) {
        this.ylength = ylength;
    }

    public void setYcount(int ycount) {
        this.ycount = ycount;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Padding and size are read again on each draw, so layout changes are picked up.
        padbottom = getPaddingBottom();
        padleft = getPaddingLeft();
        padtop = getPaddingTop();
        padright = getPaddingRight();
        width = getWidth() - padleft - padright;
        height = getHeight() - padtop - padbottom;
        float yBottomMargin = 80;
        float xRightMargin = 80;

        // ytop is the y of the x-axis baseline, 80 px above the bottom padding, and the zero level
        // for every bar.
        float ytop = padtop + height - yBottomMargin;

        float xright = padleft + width - xRightMargin;
        // With a 700 px view and no padding, xright is 620. itemWidth is then 600/9 ≈ 66.7 px per
        // slot, and itemHeight is 600/26 ≈ 23.1 px per unit.
        float itemWidth = (xright - 20) / (xcount);
        float itemHeight = (ytop - 20) / ycount;
        // Two segments: the y axis from 40 px below the top padding down to the baseline, then the
        // x axis from there to xright.
        float[] points_line = {
                padleft + yBottomMargin, padtop + 40, padleft + yBottomMargin, ytop,
                padleft + yBottomMargin, padtop + height - yBottomMargin, xright, padtop + height - yBottomMargin,
        };
        // The bars of the previous draw leave the paint red, so it is set back to white before the
        // axes.
        mPaint1.setColor(Color.WHITE);
        canvas.drawLines(points_line, mPaint1);
        // Four floats per tick (x0, y0, x1, y1), each a 10 px stroke right of the y axis.
        float[] points_ytick = new float[(ycount - 1) * 4];
        int real_ycount = 0;

        // count the y-axis ticks that fit below the top of the axis
        for (int i = 1; i < ycount - 1; i++) {
            points_ytick[i * 4] = padleft + yBottomMargin;
            points_ytick[i * 4 + 2] = padleft + yBottomMargin + 10;
            points_ytick[i * 4 + 1] = ytop - itemHeight * i;
            points_ytick[i * 4 + 3] = ytop - itemHeight * i;
            // A tick above the top end of the y axis is zeroed and not counted, so real_ycount
            // holds the ticks drawn and the y labels stop there.
            if (points_ytick[i * 4 + 3] < padtop+40) {
                points_ytick[i * 4] = 0;
                points_ytick[i * 4 + 2] = 0;
                points_ytick[i * 4 + 1] = 0;
                points_ytick[i * 4 + 3] = 0;
                continue;
            }

            real_ycount++;

        }
        canvas.drawLines(points_ytick, mPaint1);
        mPaint1.setTextSize(25);
        mPaint1.setTextAlign(Paint.Align.CENTER);
        // Label i is centred i slots right of the y axis and 30 px below the baseline.
        for (int i = 1; i <= xAxisText.length; i++) {
            canvas.drawText(xAxisText[i - 1], padleft + yBottomMargin + i * itemWidth, padtop + height - yBottomMargin + 30, mPaint1);
        }
        //画y轴text
        float itemCountValue = totalvalue / total_count;
        // With totalvalue 48 and total_count 24, each tick is worth 2, so tick 3 is labelled
        // (int)(3 * 2) = 6.
        for (int i = 1; i <= real_ycount; i++) {
            mPaint1.setTextSize(25);
            mPaint1.setTextAlign(Paint.Align.RIGHT);
            // Right-aligned 10 px left of the axis; the +10 drops the text baseline so the digits
            // sit level with the tick.
            canvas.drawText("" + (int) (i * itemCountValue), padleft + yBottomMargin - 10, ytop - itemHeight * i + 10, mPaint1);
        }
        mPaint1.setTextAlign(Paint.Align.CENTER);
        // Unit captions go above the y axis and under the right end of the x axis.
        canvas.drawText("(单位/小时)", padleft + yBottomMargin, padtop + 30, mPaint1);
        canvas.drawText("(单位/天）", xright, padtop + height - yBottomMargin + 60, mPaint1);
        // Cleared first so the positions always match the current values.
        allPosition.clear();
        for (int i = 1; i <= values.length; i++) {
            // A zero value draws no bar and adds no text position.
            if (values[i - 1] != 0) {
                mPaint1.setColor(Color.RED);
                Rect rect = new Rect();
                // The bar spans 0.8 of a slot, centred xvalues[k]*itemWidth from the axis, and
                // rises values[k] / itemCountValue ticks above ytop, level with its label.
                rect.set((int) (padleft + yBottomMargin + (xvalues[i - 1] - 0.4) * itemWidth), (int) (ytop - values[i - 1] * itemHeight / itemCountValue), (int) (padleft + yBottomMargin + (xvalues[i - 1] + 0.4) * itemWidth), (int) (ytop));
                canvas.drawRect(rect, mPaint1);
                PositionValue positionValue = new PositionValue();
                positionValue.x = padleft + yBottomMargin + i * itemWidth;
                // The text sits 10 px above the bar top; a value of 3.5 becomes "3.50 小时".
                positionValue.y = (int) (ytop - values[i - 1] * itemHeight / itemCountValue) - 10;
                positionValue.text = String.format("%.02f", values[i - 1]) + " 小时";
                allPosition.add(positionValue);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Any side set to wrap_content gets 700 px and the other keeps its measured size; with
        // neither wrap_content, the size from super.onMeasure stands.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(700, 700);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(700, heightSize);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSize, 700);
        }
    }
}
