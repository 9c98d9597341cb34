/*
 * Handles sign-in. On creation it requests a set of runtime permissions, starts BaseService once
 * at least seven are reported granted, and prefills the account field from stored preferences.
 * Password login hands the username and hashed password to Globals.baseService, then waits for a
 * local "CAST_LOGIN_SUCCESS" broadcast before opening MainActivity. Third-party login runs an
 * OAuth step and asks ThirdpartyApi about the returned openid. It then either logs in with a
 * returned token or opens ThirdPartyChooseActivity, whose token comes back through
 * onActivityResult. Every click is gated by the grant count kept in permissonleng.
 */
package com.talvefen.gamingchair.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.app.MyApplication;
import com.talvefen.gamingchair.constant.Constants;
import com.talvefen.gamingchair.manager.SPManage;
import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.umeng.MyUmengUtils;
import com.talvefen.gamingchair.umeng.ThirdpartyApi;
import com.talvefen.gamingchair.utils.CommonUtil;
import com.talvefen.gamingchair.utils.Globals;
import com.talvefen.gamingchair.utils.TalvefenApiUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Request code for ThirdPartyChooseActivity; onActivityResult reads the token only when a
     * result carries this code together with RESULT_OK.
     */
    private static final int THIRD_PARTY_LOGIN = 333;

    private EditText et_phone_email, et_pwd;
    private Button tv_register, tv_forget_pwd, btn_login, btn_sms;

    /**
     * Created and registered in initData, unregistered in onDestroy.
     */
    private DateReceiver mDataReceiver = null;

    /**
     * Size of the list last passed to onPermissionsGranted. It stays 0 until that callback runs,
     * so checkPermissions rejects every click before then.
     */
    private int permissonleng = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApplication.getInstance().addActivity(this);
        // When every permission is already held, this call reaches onPermissionsGranted
        // synchronously and starts BaseService before the views are built.
        requestPermission();
        initView();
        // initData writes into the EditTexts, so it must run after initView has looked them up.
        initData();
    }

    private void initView() {
        et_phone_email = (EditText) findViewById(R.id.id_et_phone_email);
        et_pwd = (EditText) findViewById(R.id.id_et_pwd);
        btn_login = (Button) findViewById(R.id.id_btn_login);
        btn_sms = (Button) findViewById(R.id.id_btn_sms_login);
        tv_register = (Button) findViewById(R.id.id_tv_register);
        tv_forget_pwd = (Button) findViewById(R.id.id_tv_forget_pwd);
        btn_login.setOnClickListener(this);
        btn_sms.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
        findViewById(R.id.iv_wechat).setOnClickListener(this);
        findViewById(R.id.iv_weibo).setOnClickListener(this);
    }

    private void initData() {
        mDataReceiver = new DateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CAST_LOGIN_SUCCESS");
        filter.addAction("CAST_LOGIN_ERROR");
        // Registration with the local broadcast manager means only senders inside this process can
        // reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDataReceiver, filter);

        // Prefill needs at least two stored entries: index 0 goes to the account field and index 1
        // to the password field. A field whose entry is empty is left untouched.
        if (SPManage.getLoginAccount(LoginActivity.this).size() > 1) {
            if (!TextUtils.isEmpty(SPManage.getLoginAccount(LoginActivity.this).get(0)))
                et_phone_email.setText(SPManage.getLoginAccount(LoginActivity.this).get(0));
            if (!TextUtils.isEmpty(SPManage.getLoginAccount(LoginActivity.this).get(1)))
                et_pwd.setText(SPManage.getLoginAccount(LoginActivity.this).get(1));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, a focused EditText touched outside its bounds loses the keyboard.
        // The event is still passed on, so the touched view reacts as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only for a focused EditText touched outside its window rectangle. For example,
     * a field at (40,300) sized 600x120 spans y 300..420: a touch at (100,350) keeps the keyboard,
     * while (100,450) hides it. The comparisons are strict, so a touch exactly on an edge counts
     * as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // Skips the input-method call when the view has no window token.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Requests ten permissions under request code 2. When all are already held, passing the full
     * list of ten to onPermissionsGranted clears its threshold of seven.
     */
    public void requestPermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.VIBRATE,
                Manifest.permission.SYSTEM_ALERT_WINDOW};
        System.out.println("request permission ");
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            System.out.println("permission request  1");
            EasyPermissions.requestPermissions(this, "程序需要开启蓝牙等权限", 2, perms);
        } else {
            System.out.println("permission done");
            // 权限已全部开启时不再询问，同样启动服务
            onPermissionsGranted(2, Arrays.asList(perms));
        }

    }

    /**
     * Click gate: fewer than seven recorded grants shows a restart tip and returns false. The
     * threshold is the one onPermissionsGranted uses, so clicks proceed only after that callback
     * has started BaseService at least once.
     */
    private boolean checkPermissions() {
        if (permissonleng < 7) {
            CommonUtil.shortTips("请重新启动程序，并开启全部权限，否则程序无法运行！");
            return false;
        } else return true;
    }

    @Override
    public void onClick(View v) {

        if (!checkPermissions()) return;

        switch (v.getId()) {
            case R.id.id_btn_login: {
                String username = et_phone_email.getText().toString().trim();
                String password = et_pwd.getText().toString().trim();
                // The hash, not the typed text, is what initLogin receives.
                password = CommonUtil.MD5(password);

                if (TextUtils.isEmpty(username)) {
                    CommonUtil.shortTips(getResources().getString(R.string.please_in_username));
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    CommonUtil.shortTips(getResources().getString(R.string.please_in_password));
                    return;
                }

                // Length is measured on the untrimmed field text and both limits are inclusive: 5
                // characters are rejected, 6 and 16 are accepted, 17 is rejected.
                if (et_pwd.getText().toString().length() < 6 || et_pwd.getText().toString().length() > 16) {
                    CommonUtil.shortTips("请输入6到16位密码");
                    return;
                }

                // 只记账号，密码不存到设备上
                SPManage.saveLoginAccount(username.toLowerCase(), "", LoginActivity.this);

                // No navigation happens here. MainActivity opens only when DateReceiver later gets
                // CAST_LOGIN_SUCCESS.
                Globals.baseService.initLogin(username, password);
                break;
            }

            case R.id.id_btn_sms_login:
                startActivity(new Intent(this, SmsLoginActivity.class));
                break;

            case R.id.id_tv_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;

            case R.id.id_tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;

            // Each social button first checks that the client app is installed. The number passed
            // to loginThirdParty (1, 2 or 3) travels on to ThirdpartyApi.check and to
            // ThirdPartyChooseActivity.
            case R.id.iv_qq:
                if (!MyUmengUtils.isQQInstalled(this)) {
                    Toast.makeText(this, R.string.no_qq, Toast.LENGTH_SHORT).show();
                    return;
                }
                loginThirdParty(SHARE_MEDIA.QQ, 1);
                break;

            case R.id.iv_wechat:
                if (!MyUmengUtils.isWechatInstalled(this)) {
                    Toast.makeText(this, R.string.no_wechat, Toast.LENGTH_SHORT).show();
                    return;
                }
                loginThirdParty(SHARE_MEDIA.WEIXIN, 2);
                break;

            case R.id.iv_weibo:
                if (!MyUmengUtils.isSinaWeiboInstalled(this)) {
                    Toast.makeText(this, R.string.no_weibo, Toast.LENGTH_SHORT).show();
                    return;
                }
                loginThirdParty(SHARE_MEDIA.SINA, 3);
                break;
        }
    }

    /**
     * The loading indicator shown here is dismissed on every path: by onFail below, or by one of
     * the three callbacks in checkThirdUser after a successful authorisation.
     */
    private void loginThirdParty(SHARE_MEDIA type, final int thirdPartyType) {
        showLoading();
        MyUmengUtils.OAuth(this, type, new MyUmengUtils.OAuthCallback() {
            @Override
            public void onSuccess(String openid, String userName, String icon) {
                checkThirdUser(thirdPartyType, openid, userName, icon);
            }

            @Override
            public void onFail(boolean cancelled, Throwable e) {
                dismissLoading();
            }
        });
    }

    /**
     * A null or empty token leaves the user on this screen. Otherwise the token goes into the
     * shared Constants field, the application is marked logged in, and this activity finishes so
     * that back does not return to it.
     */
    private void saveTokenAndLogin(String token) {
        if (TextUtils.isEmpty(token))
            return;

        Constants.access_token = token;

        MyApplication.getInstance().setxHttpLogin(true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The server's answers for the openid are handled in onFail. Code 30117 opens
     * ThirdPartyChooseActivity with the profile data; 30118 carries an access_token under
     * result_data and logs in directly; any other code is shown as a toast.
     */
    private void checkThirdUser(final int thirdPartyType, final String openid, final String userName, final String icon) {
        ThirdpartyApi.check(this, thirdPartyType, openid,
                new TalvefenApiUtils.TalvefenApiCallback() {
                    @Override
                    public void onSuccess(JSONObject dataObject, String sourceInfo) {
                        dismissLoading();
                    }

                    @Override
                    public void onFail(int code, String message, String result) {
                        dismissLoading();
                        switch (code) {
                            case 30117:
                                Intent intent = new Intent(LoginActivity.this, ThirdPartyChooseActivity.class);
                                intent.putExtra("third_party_type", thirdPartyType);
                                intent.putExtra("user_nickname", userName);
                                intent.putExtra("third_party_openid", openid);
                                intent.putExtra("user_avatar", icon);
                                startActivityForResult(intent, THIRD_PARTY_LOGIN);
                                break;
                            case 30118:
                                JSONObject object = null;
                                // An unparsable result body is only logged and the user stays on
                                // this screen.
                                try {
                                    object = new JSONObject(result);
                                    // Without result_data nothing happens. optString yields an
                                    // empty string for a missing access_token, and
                                    // saveTokenAndLogin ignores that.
                                    if (object.has("result_data")) {
                                        String access_token = object.getJSONObject("result_data").optString("access_token");
                                        saveTokenAndLogin(access_token);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                toast(message);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissLoading();
                        toast(R.string.network_error);
                    }
                });
    }

    /**
     * Opens MainActivity and finishes this screen on CAST_LOGIN_SUCCESS. Any other registered
     * action passes through with no effect.
     */
    private class DateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CAST_LOGIN_SUCCESS")) {
                Intent intent1 = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent1);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; the receiver must not outlive the activity.
        LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(mDataReceiver);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Records how many permissions were granted and starts BaseService once the count reaches
     * seven. For example, granting 8 of the 10 starts it; granting 6 does not, and
     * checkPermissions then blocks clicks as well.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        System.out.println("perms length " + perms.size());

        permissonleng = perms.size();

        if (perms.size() >= 7) {
            System.out.println("done!!!!!!!!!");
            startService(new Intent(this, BaseService.class));

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        System.out.println("perms length 2" + permissions.length);

        // EasyPermissions turns the raw system result into calls to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the share library, which needs it to finish its authorisation
        // flow.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == THIRD_PARTY_LOGIN &&
                data != null) {
            saveTokenAndLogin(data.getStringExtra("token"));
        }
    }
}
