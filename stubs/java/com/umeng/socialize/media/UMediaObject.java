/*
 * Stand-in for the UMeng social SDK (not served): a piece of shared media.
 */
package com.umeng.socialize.media;

import java.util.Map;

public interface UMediaObject {
    enum MediaType {
        IMAGE, WEBPAGE
    }

    String toUrl();

    byte[] toByte();

    MediaType getMediaType();

    boolean isUrlMedia();

    Map<String, Object> toUrlExtraParams();
}
