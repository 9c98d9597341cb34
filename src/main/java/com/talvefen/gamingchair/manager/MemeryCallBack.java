/*
 * Responds to the system's low-memory and trim callbacks by logging and asking the JVM to collect
 * garbage; the trim level is ignored.
 */
package com.talvefen.gamingchair.manager;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.util.Log;

public class MemeryCallBack implements ComponentCallbacks2 {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {}

	@Override
	public void onLowMemory() {
		Log.i("onLowMemory","=========> 低內存警告！！！！！");
		checkCacheSize();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.i("onTrimMemory","=========> 內存警告！！！！！");
		checkCacheSize();
	}
	
    public static void checkCacheSize() {
    	// System.gc is only a hint, so a collection may not run.
    	System.gc();
		Log.i("memery","=========> 释放缓存y");
    }

}
