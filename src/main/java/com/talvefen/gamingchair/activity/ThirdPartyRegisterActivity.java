/*
 * Registers a new phone account tied to a third-party sign-in. getSMSCode asks the server to send
 * a code, keeps the returned ticket and starts a countdown on the send button. register checks the
 * phone, ticket, code and password, sends them to registerUrl together with the third-party fields
 * from the intent extras, and returns the access token to the caller as a RESULT_OK result.
 * mValidTicket links the two calls, so a code must be requested on this screen before register
 * will proceed.
 */
package com.talvefen.gamingchair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.utils.TalvefenApiUtils;

import java.util.TreeMap;

import org.json.JSONObject;

public class ThirdPartyRegisterActivity extends BaseAppCompatActivity {

    private EditText mETPhone;
    private EditText mETCode;
    private EditText mETPassword;
    private TextView mSendCode;

    private int type;
    private String openid;
    private String avatar;
    private String nickName;
    /**
     * Ticket from the code request; register stops early while it is empty.
     */
    private String mValidTicket;
    /**
     * Built once and restarted on each new send, then cancelled in onDestroy.
     */
    private CountDownTimer mCountDownTimer;
    // RegisterActivity and ForgetPwdActivity reuse this screen with their own endpoint.
    protected String registerUrl = "https://api.chairvendor.example/v2.0/thirdparty/register";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_register);

        Intent intent = getIntent();
        type = intent.getIntExtra("third_party_type", 0);
        openid = intent.getStringExtra("third_party_openid");
        avatar = intent.getStringExtra("user_avatar");
        nickName = intent.getStringExtra("user_nickname");


        mETPhone = (EditText) findViewById(R.id.et_phone);
        mETPassword = (EditText) findViewById(R.id.et_pwd);
        mETCode = (EditText) findViewById(R.id.et_code);
        mSendCode = (TextView) findViewById(R.id.tv_get_code);

        mSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSMSCode();
            }
        });

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void getSMSCode(){
        String phone = mETPhone.getText().toString();
        if(!TalvefenApiUtils.checkPhone(this,phone)){
            return;
        }
        // Disabled during the request. Every failure path re-enables it, while success leaves it
        // disabled until the countdown finishes.
        mSendCode.setEnabled(false);
        // Parameters are kept in a TreeMap, so they are ordered by key when handed to
        // TalvefenApiUtils.post.
        TreeMap<String,String> params = new TreeMap<>();
        params.put("mobile", phone);
        // Fixed type and area code values are sent with every code request.
        params.put("type", "1");
        params.put("area_code", "86");

        TalvefenApiUtils.post(this, "https://api.chairvendor.example/v2.0/common/message_valid", params, new TalvefenApiUtils.TalvefenApiCallback() {
            @Override
            public void onSuccess(JSONObject data, String sourceInfo) {
                mValidTicket = data.optString("ticket");
                // A reply without a ticket is treated like a network error.
                if (!TextUtils.isEmpty(mValidTicket)) {
                    toast(R.string.validate_has_been_sent);
                    countDown();
                } else {
                    mSendCode.setEnabled(true);
                    toast(R.string.network_error);
                }
            }

            @Override
            public void onFail(int code, String message, String sourceInfo) {
                mSendCode.setEnabled(true);
                toast(message);
            }

            @Override
            public void onError(Exception e) {
                mSendCode.setEnabled(true);
                toast(R.string.network_error);
            }
        });
    }

    private void countDown(){
        if (mCountDownTimer == null) {
            // Runs for 120000 ms in total, with one tick per second.
            mCountDownTimer = new CountDownTimer(120000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 119500 ms left shows 119 S; the count runs
                    // down toward 0 before onFinish restores the label.
                    long curr = millisUntilFinished / 1000;
                    mSendCode.setText(String.format("%d S", curr));
                }
                public void onFinish() {
                    mSendCode.setEnabled(true);
                    mSendCode.setText(R.string.get_verify);
                }
            };
        }
        // Calling start() on the existing timer restarts the full 120 seconds.
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) mCountDownTimer.cancel();// 离开页面不再倒计时
    }

    private void register(){
        String phone = mETPhone.getText().toString();
        String password = mETPassword.getText().toString();
        String code = mETCode.getText().toString();
        if(!TalvefenApiUtils.checkPhone(this,phone)){
            return;
        }
        // Checked before the code, so the user is first told to request one.
        if(TextUtils.isEmpty(mValidTicket)){
            toast(R.string.please_get_validate);
            return;
        }
        if(TextUtils.isEmpty(code)){
            toast(R.string.please_enter_validate);
            return;
        }
        if(!TalvefenApiUtils.checkPassword(this,password)){
            return;
        }

        showLoading();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("third_party_type", String.valueOf(type));
        params.put("third_party_openid", openid);
        params.put("user_mobile", phone);
        // Only the lowercase MD5 of the password is sent, not the typed text.
        params.put("password", TalvefenApiUtils.LowerCaseMD5(password));
        params.put("valid_code", code);
        params.put("ticket", mValidTicket);
        params.put("user_nickname", nickName);
        params.put("user_avatar", avatar);

        TalvefenApiUtils.post(this, registerUrl, params, new TalvefenApiUtils.TalvefenApiCallback() {
            @Override
            public void onSuccess(JSONObject data, String sourceInfo) {
                dismissLoading();
                String token = data.optString("access_token");
                // An empty token ends here without setting a result, which leaves the screen open.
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
