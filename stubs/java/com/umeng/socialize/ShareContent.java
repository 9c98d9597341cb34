/*
 * Stand-in for the UMeng social SDK (not served): what is shared.
 */
package com.umeng.socialize;

import com.umeng.socialize.media.UMediaObject;

public class ShareContent {
    public String mText;
    public UMediaObject mExtra;
    public UMediaObject mMedia;
}
