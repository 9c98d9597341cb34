/*
 * Lets a user sign in with a phone number and an SMS code. Tapping the get-code button posts the
 * number to the SMS endpoint through OkHttpUtils. A successful reply saves the number as the login
 * account and starts a 60-second countdown on the button. A Timer thread drives the countdown and
 * reports each tick through mHandler on the main thread. The confirm button hands the number and
 * code to Globals.baseService, and the screen closes itself when the local CAST_LOGIN_SUCCESS
 * broadcast arrives.
 */
package com.talvefen.gamingchair.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.okhttputils.OkHttpUtils;
import com.okhttputils.callback.StringCallback;
import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.app.MyApplication;
import com.talvefen.gamingchair.manager.SPManage;
import com.talvefen.gamingchair.utils.CommonUtil;
import com.talvefen.gamingchair.utils.Globals;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsLoginActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Request id given to OkHttpUtils and passed back to ResultCallBack, which switches on it to
     * tell which request finished.
     */
    private static final int MSG_GET_VERIFY = 1;
    private Context mContext;
    private Button btn_confirm;
    private Button btn_pwd;
    private EditText et_phone;
    private EditText et_sms_verify;
    private Button mVerificationBtn;

    /**
     * A new Timer and task are created for each countdown, and both are cancelled together when
     * the count runs out.
     */
    private Timer mSmsTimer = null;
    private TimerTask mSmsTimerTask = null;
    /**
     * Handler message codes: MSG_SMS_TIME carries the remaining-seconds label as msg.obj, and
     * MSG_SMS_TIME_OK ends the countdown and restores the button.
     */
    public static final int MSG_SMS_TIME = 5;
    public static final int MSG_SMS_TIME_OK = 6;

    /**
     * One shared callback instance serves every request from this screen, and the request id picks
     * the branch.
     */
    private ResultCallBack mResultCallBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        initView();
        initData();
    }

    private void initView(){
        et_phone = (EditText)findViewById(R.id.id_et_phone);
        et_sms_verify = (EditText)findViewById(R.id.id_et_verify);
        mVerificationBtn = (Button)findViewById(R.id.id_btn_get_verify);
        btn_confirm = (Button)findViewById(R.id.id_btn_confirm);
        btn_pwd = (Button)findViewById(R.id.id_btn_password);
        mVerificationBtn.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_pwd.setOnClickListener(this);
    }

    private void initData(){
        mResultCallBack = new ResultCallBack();
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // it; onDestroy unregisters the same instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, new IntentFilter("CAST_LOGIN_SUCCESS"));
    }

    /**
     * 短信登录成功时登录页打开主页并关闭自己，这里跟着关闭
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.id_btn_get_verify:
                String mobile = et_phone.getText().toString().trim();
                if(TextUtils.isEmpty(mobile)){
                    CommonUtil.shortTips(getResources().getString(R.string.please_in_mobile));
                    return;
                }
                // Disabled before the request so repeated taps cannot send several codes. It is
                // re-enabled by the error path, by a non-success status that has an info message,
                // or by the end of the countdown.
                mVerificationBtn.setClickable(false);
                getVerify(mobile);
                break;
            case R.id.id_btn_confirm:
                String mobile1 = et_phone.getText().toString().trim();
                String verify = et_sms_verify.getText().toString().trim();
                if(TextUtils.isEmpty(mobile1)){
                    CommonUtil.shortTips(getResources().getString(R.string.please_in_mobile));
                    return;
                }
                if(TextUtils.isEmpty(verify)){
                    CommonUtil.shortTips(getResources().getString(R.string.please_in_verify));
                    return;
                }
                // This screen learns that login succeeded only through the CAST_LOGIN_SUCCESS
                // broadcast handled by mLoginReceiver.
                Globals.baseService.initSmsLogin(mobile1, verify);
                break;
            case R.id.id_btn_password:
                // Closes this screen and returns to the one below it in the back stack.
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * Passing true starts the countdown; passing false restores the button's clickable state,
     * colour and label once the countdown ends.
     */
    private void isClickVerify(boolean isClick){
        if (isClick){
            mSmsTimer = new Timer();
            mSmsTimerTask = new TimerTask() {
                // The counter lives inside this task, so each new countdown starts again at 60.
                int mTime = 60;

                @Override
                public void run() {
                    // The decrement comes before the check. The first run, at delay 0, posts 59s
                    // and the sixtieth posts 0s. The sixty-first run, about 60 seconds in, sees -1
                    // and ends the countdown.
                    mTime--;
                    if (mTime < 0) {
                        // This runs on the Timer's background thread, so UI changes are sent to
                        // mHandler instead of being made here.
                        mHandler.sendEmptyMessage(MSG_SMS_TIME_OK);
                        mSmsTimerTask.cancel();
                        mSmsTimer.cancel();
                    } else {
                        mHandler.obtainMessage(MSG_SMS_TIME, mTime + "s").sendToTarget();
                    }
                }
            };
            // Fires immediately, then once per second.
            mSmsTimer.schedule(mSmsTimerTask, 0, 1000);

            mVerificationBtn.setTextColor(getResources().getColor(R.color.color666));
        }else {
            mVerificationBtn.setClickable(true);
            mVerificationBtn.setTextColor(getResources().getColor(R.color.color888));
            mVerificationBtn.setText("获取验证码");
        }
    }

    private void getVerify(String mobile){
        OkHttpUtils.post().url("https://api.chairvendor.example/v1.0/sms/send").addParams("mobile", mobile)
                .id(MSG_GET_VERIFY).build().execute(mResultCallBack);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
        if (mSmsTimer != null) mSmsTimer.cancel();// 离开页面不再倒计时
    }

    /**
     * Created on the main thread when the activity is constructed, so it handles messages on the
     * main looper, where changing the button is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SMS_TIME:
                    mVerificationBtn.setText(msg.obj.toString());
                    break;
                case MSG_SMS_TIME_OK:
                    isClickVerify(false);
                    break;
            }
        }
    };

    /**
     * Receives OkHttpUtils results for requests this screen starts; the id argument is the value
     * passed to .id() in getVerify.
     */
    private class ResultCallBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            switch (id){
                case MSG_GET_VERIFY:
                    CommonUtil.shortTips(getResources().getString(R.string.get_verify_failed));
                    mVerificationBtn.setClickable(true);
                    break;
            }
        }

        @Override
        public void onResponse(String response, int id) {
            switch (id) {
                case MSG_GET_VERIFY:
                    if(!TextUtils.isEmpty(response)){
                        try {
                            JSONObject jo = new JSONObject(response);
                            if(jo.has("status")){
                                // Only this exact status string counts as success. Any other
                                // status shows the server's info text when the reply has one.
                                if(jo.getString("status").equals("成功")){
                                    if(!TextUtils.isEmpty(et_phone.getText().toString().trim())){
                                        // Stores the number as the login account, with an empty
                                        // second value, before the countdown starts.
                                        SPManage.saveLoginAccount(et_phone.getText().toString().trim(),"",SmsLoginActivity.this);
                                        CommonUtil.shortTips(getResources().getString(R.string.send_code)+et_phone.getText().toString().trim());
                                        isClickVerify(true);
                                    }
                                }else {
                                    if(jo.has("info")){
                                        CommonUtil.shortTips(jo.getString("info"));
                                        mVerificationBtn.setClickable(true);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError(null, e, id);// 回复读不懂时同请求失败：提示并恢复按钮
                        }
                    }
                    break;

            }
        }

    }
}
