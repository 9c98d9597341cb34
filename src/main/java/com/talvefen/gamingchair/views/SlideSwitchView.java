package com.talvefen.gamingchair.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SlideSwitchView extends View {
    public interface OnSwitchChangedListener {
        void onSwitchChange(SlideSwitchView view, boolean isOn);
    }

    private boolean checked;
    private OnSwitchChangedListener listener;

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnChangeListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }
}
