/*
 * Base for the main-screen activities. onCreate stores the newest instance in the static mContext.
 * Subclasses must supply initViews and may override the empty initParams and initListeners hooks.
 */
package com.talvefen.gamingchair.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 主界面基类：子类在 setContentView 之后调用 initParams / initViews
 */
public abstract class BaseActivity extends FragmentActivity {
    public static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    protected void initParams() {
    }

    protected abstract void initViews();

    protected void initListeners() {
    }
}
