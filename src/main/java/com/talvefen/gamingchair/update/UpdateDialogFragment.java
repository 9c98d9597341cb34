package com.talvefen.gamingchair.update;

import android.support.v4.app.DialogFragment;
import android.view.View;

public class UpdateDialogFragment extends DialogFragment {
    private String updateNote;
    private View.OnClickListener confirmListener;

    public void setUpdateNote(String updateNote) {
        this.updateNote = updateNote;
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
