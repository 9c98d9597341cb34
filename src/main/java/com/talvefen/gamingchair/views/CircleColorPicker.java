/*
 * Fills a circle centred in the view with a sweep gradient to form a hue wheel. On touch it turns
 * the finger's angle around the centre into a fully saturated, full-value colour. The gradient is
 * rebuilt in onSizeChanged, so the wheel follows the view's size. The last accepted touch point is
 * stored and drawn as a white ring marker.
 */
package com.talvefen.gamingchair.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 色盘：按色相扫过一圈的圆盘。手指在圆盘内按下或滑动时回调手指下的颜色；禁用时不回调。
 */
public class CircleColorPicker extends View {
    public interface OnColorChangeListener {
        void colorChange(int color);
    }

    // 与 HSV 色相 0、60、120 ... 360 度对应
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private OnColorChangeListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no touch yet, so onDraw skips the marker.
     */
    private float markX = -1, markY = -1;

    public CircleColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4);
        markPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With null positions the seven colours are spread evenly around the circle, each 60
        // degrees apart.
        paint.setShader(new SweepGradient(w / 2f, h / 2f, COLORS, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        if (markX >= 0)
            canvas.drawCircle(markX, markY, 12, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            getParent().requestDisallowInterceptTouchEvent(true);
        // Touches outside the inscribed circle leave the marker and colour unchanged but are still
        // consumed.
        if ((event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE)
                && Math.hypot(dx, dy) <= Math.min(getWidth(), getHeight()) / 2f) {
            // 屏幕坐标 y 向下，atan2 得到的角度与扫描渐变同为顺时针，正好是色相
            float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
            // Example: directly right of centre gives 0 (red) and directly below gives 90;
            // directly above gives -90, which the +360 and modulo turn into 270.
            markX = event.getX();
            markY = event.getY();
            invalidate();
            if (listener != null)
                listener.colorChange(Color.HSVToColor(new float[]{hue, 1, 1}));
        }
        return true;
    }
}
