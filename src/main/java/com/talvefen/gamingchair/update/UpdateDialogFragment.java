/*
 * Shows the update note in a dialog and, when the confirm button is pressed, runs the caller's
 * listener before dismissing. Both setters must be called before the view is created, because
 * onCreateView reads the fields once and a later setUpdateNote does not change text already shown.
 */
package com.talvefen.gamingchair.update;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvefen.gamingchair.R;

/**
 * 更新提示框：显示更新说明，点确认回调监听并关闭。
 */
public class UpdateDialogFragment extends DialogFragment {
    private String updateNote;
    private View.OnClickListener confirmListener;

    public void setUpdateNote(String updateNote) {
        this.updateNote = updateNote;
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container, false);
        ((TextView) view.findViewById(R.id.tv_update_note)).setText(updateNote);
        view.findViewById(R.id.btn_update_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one the button only closes the dialog.
                if (confirmListener != null)
                    confirmListener.onClick(v);
                dismiss();
            }
        });
        return view;
    }
}
