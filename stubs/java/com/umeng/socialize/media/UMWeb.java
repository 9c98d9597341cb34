/*
 * Stand-in for the UMeng social SDK (not served): a web link to share.
 */
package com.umeng.socialize.media;

import java.util.Map;

public class UMWeb implements UMediaObject {
    private final String url;

    public UMWeb(String url) {
        this.url = url;
    }

    @Override
    public String toUrl() {
        return url;
    }

    @Override
    public byte[] toByte() {
        return null;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.WEBPAGE;
    }

    @Override
    public boolean isUrlMedia() {
        return true;
    }

    @Override
    public Map<String, Object> toUrlExtraParams() {
        return null;
    }
}
