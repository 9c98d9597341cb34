/*
 * Application that exposes itself through a static getter. At start it registers a memory callback
 * and sets up the shared OkHttp client. It also holds the in-process login flag that a successful
 * login sets.
 */
package com.talvefen.gamingchair.app;

import android.app.Activity;
import android.app.Application;

import com.okhttputils.OkHttpUtils;
import com.talvefen.gamingchair.manager.ActivityTaskManager;
import com.talvefen.gamingchair.manager.MemeryCallBack;
import com.talvefen.gamingchair.utils.TalvefenApiUtils;

/**
 * 应用入口，保存登录状态
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApplication instance;
    /**
     * Kept only in memory, so it starts false on every process start.
     */
    private boolean xHttpLogin = false;
    private int currIndex;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerComponentCallbacks(new MemeryCallBack());
        OkHttpUtils.initClient(TalvefenApiUtils.getOkHttpClient());
    }

    public void addActivity(Activity activity) {
        ActivityTaskManager.addActivity2Task(activity);
    }

    public boolean isxHttpLogin() {
        return xHttpLogin;
    }

    public void setxHttpLogin(boolean xHttpLogin) {
        this.xHttpLogin = xHttpLogin;
    }

    public void setCurrIndex(int currIndex) {
        this.currIndex = currIndex;
    }
}
