/*
 * Draws a per-day count bar chart: the x axis shows day labels, and each bar is a fixed-width
 * column centred on a label slot, rising in proportion to its count. draw recomputes the axes,
 * ticks and labels from the padding and size on every pass, using ycount for the vertical gaps.
 * The y scale is totalvalue split into total_count levels, kept as a float. values and xvalues are
 * parallel by index, and each non-zero bar adds one count label to allPosition.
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

public class CustomerBarView2 extends View {

    int xlength = 7;
    int ylength = 10;
    private int padbottom;
    private int padleft;
    private int padtop;
    private int padright;
    private int width;
    private int height;
    private Paint mPaint1;
    private float totalvalue = 10;//y轴最大值
    private int total_count = 10;//y轴刻度划分数
    private String[] xAxisText = {"8/10","9/10","10/10","11/10","13/10","14/10","15/10"};
    private float[] values = {3,4,5,7,8,9};//每个柱的高度
    /**
     * Slot numbers, 1-based: a bar with xvalues k is centred under xAxisText[k-1].
     */
    private float[] xvalues = {1,2,3,5,6,7};//每个柱的xindex

    /**
     * Computed once from xlength and ylength when the object is built; draw reads ycount for the
     * vertical gaps and the tick loop.
     */
    private int xcount = xlength + 2;
    private int ycount = ylength + 2;

    private List<PositionValue> allPosition = new ArrayList<>();

    public CustomerBarView2(Context context) {
        super(context);
        init();
    }

    public CustomerBarView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerBarView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomerBarView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    public void init()
    {
        mPaint1 = new Paint();
        mPaint1.setColor(Color.WHITE);
        mPaint1.setStrokeWidth(5);
        mPaint1.setStyle(Paint.Style.FILL);
    }

    public void setTotalvalue(float totalvalue)

    {
        this.totalvalue = totalvalue;
    }

    public float getTotalvalue()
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

    public void setTotal_count(int count)
    {
        this.total_count = count;
    }

    /**
     * draw never reads ylength; ycount, which sets the gaps, was derived from it only at
     * construction, so setYcount is what changes the layout.
     */
    public void setYlength(int length)
    {
        this.ylength = length;
    }

    /**
     * ycount also sizes the tick array in draw and must be at least 1, or that size turns negative
     * and draw throws.
     */
    public void setYcount(int count)
    {
        this.ycount = count;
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

        // Example: a 700 x 700 view with no padding gives oy = 620, xgap = 600/9 ≈ 66.7 and, with
        // the default ycount of 12, ygap = 600/12 = 50.
        float oy = padtop - 80 + height;
        float ox = padleft - 80 + width;
        float xgap = (ox - 20)/ xcount;
        float ygap = (oy - 20)/ ycount;

        float[] points ={padleft + 80,padtop + 40,padleft + 80,oy,
                padleft + 80,padtop - 80 + height,ox,padtop - 80 + height};

        //画x y轴;
        mPaint1.setColor(Color.WHITE);
        canvas.drawLines(points,mPaint1);

        float[] ypoints = new float[(ycount-1) * 4];
        int count = 0;
        // Ticks 1 to ycount-2, 10 by default; ticks above padtop+40 are zeroed and not counted.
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
            // Label i sits i gaps right of the y axis, where a bar with xvalues = i is centred.
            canvas.drawText(xAxisText[i-1],padleft + 80 +xgap * (i),padtop -50+ height,mPaint1);
        }

        // Value per level: 10 / 10 = 1 by default. With totalvalue 25 and total_count 10 it is
        // 2.5, and the int cast below prints 2, 5, 7, 10, …
        float ydata = totalvalue/ total_count;

        //画y轴数字
        for(int i = 1; i <= count; i++)
        {
            mPaint1.setTextSize(25);
            mPaint1.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("" + (int)(i * ydata),padleft + 80 -10,oy - i * ygap +10,mPaint1);
        }

        //设置单位文字
        mPaint1.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("(单位/次)",padleft + 80,padtop +30,mPaint1);
        canvas.drawText("(单位/天）",ox,padtop -20+ height,mPaint1);

        allPosition.clear();
        // Zero entries draw no bar and add no label.
        for(int i = 1; i <= values.length; i++)
        {
            if (values[i -1] != 0)
            {
                mPaint1.setColor(Color.RED);
                Rect rect = new Rect();

                float value = values[i - 1];
                // Bars are 0.8 gaps wide, centred on slot xvalues. Example: xvalues 5 with xgap ≈
                // 66.7 puts the edges about 307 and 360 px right of the y axis.
                int left = (int) (padleft +80 +(xvalues[i-1] - 0.4) *xgap);
                int right = (int)(padleft + 80 +(xvalues[i-1]+0.4) * xgap);
                // Height is values*ygap/ydata, so bars match the labels; a bar is cut at the axis
                // top.
                int top = (int)(oy - (values[i-1] * ygap / ydata));;
                if (top < padtop + 40)
                    top = padtop + 40;
                rect.set(left,top,right,(int) (oy));
                canvas.drawRect(rect,mPaint1);
                // Count label 10 px above the bar top, e.g. "7 次"; its x is i gaps from the axis,
                // where i is the bar's position in values.
                PositionValue positionValue = new PositionValue();
                positionValue.x = padleft + 80 + i * xgap;
                positionValue.y = top - 10;
                positionValue.text = (int) (values[i-1]) + " 次";
                allPosition.add(positionValue);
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
     * Position and text of one count label above a bar.
     */
    class PositionValue
    {
        float x;
        float y;
        CharSequence text;
    }

}
