/*
 * Stand-in for the UMeng social SDK (not served): an image from the app's drawables.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Wraps a drawable resource id; toByte decodes it and re-encodes it as PNG bytes, and it has no
 * URL form.
 */
public class UMImage implements UMediaObject {
    private final Context context;
    private final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    @Override
    public String toUrl() {
        return null;
    }

    @Override
    public byte[] toByte() {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.IMAGE;
    }

    @Override
    public boolean isUrlMedia() {
        return false;
    }

    @Override
    public Map<String, Object> toUrlExtraParams() {
        return null;
    }
}
