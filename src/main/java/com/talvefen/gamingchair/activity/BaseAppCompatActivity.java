/*
 * Gives the login-style screens a shared loading dialog, shown and hidden through UIHelper, and
 * short toasts built from either a string resource or plain text.
 */
package com.talvefen.gamingchair.activity;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.talvefen.gamingchair.utils.UIHelper;

/**
 * 登录、注册类界面的基类：加载框与提示
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    public void showLoading() {
        // The null and false arguments go straight to UIHelper, which decides what they mean.
        UIHelper.showDialogForLoading(this, null, false);
    }

    public void dismissLoading() {
        UIHelper.hideDialogForLoading();
    }

    protected void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
