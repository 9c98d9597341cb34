/*
 * Launch screen that decides where the app opens. onCreate registers a local receiver for
 * CAST_LOGIN_SUCCESS and immediately queues message 2561. When mHandler handles that message, it
 * opens MainActivity if MyApplication reports a logged-in state and LoginActivity otherwise, then
 * finishes this screen with a fade. A login broadcast that arrives while this screen is alive also
 * opens MainActivity. doneAlpha plays a two-second animation on the loading image and queues the
 * same 2561 message when the animation ends.
 */
package com.talvefen.gamingchair.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.app.MyApplication;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class StartActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {
    private Animation animation;// 动画
    private ImageView mBgIv = null;
    private Context mContext = null;
    /**
     * Animation length in milliseconds: 2 * 1000 = 2000.
     */
    private int ANIMATION_TIME = 2 * 1000;// 动画时间
    /**
     * Reused by the 2561 handler, where setClass points it at the chosen screen.
     */
    private Intent intent = new Intent();
    private DataReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        mContext = this;
        mBgIv = (ImageView) findViewById(R.id.iv_loading);

        receiver = new DataReceiver();
        IntentFilter filter = new IntentFilter("CAST_LOGIN_SUCCESS");
        filter.setPriority(1000);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                filter);

        // Queued rather than handled inline, so navigation runs after onCreate has returned and
        // the layout is set.
        mHandler.sendEmptyMessage(2561);

    }

    /**
     * Asks only when at least one permission is missing; request code 2 comes back through
     * onRequestPermissionsResult.
     */
    public void requestPermission() {
        String[] perms = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO};
        System.out.println("request permission ");
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "程序需要开启蓝牙等权限", 2, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to EasyPermissions, which reports back through onPermissionsGranted or
        // onPermissionsDenied on this object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Granted and denied results are both ignored, and navigation does not wait for either.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    protected void onDestroy() {
        if (animation != null) {
            animation = null;
        }
        if (intent != null) {
            intent = null;
        }
        if (mContext != null) {
            mContext = null;
        }
        // Unregisters the instance registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        System.gc();
        super.onDestroy();
    }

    /**
     * Runs on the main looper, so startActivity and finish are called on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 加载结束，跳转主页或登录页
                case 2561:
                    // Login state comes from the application object. Both branches finish this
                    // screen, so Back does not return to it.
                    if (MyApplication.getInstance().isxHttpLogin()) {
                        intent.setClass(StartActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        intent.setClass(StartActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    // Called after startActivity so a fade replaces the default transition.
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 加载动画和欢迎页结束处理
     */
    public void doneAlpha() {
        // A null result skips the animation, and then 2561 is never sent from here.
        animation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
        if (animation != null) {
            animation.setDuration(ANIMATION_TIME); // 动画维持的时间，单位毫秒
            // Keeps the image in the animation's final state instead of letting it snap back.
            animation.setFillAfter(true); // 设置动画结束后的效果
            mBgIv.startAnimation(animation);// 启动动画
            // 动画状态监听
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Sends the same message as onCreate, so both paths share the routing in
                    // mHandler.
                    mHandler.sendEmptyMessage(2561);
                }
            });
        }
    }

    private class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Switches on the action string; only CAST_LOGIN_SUCCESS is handled.
            switch (action) {
                case "CAST_LOGIN_SUCCESS":
                    Intent intent1 = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent1);
                    finish();
                    // 登录成功界面跳转
                    break;
            }
        }
    }
}
