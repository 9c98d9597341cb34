package com.talvefen.gamingchair.update;

import android.content.Context;

public class DownloadNotification {
    public DownloadNotification(Context context) {
    }

    public void show() {
    }

    public void update(int percent) {
    }

    public void hide() {
    }
}
