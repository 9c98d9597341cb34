/*
 * Phone-number registration: sets the register endpoint before the shared registration screen is
 * created, then sets the title.
 */
package com.talvefen.gamingchair.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.talvefen.gamingchair.R;

/**
 * 手机号注册：与第三方注册同一界面，不带第三方账号
 */
public class RegisterActivity extends ThirdPartyRegisterActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        registerUrl = "https://api.chairvendor.example/v2.0/user/register";
        super.onCreate(savedInstanceState);
        setTitle(R.string.register);
    }
}
