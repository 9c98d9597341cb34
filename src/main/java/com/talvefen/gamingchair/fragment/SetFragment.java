/*
 * Shows the chair's settings screen and keeps it in step with status packets that the chair sends
 * over Bluetooth. The local broadcast receiver copies each status packet into the shared Device
 * object and posts message 1 to mHandler, which then redraws the switches, labels and row states
 * from that object. The timing dialogs, sedentary dialog and switch listeners write the user's
 * choices back, either into SharedPreferences through SPManage or as command frames through
 * Globals.baseService. Those frames use the Device values, so local edits and incoming packets
 * share one mirror of the chair's state. The screen also covers the update check with its download
 * and install, and sharing to WeChat.
 */
package com.talvefen.gamingchair.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.activity.LightAtmosphereActivity;
import com.talvefen.gamingchair.activity.MusicalRhythmActivity;
import com.talvefen.gamingchair.activity.SetActivity;
import com.talvefen.gamingchair.bean.Device;
import com.talvefen.gamingchair.constant.Constants;
import com.talvefen.gamingchair.manager.SPManage;
import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.umeng.MyUmengUtils;
import com.talvefen.gamingchair.update.DownloadNotification;
import com.talvefen.gamingchair.update.TalvefenUpdateUtils;
import com.talvefen.gamingchair.update.UpdateDialogFragment;
import com.talvefen.gamingchair.utils.CommonUtil;
import com.talvefen.gamingchair.utils.Globals;
import com.talvefen.gamingchair.utils.HexDump;
import com.talvefen.gamingchair.views.NormalDialog;
import com.talvefen.gamingchair.views.PickerView;
import com.talvefen.gamingchair.views.SlideSwitchView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设置
 */
public class SetFragment extends BaseFragment implements View.OnClickListener, NormalDialog.OnItemClickListener {

    /**
     * Shared by the three picker dialogs: each dialog resets these, its pickers overwrite them
     * through onSelect, and its OK button reads them. They are static, so every instance and every
     * open dialog uses the same pair.
     */
    private static int hour = 0;
    private static int minute = 0;
    /**
     * Set in onCreateView from the inflater. Toasts, preferences and intents use it, so they keep
     * working after getContext() has turned null.
     */
    private static Context mContext;
    /**
     * Lazily created single instance that getInstance returns. It survives view re-creation, so
     * fields such as device and isDownloading carry over.
     */
    private static SetFragment instance;
    private View ll_check_update;
    private TextView tv_version;
    private View iv_version_red_dot;
    private View iv_version_arrow;
    private View tv_version_up_to_date;
    /**
     * True from the download's start callback until completed or error. While it is true,
     * showUpdateDialog returns at once, so a second download cannot begin.
     */
    private boolean isDownloading = false;
    private DownloadNotification downloadNotification;
    private NormalDialog mNormalDialog = null;
    private LinearLayout ll_light_timing;
    private LinearLayout ll_music_timing;
    private LinearLayout ll_music_mode;
    private LinearLayout ll_light_mode;
    private LinearLayout ll_jiuzuo_tip;
    private SlideSwitchView sb_mode, sb_sedentary_tip;
    private SlideSwitchView sb_timing, sb_off_on;
    private TextView tv_music_timing, tv_light_timing;
    private TextView tv_music_mode, tv_light_mode, tv_music_status, tv_light_status;
    private TextView tv_music_time, tv_light_time, tv_jiuzuo_timing;
    private TextView tv_jiuzuo_time, tv_on_off_time, tv_off_timing;
    private ProgressDialog shareddialog;
    private Button btn_share;
    private View convertView;
    /**
     * True when the timer switch is in its enabled (unchecked) position. changeLightTiming and
     * changeMusicTiming return without a dialog unless it is set, and their frames use it as the
     * flag byte.
     */
    private boolean is_timing = false;
    /**
     * Written by the auto-off switch listener to mirror its enabled (unchecked) position.
     */
    private boolean is_timing_on_off = false;
    private int lastTimingSwitch = 0;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                // device is set in its field declaration and never reassigned in this class, so
                // this guard only returns if that changes.
                if (device == null) {
                    return;
                } else {
                    // lastTimingSwitch holds the last timer switch value applied to the UI. The switch is
                    // only reset when the device reports a change, so a user toggle is not
                    // overwritten by every status packet. initData resets it to -1, so the first
                    // status for each new view sets the switch.
                    if (lastTimingSwitch != device.getLight_music_time_switch()) {
                        // A device value of 1 means timing is enabled. On these switches the
                        // enabled state is the unchecked position, and the labels turn dark
                        // (color666). Any other value checks the switch and greys the labels.
                        if (device.getLight_music_time_switch() == 1) {
                            is_timing = true;
                            sb_timing.setChecked(false);
                            tv_music_timing.setTextColor(getResources().getColor(R.color.color666));
                            tv_light_timing.setTextColor(getResources().getColor(R.color.color666));
                            tv_music_time.setTextColor(getResources().getColor(R.color.color666));
                            tv_light_time.setTextColor(getResources().getColor(R.color.color666));
                        } else {
                            is_timing = false;
                            sb_timing.setChecked(true);
                            tv_music_timing.setTextColor(getResources().getColor(R.color.color999));
                            tv_light_timing.setTextColor(getResources().getColor(R.color.color999));
                            tv_music_time.setTextColor(getResources().getColor(R.color.color999));
                            tv_light_time.setTextColor(getResources().getColor(R.color.color999));
                        }
                        lastTimingSwitch = device.getLight_music_time_switch();
                    }


                    try {
                        // The music label shows opened only when the chair reports 1 and the local
                        // MusicalRhythmActivity player also exists and is playing. If the player
                        // check throws, the trace is printed and the label stays as it was.
                        if (device.getMusic_status() == 1 && MusicalRhythmActivity.mp != null && MusicalRhythmActivity.mp.isPlaying()) {
                            if (tv_music_status != null)
                                tv_music_status.setText(getResources().getString(R.string.opened));
                        } else {
                            if (tv_music_status != null)
                                tv_music_status.setText(getResources().getString(R.string.close));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (device.getLight_status() == 1) {
                        if (tv_light_status != null)
                            tv_light_status.setText(getResources().getString(R.string.opened));
                    } else {
                        if (tv_light_status != null)
                            tv_light_status.setText(getResources().getString(R.string.close));
                    }

                    // Each timer is sent as two bytes of minutes: high * 256 + low. For example,
                    // high 1 and low 44 display as 300 minutes.
                    tv_light_time.setText((device.getLight_time_s_h() * 256 + device.getLight_time_s_l()) + ""
                            + " " + getResources().getString(R.string.minute));
                    tv_music_time.setText((device.getMusic_time_s_h() * 256 + device.getMusic_time_s_l()) + ""
                            + " " + getResources().getString(R.string.minute));
                    // The sedentary switch is driven by the stored preference, not by the packet.
                    // A stored true means the reminder is on: the switch is unchecked, the row
                    // clickable and the texts dark.
                    if (SPManage.getSedentaryTip(mContext, false)) {
                        sb_sedentary_tip.setChecked(false);
                        ll_jiuzuo_tip.setClickable(true);
                        tv_jiuzuo_timing.setTextColor(getResources().getColor(R.color.color666));
                        tv_jiuzuo_time.setTextColor(getResources().getColor(R.color.color666));
                    } else {
                        sb_sedentary_tip.setChecked(true);
                        ll_jiuzuo_tip.setClickable(false);
                        tv_jiuzuo_timing.setTextColor(getResources().getColor(R.color.color999));
                        tv_jiuzuo_time.setTextColor(getResources().getColor(R.color.color999));
                    }
                    // 定时关机开关跟随椅子（未选中为开）
                    sb_off_on.setChecked(device.getTime_off() != 1);
                    // Both auto-off texts turn dark only when time_off is 1, matching the
                    // unchecked switch set just above.
                    tv_off_timing.setTextColor(getResources().getColor(device.getTime_off() == 1 ? R.color.color666 : R.color.color999));
                    tv_on_off_time.setTextColor(getResources().getColor(device.getTime_off() == 1 ? R.color.color666 : R.color.color999));
                    // Every status packet forces the mode switch unchecked and makes the music,
                    // light and both timing rows clickable. The timing rows become clickable even
                    // when the timer switch is off, but their dialogs still return early unless
                    // is_timing is set.
                    sb_mode.setChecked(false);
                    ll_light_mode.setClickable(true);
                    ll_music_mode.setClickable(true);
                    tv_music_mode.setTextColor(getResources().getColor(R.color.color666));
                    tv_music_status.setTextColor(getResources().getColor(R.color.color666));
                    tv_light_mode.setTextColor(getResources().getColor(R.color.color666));
                    tv_light_status.setTextColor(getResources().getColor(R.color.color666));
                    ll_light_timing.setClickable(true);
                    ll_music_timing.setClickable(true);
                }
            }
        }

        ;
    };
    /**
     * Mutable mirror of the last status packet. The timing dialogs also write their new minute
     * values into it, and frames for the other timer read the current value from it.
     */
    private Device device = new Device();
    /**
     * Only the status action is added to the filter in onCreateView. The close-notification branch
     * posts message 2, which the handler does not act on.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.hzx.gamingchair.close.notification":
                    System.out.println("提醒过了！关闭提醒");
                    mHandler.sendEmptyMessage(2);
                    break;
                case "com.hzx.gamingchair.get.device.status":


                    // Copies the packet byte by byte into device: indices 2 to 8 hold sit/stand,
                    // music and light status, light mode and RGB; 9 and 10 the sit time; 11 to 15
                    // the timer switch and its two timers; 16 to 18 the auto-off. A null packet,
                    // or one of 15 bytes or fewer, is dropped before any field changes.
                    byte[] data = intent.getByteArrayExtra("status");
                    if (data == null || data.length <= 15)
                        return;

                    //是否久坐
                    device.setSit_stand(HexDump.Byte2Int(data[2]));
                    //是否音乐灯光
                    device.setMusic_status(HexDump.Byte2Int(data[3]));
                    device.setLight_status(HexDump.Byte2Int(data[4]));
                    System.out.println("id_ll_light_mode;;;;;;;;;;" + HexDump.Byte2Int(data[3]) + "   " + HexDump.Byte2Int(data[4]));

                    //灯光模式
                    device.setLightAtmosphereMode(HexDump.Byte2Int(data[5]));
                    //颜色
                    device.setRed(HexDump.Byte2Int(data[6]));
                    device.setGreen(HexDump.Byte2Int(data[7]));
                    device.setBlue(HexDump.Byte2Int(data[8]));
                    //久坐时间
                    device.setSit_time_l(HexDump.Byte2Int(data[9]));
                    device.setSit_time_h(HexDump.Byte2Int(data[10]));

                    //音乐灯光定时
                    device.setLight_music_time_switch(HexDump.Byte2Int(data[11]));
                    device.setMusic_time_s_l(HexDump.Byte2Int(data[12]));
                    device.setMusic_time_s_h(HexDump.Byte2Int(data[13]));
                    device.setLight_time_s_l(HexDump.Byte2Int(data[14]));
                    device.setLight_time_s_h(HexDump.Byte2Int(data[15]));

                    //定时，倒计时关机
                    device.setTime_off(HexDump.Byte2Int(data[16]));
                    device.setTime_off_l(HexDump.Byte2Int(data[17]));
                    device.setTime_off_h(HexDump.Byte2Int(data[18]));

                    // The views are updated in mHandler, not here, so the redraw runs on the
                    // handler's thread.
                    mHandler.sendEmptyMessage(1);
                    break;

            }
        }
    };

    /**
     * Returns the one shared instance, creating it on the first call. Later calls ignore any state
     * of the fragment and return the same object.
     */
    public static Fragment getInstance() {
        if (instance == null)
            instance = new SetFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The receiver is registered before the one-byte command is written, so a status broadcast
        // that comes after the command is already received. The matching unregister is in
        // onDestroyView, and each new view registers again.
        convertView = inflater.inflate(R.layout.activity_set, container, false);

        mContext = inflater.getContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hzx.gamingchair.get.device.status");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);

        // The command is written only while BaseService reports a connection. Otherwise the screen
        // waits for a status broadcast that comes by other means.
        if (BaseService.bluetooth_connect)
            Globals.baseService.sendRXCharacteristic(new byte[]{0x0A});

        // initView must run first, because initData attaches listeners to the views that initView
        // looks up.
        initView(convertView);

        initData();


        return convertView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up every control in the inflated layout and sets the initial music label. Listeners
     * and clickability are left to initData.
     */
    private void initView(View convertView) {
        // 设置控件
        sb_mode = (SlideSwitchView) convertView.findViewById(R.id.id_sb_mode);
        sb_timing = (SlideSwitchView) convertView.findViewById(R.id.id_sb_timing);
        sb_sedentary_tip = (SlideSwitchView) convertView.findViewById(R.id.id_sb_tip);
        sb_off_on = (SlideSwitchView) convertView.findViewById(R.id.id_sb_timing_off);
        ll_music_mode = (LinearLayout) convertView.findViewById(R.id.id_ll_music_mode);
        ll_light_mode = (LinearLayout) convertView.findViewById(R.id.id_ll_light_mode);
        ll_music_timing = (LinearLayout) convertView.findViewById(R.id.id_ll_music_timing);
        ll_light_timing = (LinearLayout) convertView.findViewById(R.id.id_ll_light_timing);
        ll_jiuzuo_tip = (LinearLayout) convertView.findViewById(R.id.id_ll_jiuzuo_timing);
        tv_music_mode = (TextView) convertView.findViewById(R.id.id_tv_music_mode);
        tv_light_mode = (TextView) convertView.findViewById(R.id.id_tv_light_mode);
        tv_music_timing = (TextView) convertView.findViewById(R.id.id_tv_music_timing);
        tv_light_timing = (TextView) convertView.findViewById(R.id.id_tv_light_timing);
        tv_off_timing = (TextView) convertView.findViewById(R.id.id_tv_timing_off);
        tv_jiuzuo_timing = (TextView) convertView.findViewById(R.id.id_tv_jiuzuo_timing);
        tv_music_status = (TextView) convertView.findViewById(R.id.id_tv_music_status);
        tv_light_status = (TextView) convertView.findViewById(R.id.id_tv_light_status);
        tv_music_time = (TextView) convertView.findViewById(R.id.id_tv_music_time);
        tv_light_time = (TextView) convertView.findViewById(R.id.id_tv_light_time);
        tv_on_off_time = (TextView) convertView.findViewById(R.id.id_tv_off_time);
        tv_jiuzuo_time = (TextView) convertView.findViewById(R.id.id_tv_jiuzuo_time);
        tv_version = (TextView) convertView.findViewById(R.id.tv_version);
        // The version label is a fixed literal and is not read from the package.
        tv_version.setText("1.1.5");
        iv_version_red_dot = convertView.findViewById(R.id.iv_version_red_dot);
        iv_version_arrow = convertView.findViewById(R.id.iv_version_arrow);
        tv_version_up_to_date = convertView.findViewById(R.id.tv_version_up_to_date);

        ll_check_update = convertView.findViewById(R.id.ll_check_update);
        ll_check_update.setOnClickListener(this);

        btn_share = (Button) convertView.findViewById(R.id.id_btn_share);

        // Same rule as the handler uses: opened only if the last known device status is 1 and the
        // local player is playing. On a first view device is still freshly constructed.
        if (device != null && device.getMusic_status() == 1 && MusicalRhythmActivity.mp != null && MusicalRhythmActivity.mp.isPlaying()) {
            tv_music_status.setText(R.string.opened);
        } else {
            tv_music_status.setText(R.string.close);
        }
    }

    /**
     * Creates the dialogs, wires click and switch listeners, sets the starting row states, and
     * starts a silent update check. The handler then corrects the rows once a status packet
     * arrives.
     */
    private void initData() {
        // dialog
        shareddialog = new ProgressDialog(getActivity());
        mNormalDialog = new NormalDialog(mContext);
        mNormalDialog.setOnItemClickListener(this);

        // 按钮监听
        btn_share.setOnClickListener(this);
        ll_music_mode.setOnClickListener(this);
        ll_light_mode.setOnClickListener(this);
        ll_music_timing.setOnClickListener(this);
        ll_light_timing.setOnClickListener(this);
        ll_jiuzuo_tip.setOnClickListener(this);
        convertView.findViewById(R.id.id_iv_back).setOnClickListener(this);
        convertView.findViewById(R.id.id_ll_timing_off).setOnClickListener(this);


        // The rows start unclickable. The handler or the switch listeners make them clickable, so
        // before the first status packet only the share, back, auto-off and update rows respond.
        ll_music_mode.setClickable(false);
        ll_light_mode.setClickable(false);
        ll_music_timing.setClickable(false);
        ll_light_timing.setClickable(false);
        ll_jiuzuo_tip.setClickable(false);
        // -1 never equals a device byte from Byte2Int in the handler's comparison, so the first
        // status packet after a new view always sets the timer switch.
        lastTimingSwitch = -1;

        // The stored reminder time in minutes, 0 if unset, formatted through the n_minutes
        // resource. For example, 45 is shown with that resource's wording.
        int tip_time = SPManage.getSedentaryTipTime(mContext, 0);
        tv_jiuzuo_time.setText(getString(R.string.n_minutes, tip_time));

        // Unchecked (isOpen false) enables the music and light mode rows, but only while Bluetooth
        // is connected. Checked greys and locks them whatever the connection state.
        sb_mode.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(SlideSwitchView slideSwitchView, boolean isOpen) {
                if (isOpen == false) {
                    if (BaseService.bluetooth_connect) {

                        tv_music_mode.setTextColor(getResources().getColor(R.color.color666));
                        tv_music_status.setTextColor(getResources().getColor(R.color.color666));
                        tv_light_mode.setTextColor(getResources().getColor(R.color.color666));
                        tv_light_status.setTextColor(getResources().getColor(R.color.color666));
                        ll_music_mode.setClickable(true);
                        ll_light_mode.setClickable(true);
                    }
                } else {
                    tv_music_mode.setTextColor(getResources().getColor(R.color.color999));
                    tv_music_status.setTextColor(getResources().getColor(R.color.color999));
                    tv_light_mode.setTextColor(getResources().getColor(R.color.color999));
                    tv_light_status.setTextColor(getResources().getColor(R.color.color999));
                    ll_music_mode.setClickable(false);
                    ll_light_mode.setClickable(false);
                }
            }
        });

        // Unchecked only unlocks the timing dialogs, and the frame is sent later from their OK
        // button. Checked clears is_timing and, when connected, sends the seven-byte 0x0C frame
        // with the flag and both times zero.
        sb_timing.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(SlideSwitchView slideSwitchView, boolean isOpen) {
                if (isOpen == false) {
                    tv_music_timing.setTextColor(getResources().getColor(R.color.color666));
                    tv_light_timing.setTextColor(getResources().getColor(R.color.color666));
                    tv_music_time.setTextColor(getResources().getColor(R.color.color666));
                    tv_light_time.setTextColor(getResources().getColor(R.color.color666));
                    is_timing = true;
                } else {
                    tv_music_timing.setTextColor(getResources().getColor(R.color.color999));
                    tv_light_timing.setTextColor(getResources().getColor(R.color.color999));
                    tv_music_time.setTextColor(getResources().getColor(R.color.color999));
                    tv_light_time.setTextColor(getResources().getColor(R.color.color999));
                    is_timing = false;
                    // Same seven-byte layout that the timing dialogs build: the flag byte and all
                    // four time bytes are 0.
                    if (BaseService.bluetooth_connect)
                        Globals.baseService.sendRXCharacteristic(new byte[]{0x0C, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                }
            }
        });

        // The stored value is the inverse of isOpen: unchecked saves true (reminder on) and makes
        // the reminder time row clickable. The handler reads the same preference back on each
        // status packet.
        sb_sedentary_tip.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(SlideSwitchView slideSwitchView, boolean isOpen) {
                if (isOpen == false) {
                    SPManage.saveSedentaryTip(mContext, true);
                    ll_jiuzuo_tip.setClickable(true);
                    tv_jiuzuo_timing.setTextColor(getResources().getColor(R.color.color666));
                    tv_jiuzuo_time.setTextColor(getResources().getColor(R.color.color666));
                } else {
                    SPManage.saveSedentaryTip(mContext, false);
                    ll_jiuzuo_tip.setClickable(false);
                    tv_jiuzuo_timing.setTextColor(getResources().getColor(R.color.color999));
                    tv_jiuzuo_time.setTextColor(getResources().getColor(R.color.color999));
                }
            }
        });

        // Unchecked means auto-off enabled and writes the three-byte 0x0E frame. Checked writes
        // the five-byte 0x0F frame. Both frames are written only while connected; the colours
        // change either way.
        sb_off_on.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(SlideSwitchView slideSwitchView, boolean isOpen) {
                if (isOpen == false) {
                    is_timing_on_off = true;
                    tv_off_timing.setTextColor(getResources().getColor(R.color.color666));
                    tv_on_off_time.setTextColor(getResources().getColor(R.color.color666));
                    if (BaseService.bluetooth_connect)
                        Globals.baseService.sendRXCharacteristic(new byte[]{0x0E, 0x00, 0x55});
                } else {
                    is_timing_on_off = false;
                    tv_off_timing.setTextColor(getResources().getColor(R.color.color999));
                    tv_on_off_time.setTextColor(getResources().getColor(R.color.color999));
                    if (BaseService.bluetooth_connect)
                        Globals.baseService.sendRXCharacteristic(new byte[]{0x0F, 0x00, 0x00, 0x00, 0x00});
                }
            }
        });
        // isClick is false, so the badge is updated without toasts or an update dialog.
        checkUpdate(false);
    }

    /**
     * Only the share button, the update row and the auto-off row respond before the other rows are
     * made clickable. A row that is not clickable still receives clicks if Android makes it
     * clickable again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_share:
                mNormalDialog.showShareDialog(0);
                break;
            case R.id.id_ll_music_mode:
                startActivity(new Intent(mContext, MusicalRhythmActivity.class));
                break;
            case R.id.id_ll_light_mode:
                changeLightMode();
                break;
            case R.id.id_ll_music_timing:
                changeMusicTiming();
                break;
            case R.id.id_ll_light_timing:
                changeLightTiming();
                break;
            case R.id.id_ll_jiuzuo_timing:
                changeSitTiming();
                break;
            case R.id.ll_check_update:
                checkUpdate(true);
                break;
            case R.id.id_ll_timing_off:
                // 关机时间在 SetActivity 里设置
                startActivity(new Intent(mContext, SetActivity.class));
                break;
        }
    }

    /**
     * Edits the sedentary reminder time only in preferences; no frame is sent to the chair. Unlike
     * the timer dialogs, the pickers open at the stored value.
     */
    private void changeSitTiming() {
        View dialogView = mNormalDialog.showTimingOffDialog();

        PickerView hour_pv = (PickerView) dialogView.findViewById(R.id.hour_pv);
        PickerView minute_pv = (PickerView) dialogView.findViewById(R.id.minute_pv);
        TextView tv_time = (TextView) dialogView.findViewById(R.id.id_tv_time);
        hour = 0;
        minute = 0;
        int tip_time = SPManage.getSedentaryTipTime(mContext, 0);
        // For example, 95 stored minutes gives hour 1 and minute 35, which become the initial
        // picker selections.
        hour = tip_time / 60;
        minute = tip_time % 60;
        List<String> data = new ArrayList<>();
        // The list starts at 0, so each index equals the hour it shows, and setSelected(hour)
        // picks the matching entry. The same holds for the minutes list.
        for (int i = 0; i < 24; i++) {
            if (i < 10)
                data.add("0" + i);
            else
                data.add("" + i);
        }
        hour_pv.setData(data);
        hour_pv.setSelected(hour);
        hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Entries are zero-padded text, so "07" parses to 7.
                hour = Integer.parseInt(text);
            }
        });
        data = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10)
                data.add("0" + i);
            else
                data.add("" + i);
        }
        minute_pv.setData(data);
        minute_pv.setSelected(minute);
        minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = Integer.parseInt(text);
            }
        });

        dialogView.findViewById(R.id.id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Total minutes = hour * 60 + minute, for example 1 h 35 → 95. The pickers allow
                // at most 23 * 60 + 59 = 1439.
                tv_jiuzuo_time.setText((hour * 60 + minute) + " 分钟");
                int time = hour * 60 + minute;
                SPManage.saveSedentaryTipTime(mContext, time);

                mNormalDialog.dismissDataDialog();
            }
        });
        dialogView.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNormalDialog.dismissDataDialog();
            }
        });
    }

    //灯光几点自动关机
    private void changeLightTiming() {
        // Returns without a dialog unless the timer switch is enabled. The OK handler reads
        // is_timing again when it builds the frame.
        if (is_timing == false)
            return;


        View dialogView = mNormalDialog.showTimingOffDialog();

        PickerView hour_pv = (PickerView) dialogView.findViewById(R.id.hour_pv);
        PickerView minute_pv = (PickerView) dialogView.findViewById(R.id.minute_pv);
        TextView tv_time = (TextView) dialogView.findViewById(R.id.id_tv_time);
        // The pickers start at 00:00, not at the current value. The current device value is shown
        // only as the dialog text.
        hour = 0;
        minute = 0;
        if (device != null) {
            tv_time.setText("设备关闭灯光在" + (device.getLight_time_s_h() * 256 + device.getLight_time_s_l()) + "分钟后");
        }
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10)
                data.add("0" + i);
            else
                data.add("" + i);
        }
        hour_pv.setData(data);
        hour_pv.setSelected(0);
        hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = Integer.parseInt(text);
            }
        });
        data = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10)
                data.add("0" + i);
            else
                data.add("" + i);
        }
        minute_pv.setData(data);
        minute_pv.setSelected(0);
        minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = Integer.parseInt(text);
            }
        });

        dialogView.findViewById(R.id.id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_light_time.setText((hour * 60 + minute) + " 分钟");
                // 记下发出的定时：下个状态回来前再设另一个定时，也不会把它发回旧值
                device.setLight_time_s_l((hour * 60 + minute) % 256);
                // For example, 300 minutes are stored as low 300 % 256 = 44 and high 300 / 256 =
                // 1, the same split the handler recombines.
                device.setLight_time_s_h((hour * 60 + minute) / 256);
                int time = hour * 60 + minute;
                // The light time just chosen and the music time already on the device are both
                // saved to preferences.
                SPManage.saveLightOffTime(mContext, time);
                // Each time is turned into a hex string, and its last four hex characters are
                // converted to a two-byte array. Index 1 of that pair goes into the frame before
                // index 0.
                String light_time_hex = HexDump.toHexString((hour * 60 + minute));
                byte[] light_time_byte = HexDump.hexStringToByteArray(light_time_hex.substring(light_time_hex.length() - 4));
                byte[] music_time_byte;
                // Frame layout: [0] command 0x0C, [1] 0, [2] timer flag, [3..4] music minutes,
                // [5..6] light minutes. A new array holds zeros, so the flag stays 0 if a status
                // packet cleared is_timing while the dialog was open.
                byte[] b = new byte[7];

                // The other timer's value comes from the device mirror, so the frame keeps the
                // music timer the chair last reported or that this screen last set.
                int music_time = device.getMusic_time_s_h() * 256 + device.getMusic_time_s_l();
                SPManage.saveMusicOffTime(mContext, music_time);
                String music_time_hex = HexDump.toHexString(music_time);
                music_time_byte = HexDump.hexStringToByteArray(music_time_hex.substring(music_time_hex.length() - 4));
                b[0] = (byte) 0x0C;
                b[1] = 0x00;
                if (is_timing)
                    b[2] = (byte) 0x01;
                b[3] = music_time_byte[1];
                b[4] = music_time_byte[0];
                b[5] = light_time_byte[1];
                b[6] = light_time_byte[0];
                if (BaseService.bluetooth_connect) {
                    // Retries every 10 ms until sendRXCharacteristic returns true or the link
                    // drops. The loop runs inside the click handler, so the dialog is dismissed
                    // only after that.
                    while (BaseService.bluetooth_connect && !Globals.baseService.sendRXCharacteristic(b)) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached after the send loop succeeds or the link drops, or at once when not
                // connected.
                mNormalDialog.dismissDataDialog();
            }
        });
        dialogView.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNormalDialog.dismissDataDialog();
            }
        });
    }

    /**
     * Mirror of changeLightTiming with the two timers swapped. Only the new music time is written
     * to preferences here, while the light time is taken from the device mirror.
     */
    private void changeMusicTiming() {
        if (is_timing == false)
            return;


        View dialogView = mNormalDialog.showTimingOffDialog();

        PickerView hour_pv = (PickerView) dialogView.findViewById(R.id.hour_pv);
        PickerView minute_pv = (PickerView) dialogView.findViewById(R.id.minute_pv);
        TextView tv_time = (TextView) dialogView.findViewById(R.id.id_tv_time);
        hour = 0;
        minute = 0;
        if (device != null) {
            tv_time.setText("设备关闭音乐律动在" + (device.getMusic_time_s_h() * 256 + device.getMusic_time_s_l()) + "分钟后");
        }
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10)
                data.add("0" + i);
            else
                data.add("" + i);
        }
        hour_pv.setData(data);
        hour_pv.setSelected(0);
        hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = Integer.parseInt(text);
            }
        });
        data = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10)
                data.add("0" + i);
            else
                data.add("" + i);
        }
        minute_pv.setData(data);
        minute_pv.setSelected(0);
        minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = Integer.parseInt(text);
            }
        });

        dialogView.findViewById(R.id.id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_music_time.setText((hour * 60 + minute) + " 分钟");
                // 记下发出的定时：下个状态回来前再设另一个定时，也不会把它发回旧值
                device.setMusic_time_s_l((hour * 60 + minute) % 256);
                device.setMusic_time_s_h((hour * 60 + minute) / 256);
                String music_time_hex = HexDump.toHexString((hour * 60 + minute));
                byte[] music_time_byte = HexDump.hexStringToByteArray(music_time_hex.substring(music_time_hex.length() - 4));
                byte[] light_time_byte;
                byte[] b = new byte[7];

                // The current light timer is read back from the mirror, so changing the music
                // timer resends it unchanged.
                int light_time = device.getLight_time_s_h() * 256 + device.getLight_time_s_l();
                SPManage.saveMusicOffTime(mContext, hour * 60 + minute);
                String light_time_hex = HexDump.toHexString(light_time);
                light_time_byte = HexDump.hexStringToByteArray(light_time_hex.substring(light_time_hex.length() - 4));
                b[0] = (byte) 0x0C;
                b[1] = 0x00;
                if (is_timing)
                    b[2] = (byte) 0x01;
                b[3] = music_time_byte[1];
                b[4] = music_time_byte[0];
                b[5] = light_time_byte[1];
                b[6] = light_time_byte[0];
                // Same retry loop as the light dialog: it waits in 10 ms steps on this thread
                // until the write succeeds or the link drops.
                if (BaseService.bluetooth_connect)
                    while (BaseService.bluetooth_connect && !Globals.baseService.sendRXCharacteristic(b)) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                mNormalDialog.dismissDataDialog();
            }
        });
        dialogView.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNormalDialog.dismissDataDialog();
            }
        });
    }

    //灯光模式选择窗口
    private void changeLightMode() {
        // Checks the label text, not device state: while the music label reads opened, a tip is
        // shown instead of opening the light screen.
        System.out.println("id_ll_light_mode;;;;;;;;;;" + device.getMusic_status() + "   " + device.getLightAtmosphereMode());
        if (tv_music_status.getText().toString().equalsIgnoreCase(getString(R.string.opened))) {
            CommonUtil.shortTips(R.string.un_light_tip);
        } else {
            startActivity(new Intent(mContext, LightAtmosphereActivity.class));
        }
    }

    /**
     * Updates the version row. The badge and arrow appear only for NOT_UP_TO_DATE; toasts and the
     * update dialog appear only when isClick is true, that is, when the user tapped the row.
     */
    private void checkUpdate(final boolean isClick) {
        // A cached UP_TO_DATE status skips the network check and is shown as a checked one is.
        TalvefenUpdateUtils.Status status = TalvefenUpdateUtils.getStatus();
        switch (status) {
            case UP_TO_DATE:
                iv_version_red_dot.setVisibility(View.GONE);
                tv_version_up_to_date.setVisibility(View.VISIBLE);
                iv_version_arrow.setVisibility(View.GONE);
                if (isClick) {
                    toast(R.string.is_latest_version);
                }
                break;
            default:
                // Any status other than a cached UP_TO_DATE triggers a network check, and its
                // callback drives the row. Statuses other than the two handled cases leave the row
                // unchanged.
                TalvefenUpdateUtils.check(getContext(), new TalvefenUpdateUtils.Callback() {
                    @Override
                    public void onSuccess(TalvefenUpdateUtils.Status status, JSONObject response) {
                        switch (status) {
                            case UP_TO_DATE:
                                iv_version_red_dot.setVisibility(View.GONE);
                                tv_version_up_to_date.setVisibility(View.VISIBLE);
                                iv_version_arrow.setVisibility(View.GONE);
                                if (isClick) {
                                    toast(R.string.is_latest_version);
                                }
                                break;
                            case NOT_UP_TO_DATE:
                                iv_version_red_dot.setVisibility(View.VISIBLE);
                                tv_version_up_to_date.setVisibility(View.GONE);
                                iv_version_arrow.setVisibility(View.VISIBLE);
                                // The update dialog is offered only on a user tap and only with a
                                // response, using its url and content fields. Missing fields come
                                // back from optString as an empty string.
                                if (isClick && response != null) {
                                    String upgradeUrl = response.optString("url");
                                    String updateInfo = response.optString("content");
                                    showUpdateDialog(upgradeUrl, updateInfo);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        // onFail shows the text it was given; onError shows a generic network
                        // message.
                        toast(result);
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        toast(R.string.network_error);
                    }
                });
                break;
        }
    }

    /**
     * Shows the update note and starts the download on confirm. Progress goes to a notification,
     * and a finished file is handed to the installer.
     */
    private void showUpdateDialog(final String downloadUrl, String updateNote) {
        if (isDownloading) return;
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        fragment.setUpdateNote(updateNote);
        fragment.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the first confirm and reused for later downloads.
                if (downloadNotification == null)
                    downloadNotification = new DownloadNotification(getContext());
                TalvefenUpdateUtils.download(getContext(), downloadUrl, new TalvefenUpdateUtils.DownloadCallback() {

                    @Override
                    public void start() {
                        isDownloading = true;
                        downloadNotification.show();
                    }

                    @Override
                    public void progress(long finished, long total) {
                        // The float keeps the fraction before truncation: 512 of 2048 bytes → 25.
                        int percentage = (int) (100.0F * finished / total);
                        downloadNotification.update(percentage);
                    }

                    @Override
                    public void completed(File downloadFile) {
                        isDownloading = false;
                        downloadNotification.hide();
                        // A completed download with no file counts as a failure: the notification
                        // is hidden and a toast is shown.
                        if (downloadFile == null) {
                            toast(R.string.download_failed);
                        } else {
                            TalvefenUpdateUtils.install(mContext, downloadFile);// 换了标签页时 getContext() 已为 null
                        }
                    }

                    @Override
                    public void error() {
                        toast(R.string.download_failed);
                        isDownloading = false;
                        downloadNotification.hide();
                    }
                });
            }
        });
        fragment.show(getFragmentManager(), "UpdateDialogFragment");
    }

    /**
     * Only the share grid is handled; clicks from any other list in the dialog are ignored.
     */
    @Override
    public void onDialogItemClick(AdapterView<?> parent, View view, int position, long id, int type) {
        switch (parent.getId()) {
            // 分享
            case R.id.id_share_gv:
                sharePlatform(position);
                break;

        }
    }

    /**
     * Stops with a toast if WeChat is missing. Otherwise it shares the fixed promotional link,
     * title and text.
     */
    private void sharePlatform(int position){
        if (!MyUmengUtils.isWechatInstalled(getContext())) {
            Toast.makeText(getContext(), R.string.un_weixin, Toast.LENGTH_SHORT).show();
            return;
        }
        String url = Constants.publicityUrl;
        String text = "蓝牙配对连接、无线控制音乐播放、调节灯光氛围、手机音乐律动、久坐提醒";
        String title = "星驰电竞椅";
        // Position 0 shares to WeChat chat and 1 to WeChat Moments. Other positions do nothing.
        switch (position) {
            // 微信
            case 0:
                MyUmengUtils.share(getActivity(), SHARE_MEDIA.WEIXIN, url, title, text);
                break;
            // 朋友圈
            case 1:
                MyUmengUtils.share(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, url, title, text);
                break;
        }
    }

    // 检查或下载的结果可能在换了标签页之后才到，这时 getContext() 为 null，所以用 mContext
    private void toast(@StringRes int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    private void toast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes results on to UMShareAPI so it can finish share flows that went through another app.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Undoes the registration made in onCreateView, so recreated views do not stack receivers.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
