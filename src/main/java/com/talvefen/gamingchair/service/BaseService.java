package com.talvefen.gamingchair.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.app.MyApplication;
import com.talvefen.gamingchair.constant.Constants;
import com.talvefen.gamingchair.utils.CommonUtil;
import com.talvefen.gamingchair.utils.Globals;
import com.talvefen.gamingchair.utils.TalvefenApiUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 后台服务：登录、与椅子的蓝牙连接、久坐提醒
 */
public class BaseService extends Service {
    public static boolean bluetooth_connect = false;
    public static String mBluetoothDeviceAddress = "";

    public List<String> musics = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Globals.baseService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void stopTimer() {
    }

    public boolean sendRXCharacteristic(byte[] value) {
        return false;
    }

    /**
     * 账号密码登录，结果以本地广播 CAST_LOGIN_SUCCESS / CAST_LOGIN_ERROR 告知
     */
    public void initLogin(String username, String md5Password) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("user_mobile", username);
        params.put("password", md5Password);
        login(params);
    }

    /**
     * 手机号验证码登录，结果同 initLogin
     */
    public void initSmsLogin(String mobile, String validCode) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("user_mobile", mobile);
        params.put("valid_code", validCode);
        login(params);
    }

    private void login(TreeMap<String, String> params) {
        TalvefenApiUtils.post(this, "https://api.chairvendor.example/v2.0/user/login", params, new TalvefenApiUtils.TalvefenApiCallback() {
            @Override
            public void onSuccess(JSONObject dataObject, String sourceInfo) {
                Constants.access_token = dataObject.optString("access_token");
                MyApplication.getInstance().setxHttpLogin(true);
                LocalBroadcastManager.getInstance(BaseService.this).sendBroadcast(new Intent("CAST_LOGIN_SUCCESS"));
            }

            @Override
            public void onFail(int resultCode, String message, String sourceInfo) {
                CommonUtil.shortTips(message);
                LocalBroadcastManager.getInstance(BaseService.this).sendBroadcast(new Intent("CAST_LOGIN_ERROR"));
            }

            @Override
            public void onError(Exception e) {
                CommonUtil.shortTips(R.string.network_error);
                LocalBroadcastManager.getInstance(BaseService.this).sendBroadcast(new Intent("CAST_LOGIN_ERROR"));
            }
        });
    }
}
