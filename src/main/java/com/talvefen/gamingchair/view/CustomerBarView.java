/*
 * Draws a time-of-day bar chart: the x axis carries hour labels, and each bar starts at the
 * fractional hour in xvalues, spans values minutes sideways and rises in proportion to those
 * minutes. draw recomputes every position from the padding and size on each pass, so the setters
 * only swap the arrays and labels used on the next draw. values and xvalues are read as parallel
 * arrays by index, so xvalues needs at least as many entries as values. For each bar drawn, draw
 * also records the label texts and positions in allPosition, which it rebuilds every time.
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
import android.view.ViewGroup.LayoutParams;

import java.util.ArrayList;
import java.util.List;

public class CustomerBarView extends View {

    /**
     * xcount and ycount are derived from these once, when the object is built, each two larger.
     */
    int xlength = 24;
    int ylength = 12;
    private int padbottom;
    private int padleft;
    private int padtop;
    private int padright;
    private int width;
    private int height;
    private Paint mPaint1;
    /**
     * Top of the scale; draw divides it by 18 to get minutes per y level.
     */
    private int totalvalue = 360;
    private String[] xAxisText = {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
    /**
     * Default sample data, matched by index with xvalues: entry i is a bar of values[i] minutes
     * starting at hour xvalues[i].
     */
    private float[] values = {60f,60,30,50,50,140,140,140,140,140,100,100,100,100};//每个柱的高度
    private float[] xvalues = {1f,1.5f,4,5,5.5f,9.17f,9.5f,10,10.5f,11,13.70f,14,14.5f,15};//每个柱的xindex

    private int xcount = xlength + 2;
    private int ycount = ylength + 2;

    /**
     * Rebuilt in draw with two labels per non-zero bar: its minutes and its clock range.
     */
    private List<PositionValue> allPosition = new ArrayList<>();

    public CustomerBarView(Context context) {
        super(context);
        init();
    }

    public CustomerBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomerBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    /**
     * Creates mPaint1, which draw() uses. Every constructor calls it.
     */
    public void init()
    {
        mPaint1 = new Paint();
        mPaint1.setColor(Color.WHITE);
        mPaint1.setStrokeWidth(5);
        mPaint1.setStyle(Paint.Style.FILL);
    }

    public void setTotalvalue(int totalvalue)

    {
        this.totalvalue = totalvalue;
    }

    public int getTotalvalue()
    {
        return totalvalue;
    }
    public void setxAxisText(String[] xtext)
    {
        xAxisText = xtext;
    }

    public void setXvalues(float[] xvalue)
    {
        xvalues = xvalue;
    }
    public void setValues(float[] value)
    {
        values = value;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void draw(Canvas canvas)
    {

        super.draw(canvas);

        padbottom = getPaddingBottom();
        padleft = getPaddingLeft();
        padtop = getPaddingTop();
        padright = getPaddingRight();
        //获得控件宽高
        width = getWidth() - padleft - padright;
        height = getHeight() - padtop - padbottom;

        // The y axis sits at padleft+80 and runs from padtop+40 down to oy, 80 px above the bottom
        // padding; ox ends the x axis. Example: a 700 x 700 view with no padding gives oy = 620,
        // ox = 620, xgap = 600/26 ≈ 23.1 and ygap = 600/14 ≈ 42.9.
        float oy = padtop - 80 + height;
        float ox = padleft - 80 + width;
        float xgap = (ox - 20)/ xcount;
        float ygap = (oy - 20)/ ycount;

        // Two segments: the y axis from its top down to oy, and the x axis along oy out to ox.
        float[] points ={padleft + 80,padtop + 40,padleft + 80,oy,
                padleft + 80,padtop - 80 + height,ox,padtop - 80 + height};

        //画x y轴;
        mPaint1.setColor(Color.WHITE);
        canvas.drawLines(points,mPaint1);

        // One four-float segment slot per level; slot 0 is never filled and stays all zeros.
        float[] ypoints = new float[(ycount-1) * 4];
        int count = 0;
        // Ticks 1 to ycount-2 (12 by default). A tick above the axis top at padtop+40 is zeroed
        // and left out of count, so only visible levels get numbers; in the 700 px example tick 12
        // sits at y ≈ 106, so all 12 count.
        for(int i = 1; i < ycount -1; i++)
        {
            ypoints[4 * i] = padleft + 80;
            ypoints[4 *i + 2] = padleft + 90;
            ypoints[4 *i + 1] = oy - i * ygap;
            ypoints[4 *i + 3] = oy - i * ygap;
            if(ypoints[4 *i + 3]<(padtop + 40))
            {
                ypoints[4 * i] = 0;;
                ypoints[4 *i + 2] = 0;
                ypoints[4 *i + 1] = 0;
                ypoints[4 *i + 3] = 0;
            }
            else
            {
                count ++;
            }
        }
        canvas.drawLines(ypoints,mPaint1);

        //设置x轴数字的画笔参数；
        mPaint1.setTextSize(25);
        mPaint1.setTextAlign(Paint.Align.CENTER);
        for(int i = 1; i <=  xAxisText.length; i++)
        {
            // Label i sits i gaps right of the y axis, so hour h (label h+1) lines up with a bar
            // starting at xvalues = h, whose left edge is at h+1 gaps.
            canvas.drawText(xAxisText[i-1],padleft + 80 +xgap * (i),padtop -50+ height,mPaint1);
        }

        // Integer division: 360 / 18 = 20 per level. Bar heights use values*ygap/ydata, so bars
        // match the labels.
        int ydata = totalvalue / 18;
        //画y轴数字
        for(int i = 1; i <= count; i++)
        {
            mPaint1.setTextSize(25);
            mPaint1.setTextAlign(Paint.Align.RIGHT);
            // Labels are multiples of ydata: 20, 40 … 240 with the default totalvalue and 12
            // visible ticks.
            canvas.drawText("" + (i * ydata),padleft + 80 -10,oy - i * ygap +10,mPaint1);
        }

        //设置单位文字
        mPaint1.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("(单位/min)",padleft + 80,padtop +30,mPaint1);
        canvas.drawText("(单位/h)",ox,padtop -20+ height,mPaint1);

        // Cleared first so repeated draws do not pile up labels.
        allPosition.clear();
        for(int i = 1; i <= values.length; i++)
        {
            // Zero-minute entries draw no bar and get no labels.
            if (values[i -1] != 0)
            {
                mPaint1.setColor(Color.RED);
                Rect rect = new Rect();

                float value = values[i - 1];
                // The bar is minutes/60 of an hour gap wide. Example: xvalues 9.17 with 140 min
                // puts the left edge at 10.17 gaps and the right at 10.17 + 2.33 ≈ 12.5 gaps from
                // the y axis.
                int left = (int) (padleft +80 +(xvalues[i-1] + 1) *xgap);
                int right = (int)(padleft + 80 +(xvalues[i-1]+(1+values[i-1]*1/60)) * xgap);
                // Example: 140 min with ydata 20 is 7 levels, 7 × 42.9 ≈ 300 px above oy.
                int top = (int)(oy - (values[i-1] * ygap/ydata));;

                // A bar that would rise past the axis top is cut to 40 px below it.
                if(top < padtop +40)
                {
                    top = padtop + 40+ 40;
                }
                System.out.println("top :" + top);
                rect.set(left,top,right,(int) (oy));
                // Bars of 40 minutes or more are red, shorter ones green.
                if(values[i-1] >= 40)
                {
                    mPaint1.setColor(Color.RED);
                }
                else
                {
                    mPaint1.setColor(Color.GREEN);
                }
                canvas.drawRect(rect,mPaint1);

                PositionValue minutesLabel = new PositionValue();
                PositionValue timeRangeLabel = new PositionValue();
                minutesLabel.text =(int)(values[i-1])+"min";
                // Placed near the middle of the bar: 1.2 gaps plus the start hour plus half the
                // duration in hours.
                minutesLabel.x = padleft +80 +(1.2f+xvalues[i-1]+values[i-1]/2 *1/60)*xgap;
                minutesLabel.y = oy -(values[i-1] * ygap/ydata) -40;
                // A minutes label pushed above the axis top is pinned there, with the time range
                // 20 px below it.
                if (minutesLabel.y < padtop + 40)
                {
                    minutesLabel.y = padtop + 40;
                    timeRangeLabel.y = padtop + 60;
                }
                else
                {
                    timeRangeLabel.y = minutesLabel.y + 20;
                }
                timeRangeLabel.x = minutesLabel.x;


                // Start and end in whole minutes since midnight, truncated. Example: xvalues 9.17
                // and 140 min give stime 550 and etime 690, shown as "(9:10-11:30)".
                int stime = (int)(xvalues[i-1] * 60);
                int etime = (int)(stime + values[i-1]);
                timeRangeLabel.text = "(" + (stime/60) + ":" + String.format("%02d",stime%60)  + "-" + (etime/60)  + ":" + String.format("%02d",etime%60) + ")";
                allPosition.add(minutesLabel);
                allPosition.add(timeRangeLabel);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);//获得模式
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);//获得宽度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);//获得模式
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);//获得高度
        // Each wrap_content dimension becomes 700 px; any other dimension keeps the size
        // super.onMeasure set.
        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT && getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(700, 700);//自定义定义大小
        } else if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
            //注意传入的参数要具体的数量
            setMeasuredDimension(700, heightSize);//宽自定义
        } else if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSize, 700);//高自定义
        }

    }

    /**
     * Position and text for one line of label text beside a bar.
     */
    class PositionValue
    {
        float x;
        float y;
        CharSequence text;
    }

}
