package com.talvefen.gamingchair.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class PickerView extends View {
    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> data) {
    }

    public void setSelected(int selected) {
    }

    public void setOnSelectListener(onSelectListener listener) {
    }
}
