/*
 * Keeps a selected index into a string list and draws five rows around it, shifted by the drag
 * offset. Row indices wrap modulo the list size. Dragging changes moveLen; each time it passes
 * half a row the selection steps and the offset moves back by a whole row. On release the offset
 * returns to zero and the listener gets the centred text.
 */
package com.talvefen.gamingchair.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：中间一项大字，上下各两项逐渐变小变淡，列表首尾相接。
 * 上下拖动滚动，手指抬起时停在居中的一项并回调它的文字。
 */
public class PickerView extends View {
    public interface onSelectListener {
        void onSelect(String text);
    }

    private List<String> dataList = new ArrayList<>();
    private int selected;
    // 手指拖动的偏移，绝对值不超过半个行高
    private float moveLen;
    private float lastY;
    private onSelectListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        // Stores the caller's list rather than copying it, and resets the selection to the first
        // item.
        dataList = data;
        selected = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        this.selected = selected;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    // 每行高度：可见五行
    private float itemHeight() {
        // Example: a 250 px tall view gives 50 px rows.
        return getHeight() / 5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = dataList.size();
        if (size == 0)
            return;
        float h = itemHeight();
        for (int i = -2; i <= 2; i++) {
            float y = getHeight() / 2f + i * h + moveLen;
            // 离中心越远字越小越淡
            float scale = Math.max(0, 1 - Math.abs(y - getHeight() / 2f) / (getHeight() / 2f));
            paint.setTextSize(h * (0.4f + 0.4f * scale));
            paint.setColor(Color.argb((int) (80 + 175 * scale), 0x33, 0x33, 0x33));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The double modulo keeps negative sums in range, e.g. selected 0, i -2 and size 5
            // give index 3.
            String text = dataList.get(((selected + i) % size + size) % size);
            // Subtracting the midpoint of ascent and descent centres the glyphs vertically on y.
            canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int size = dataList.size();
        // With an empty list no touch is consumed, so the parent keeps them.
        if (size == 0)
            return false;
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with 50 px rows, dragging down 30 px makes moveLen 30, which is more
                // than 25, so it becomes -20 and the previous item is centred.
                moveLen += event.getY() - lastY;
                lastY = event.getY();
                // 向下拖过半行，上一项居中；向上拖过半行，下一项居中
                while (moveLen > h / 2) {
                    moveLen -= h;
                    selected = (selected - 1 + size) % size;
                }
                while (moveLen < -h / 2) {
                    moveLen += h;
                    selected = (selected + 1) % size;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps straight back to the centred row; a cancelled gesture also reports the
                // current item.
                moveLen = 0;
                invalidate();
                if (listener != null)
                    listener.onSelect(dataList.get(selected));
                break;
        }
        return true;
    }
}
