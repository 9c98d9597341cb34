/*
 * Reuses the registration screen for password reset: it points the request URL at the reset
 * endpoint, then relabels the title and the submit button.
 */
package com.talvefen.gamingchair.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;

import com.talvefen.gamingchair.R;

/**
 * 忘记密码：手机号、验证码、新密码，与注册同一界面
 */
public class ForgetPwdActivity extends ThirdPartyRegisterActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the parent screen
        // sets itself up.
        registerUrl = "https://api.chairvendor.example/v2.0/user/reset_password";
        super.onCreate(savedInstanceState);
        setTitle(R.string.forget_pwd);
        ((Button) findViewById(R.id.btn_register)).setText(R.string.confirm);
    }
}
