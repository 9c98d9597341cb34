/*
 * Links a third-party sign-in to an existing phone account. The third-party type and openid come
 * from the launching intent's extras. link checks the phone and password through TalvefenApiUtils,
 * shows a loading indicator and calls ThirdpartyApi.bind. On success, the returned access token
 * goes back to the caller as a RESULT_OK result under ThirdPartyChooseActivity.TOKEN.
 */
package com.talvefen.gamingchair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.umeng.ThirdpartyApi;
import com.talvefen.gamingchair.utils.TalvefenApiUtils;

import org.json.JSONObject;

public class ThirdPartyBindActivity extends BaseAppCompatActivity {

    private EditText mETPhone;
    private EditText mETPassword;
    private int type;
    private String openid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_bind);
        Intent intent = getIntent();
        // The type defaults to 0 when the extra is missing, and both values are passed unchanged
        // to the bind call.
        type = intent.getIntExtra("third_party_type", 0);
        openid = intent.getStringExtra("third_party_openid");
        mETPhone = (EditText) findViewById(R.id.et_phone);
        mETPassword = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.btn_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                link();
            }
        });
    }


    private void link(){
        String phone =  mETPhone.getText().toString();
        String password = mETPassword.getText().toString();
        // A false check stops here, before any loading indicator is shown.
        if(!TalvefenApiUtils.checkPhone(this,phone)){
            return;
        }
        if(!TalvefenApiUtils.checkPassword(this,password)){
            return;
        }

        // Every callback branch dismisses the loading indicator before doing anything else.
        showLoading();
        ThirdpartyApi.bind(this,type,openid,phone, password, new TalvefenApiUtils.TalvefenApiCallback() {
            @Override
            public void onSuccess(JSONObject data, String sourceInfo) {
                dismissLoading();
                toast(R.string.link_success);
                String token = data.optString("access_token");
                // With an empty token, the success toast still shows, but the screen stays open
                // and no result is set.
                if(TextUtils.isEmpty(token)){
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(ThirdPartyChooseActivity.TOKEN, token);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onFail(int errorCode, String message, String sourceInfo) {
                dismissLoading();
                toast(message);
            }

            @Override
            public void onError(Exception e) {
                dismissLoading();
                toast(R.string.network_error);
            }
        });
    }

}
