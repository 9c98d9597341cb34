/*
 * Stand-in for the okhttputils library (not served by any registry): the reply of a request as a
 * string, with the id the request was given, on the main thread.
 */
package com.okhttputils.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
