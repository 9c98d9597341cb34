package com.talvefen.gamingchair.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleColorPicker extends View {
    public interface OnColorChangeListener {
        void colorChange(int color);
    }

    public CircleColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
    }
}
