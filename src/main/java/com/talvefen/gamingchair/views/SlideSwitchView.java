/*
 * Draws a pill-shaped track and a white knob whose colour and side follow the checked flag. A
 * user's click flips the flag in performClick and reports the new state, while setChecked only
 * redraws.
 */
package com.talvefen.gamingchair.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关：圆角轨道加一个圆形滑块。
 * 各界面把未选中当作"开"（红色轨道，滑块在右），选中当作"关"（灰色轨道，滑块在左）。
 * 点击切换状态并回调监听；代码里 setChecked 只改状态和重绘，不回调。
 */
public class SlideSwitchView extends View {
    public interface OnSwitchChangedListener {
        void onSwitchChange(SlideSwitchView view, boolean isOn);
    }

    private boolean checked;
    private OnSwitchChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so the base View turns a tap into performClick.
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnChangeListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    // View 的点击（手指抬起）最终走到这里
    @Override
    public boolean performClick() {
        // The state flips and the listener is told before super runs any OnClickListener set on
        // the view.
        checked = !checked;
        invalidate();
        if (listener != null)
            listener.onSwitchChange(this, checked);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        track.set(0, 0, w, h);
        paint.setColor(checked ? Color.parseColor("#CCCCCC") : Color.parseColor("#E53935"));
        // A corner radius of half the height gives round ends.
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // Example: height 40 gives a knob radius of 16, leaving a 4 px gap; the knob's centre sits
        // half a height in from the left or right edge.
        float r = h / 2 - h / 10;
        canvas.drawCircle(checked ? h / 2 : w - h / 2, h / 2, r, paint);
    }
}
