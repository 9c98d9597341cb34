/*
 * Hosts the five-tab main screen. Bottom-bar taps swap a single container between fragments
 * obtained through each class's getInstance, and changeEffect highlights the matching tab. One
 * receiver listens on the local broadcast manager for three navigation actions plus connectivity,
 * and is also registered with the system for connectivity. It warns when the network is gone and
 * switches tabs for the navigation actions. Back from any tab except the device tab returns there;
 * on the device tab, two presses within 1.5 seconds exit the process.
 */
package com.talvefen.gamingchair.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.constant.Constants;
import com.talvefen.gamingchair.fragment.DeviceFragment;
import com.talvefen.gamingchair.fragment.FindFragment;
import com.talvefen.gamingchair.fragment.MallFragment;
import com.talvefen.gamingchair.fragment.MineFragment;
import com.talvefen.gamingchair.fragment.SetFragment;
import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.utils.CommonUtil;
import com.talvefen.gamingchair.utils.Globals;
import com.umeng.socialize.UMShareAPI;

import java.util.Timer;
import java.util.TimerTask;

/***
 * 主界面
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Self-reference set in initParams and cleared in onDestroy.
     */
    public MainActivity mainActivity;

    private FragmentManager mFragmentManager;
    /**
     * Fragment currently shown in fl_main_group; selectFragment compares against it to skip
     * redundant replacements.
     */
    public Fragment currentFragment;
    /**
     * Slots 0..4 hold device, mall, find, my and set in that order, and changeEffect and
     * selectFragment use the same indices.
     */
    private ImageView[] typeImages = new ImageView[5];
    private TextView[] typeTexts = new TextView[5];

    /**
     * True after a check finds no network, false again after the next check that finds one.
     */
    private boolean hasDisConnect;
    /**
     * Registered twice, locally and with the system, so onDestroy needs both unregister calls.
     */
    private MyReceiver myNetReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_main);
        Globals.initWH(this);
        // initParams must run first: initViews reaches initBottomState, which uses
        // mFragmentManager, and registerReceiverInMain needs the receiver created there.
        initParams();
        initViews();
        initViewListener();
        registerReceiverInMain();
    }

    @Override
    protected void initParams() {
        mainActivity = MainActivity.this;
        mFragmentManager = getSupportFragmentManager();
        myNetReceiver = new MyReceiver();
        super.initParams();
    }

    @Override
    protected void initViews() {
        typeImages[0] = (ImageView) findViewById(R.id.iv_device);
        typeImages[1] = (ImageView) findViewById(R.id.iv_mall);
        typeImages[2] = (ImageView) findViewById(R.id.iv_find);
        typeImages[3] = (ImageView) findViewById(R.id.iv_my);
        typeImages[4] = (ImageView) findViewById(R.id.iv_set);

        typeTexts[0] = (TextView) findViewById(R.id.tv_device);
        typeTexts[1] = (TextView) findViewById(R.id.tv_mall);
        typeTexts[2] = (TextView) findViewById(R.id.tv_find);
        typeTexts[3] = (TextView) findViewById(R.id.tv_my);
        typeTexts[4] = (TextView) findViewById(R.id.tv_set);

        // Highlights the device tab to match the DeviceFragment that initBottomState adds next.
        changeEffect(0);
        initBottomState();

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Attaches the same bottom-bar listeners that onCreate sets; setting one again simply
        // replaces the previous listener.
        initViewListener();
    }

    /**
     * 给底部导航栏设置点击事件
     */
    private void initViewListener() {
        findViewById(R.id.ll_device).setOnClickListener(this);
        findViewById(R.id.ll_mall).setOnClickListener(this);
        findViewById(R.id.ll_find).setOnClickListener(this);
        findViewById(R.id.ll_my).setOnClickListener(this);
        findViewById(R.id.ll_set).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so that later getIntent calls return it instead of the one that
        // created the activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Exactly one tab is selected for an index in 0..4; any other index leaves every tab
     * deselected.
     */
    private void changeEffect(int index) {
        for (int i = 0; i < typeImages.length; i++) {
            if (i == index) {
                typeImages[i].setSelected(true);
                typeTexts[i].setTextColor(getResources().getColor(R.color.red_color));
            } else {
                typeImages[i].setSelected(false);
                typeTexts[i].setTextColor(getResources().getColor(R.color.color999));
            }
        }
    }

    /**
     * 初始化fragment的位置
     */
    private void initBottomState() {
        FragmentTransaction transaction = mFragmentManager
                .beginTransaction();
        currentFragment = DeviceFragment.getInstance();
        // The first fragment is added. Later switches go through replace in selectFragment.
        transaction.add(R.id.fl_main_group, currentFragment);
        transaction.commit();
    }

    @Override
    // 切换fragment,改变底部图标
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_device:
                selectFragment(currentFragment,
                        DeviceFragment.getInstance());
                break;
            case R.id.ll_mall:
                selectFragment(currentFragment, MallFragment.getInstance());
                break;
            case R.id.ll_find:
                selectFragment(currentFragment, FindFragment.getInstance());
                break;
            case R.id.ll_my:
                selectFragment(currentFragment, MineFragment.getInstance());
                break;
            case R.id.ll_set:
                selectFragment(currentFragment, SetFragment.getInstance());
                break;

            default:
                break;
        }
    }

    /**
     * 根据当前的fragment和目标fragment进行切换
     *
     * @param currentView   当期fragment
     * @param selectFragment 目标fragment
     */
    public void selectFragment(Fragment currentView, Fragment selectFragment) {

        // The highlight is chosen by comparing identity with each getInstance result, so a
        // fragment that matches none of the five leaves the highlight unchanged.
        if (selectFragment == DeviceFragment.getInstance()) {
            changeEffect(0);
        } else if (selectFragment == MallFragment.getInstance()) {
            changeEffect(1);
        } else if (selectFragment == FindFragment.getInstance()) {
            changeEffect(2);
        } else if (selectFragment == MineFragment.getInstance()) {
            changeEffect(3);
        } else if (selectFragment == SetFragment.getInstance()) {
            changeEffect(4);
        }

        FragmentTransaction transaction = mFragmentManager
                .beginTransaction();
        // With no current fragment the target is always installed. Otherwise it is replaced only
        // when it differs from currentFragment, so tapping the active tab just refreshes the
        // highlight.
        if (currentView == null) {
            transaction.replace(R.id.fl_main_group, selectFragment);
            currentFragment = selectFragment;
            transaction.commit();

        } else {
            if (currentFragment != selectFragment) {
                currentFragment = selectFragment;
                transaction.replace(R.id.fl_main_group, selectFragment).commit();
            }
        }
    }

    private void registerReceiverInMain() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.talvefen.gamingchairscene");
        filter.addAction("com.talvefen.gamingchairdevice");
        filter.addAction("com.talvefen.gamingchairroom");

        // The three custom actions reach the activity only through this local registration.
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(myNetReceiver, filter);
        // 网络变化是系统广播，本地广播收不到，另在系统注册
        registerReceiver(myNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Maps the three navigation actions to tabs. Connectivity broadcasts match no case and leave
     * the tab unchanged; the device case also points DeviceFragment.mContext at this activity.
     */
    private void initAction(Intent intent) {
        switch (intent.getAction()) {
            case "com.talvefen.gamingchairdevice":
                selectFragment(currentFragment, DeviceFragment.getInstance());
                DeviceFragment.mContext = this;

                break;
            case "com.talvefen.gamingchairroom":
                selectFragment(currentFragment, MineFragment.getInstance());
                break;
            case "com.talvefen.gamingchairscene":
                selectFragment(currentFragment, MallFragment.getInstance());
                break;
        }
    }


    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The network check runs for every broadcast, so a navigation broadcast received while
            // offline also shows the disconnect toast.
            judgeNet(context);
            initAction(intent);
        }
    }

    /**
     * Shows a toast for each broadcast received while offline; hasDisConnect only records whether
     * the last check was offline.
     */
    private void judgeNet(Context context) {
        if (!CommonUtil.isNetworkAvailable()) {
            Toast.makeText(context, getResources().getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
            this.hasDisConnect = true;
        } else if (hasDisConnect) {
            hasDisConnect = false;
        }
    }

    /***
     * 销毁广播，停止线程timer
     *
     */
    @Override
    protected void onDestroy() {
        // Undoes both registrations made in registerReceiverInMain.
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(myNetReceiver);
        unregisterReceiver(myNetReceiver);
        if (mainActivity != null) {
            mainActivity = null;
        }
        if (currentFragment != null) {
            currentFragment = null;
        }
        // Stops the service's static timer and the shared Globals.timer so neither keeps firing
        // after the main screen is gone.
        BaseService.stopTimer();
        if (Globals.timer != null) {
            Globals.timer.cancel();
        }
        // 灯光页拾音用自己的录音器，这时 DeviceFragment.audioRecord 为 null
        if (Globals.isrecoding && DeviceFragment.audioRecord != null) {
            DeviceFragment.audioRecord.stop();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On the device tab, the first back shows the exit toast and sets twoPressed. A second
        // back within 1500 ms finishes and calls System.exit(0); after 1500 ms the timer clears
        // the flag and the next press starts over. Each first press creates its own Timer, which
        // cancels itself once it has run.
        if (currentFragment == DeviceFragment.getInstance()) {
            if (twoPressed) {
                finish();
                System.exit(0);
            } else {
                Toast.makeText(MainActivity.this, R.string.exit_app, Toast.LENGTH_SHORT).show();
                twoPressed = true;
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        twoPressed = false;
                        timer.cancel();// 计时线程随之结束
                    }
                }, 1500);

            }
        } else {
            // On any other tab, back switches to the device tab instead of leaving.
            selectFragment(currentFragment, DeviceFragment.getInstance());
        }
    }

    private boolean twoPressed = false;

    /**
     * Opens the dialer with Constants.customer_number through the static mContext, which must be
     * set before this is called. FLAG_ACTIVITY_NEW_TASK lets the start succeed even when that
     * context is not an activity.
     */
    public static void call() {

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(Constants.customer_number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.mContext.startActivity(intent);
    }

}
