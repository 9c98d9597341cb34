/*
 * Shows and edits the chair's settings over a Bluetooth link: music-rhythm and light-atmosphere
 * entry rows, a combined music/light off timer, a shutdown timer, a sedentary reminder kept in
 * preferences, and sharing through the Umeng share SDK. onCreate registers a local broadcast
 * receiver and, when connected, asks the chair for its status with a 0x0A frame. Status packets
 * arriving as byte arrays are decoded into the device field and then posted to mHandler, which
 * syncs the switches, colours and row clickability. Switch listeners and dialog OK buttons build
 * command frames and send them through Globals.baseService only while
 * BaseService.bluetooth_connect is true. One 0x0C frame carries both music and light minutes, so
 * each edit resends the other value last stored in device.
 */
package com.talvefen.gamingchair.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.app.MyApplication;
import com.talvefen.gamingchair.bean.Device;
import com.talvefen.gamingchair.constant.Constants;
import com.talvefen.gamingchair.manager.SPManage;
import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.utils.CommonUtil;
import com.talvefen.gamingchair.utils.Globals;
import com.talvefen.gamingchair.utils.HexDump;
import com.talvefen.gamingchair.views.NormalDialog;
import com.talvefen.gamingchair.views.PickerView;
import com.talvefen.gamingchair.views.SlideSwitchView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SetActivity extends Activity implements View.OnClickListener, NormalDialog.OnItemClickListener {

	/**
	 * Created in initData and shared by all four picker dialogs and the share dialog. It also
	 * delivers share-grid taps back through onDialogItemClick.
	 */
	private NormalDialog mNormalDialog = null;
	/**
	 * Every switch here is inverted: its unchecked state means the feature is on, and both the
	 * listeners and mHandler treat it that way.
	 */
	private SlideSwitchView sb_mode, sb_timing, sb_sedentary_tip,sb_off_on;
	private LinearLayout ll_music_mode, ll_light_mode, ll_music_timing, ll_light_timing,ll_jiuzuo_tip,ll_timing_off_on;
	/**
	 * True while the music/light timer is armed. It gates the two timer rows in onClick and sets
	 * byte [2] of the 0x0C frame. The sb_timing listener sets it, and so does mHandler from status
	 * byte 11.
	 */
	private boolean is_timing = false;
	private TextView tv_music_mode, tv_light_mode, tv_music_timing, tv_light_timing,tv_off_timing,tv_on_off_time, tv_light_status, tv_music_time, tv_light_time,tv_jiuzuo_timing,tv_jiuzuo_time;
	/**
	 * Public and static, so it can be reached without an instance. onDestroy clears it only while
	 * it still points at this instance's view.
	 */
	public static TextView tv_music_status;
	private Button btn_share;
	/**
	 * Hold the picker selections for whichever dialog is open. They are static and shared by all
	 * four dialogs, so each dialog resets them before use.
	 */
	private static int hour, minute;
	/**
	 * True while the shutdown timer is armed. It gates the shutdown row and sets byte [2] of the
	 * 0x0F frame.
	 */
	private boolean  is_timing_on_off = false;
	private int lastTimingSwitch = -1;// 上次套用到界面的定时开关值
	/**
	 * The layout must be set before initView looks up views, and initData runs after initView
	 * because it attaches listeners to those views. The receiver is registered before the 0x0A
	 * status request goes out, so a status broadcast sent in reply has a listener.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		Globals.initWH(this);// 对话框宽度要用屏幕宽度，单独打开时主界面没量过
		MyApplication.getInstance().addActivity(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hzx.gamingchair.get.device.status");//获取设备状态
		filter.addAction("com.sk.music_light_on");//音乐律动开
		filter.addAction("com.sk.music_light_off");//音乐律动关
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		if (BaseService.bluetooth_connect) Globals.baseService.sendRXCharacteristic(new byte[]{0X0A});//获取设备信息
		initView();
		initData();
	}

	/**
	 * Looks up every view by id. This must happen before initData and before mHandler applies any
	 * packet, since both use these fields directly.
	 */
	private void initView() {
		sb_mode = (SlideSwitchView) findViewById(R.id.id_sb_mode);
		sb_timing = (SlideSwitchView) findViewById(R.id.id_sb_timing);
		sb_sedentary_tip = (SlideSwitchView) findViewById(R.id.id_sb_tip);
		sb_off_on = (SlideSwitchView) findViewById(R.id.id_sb_timing_off);
		ll_music_mode = (LinearLayout) findViewById(R.id.id_ll_music_mode);
		ll_light_mode = (LinearLayout) findViewById(R.id.id_ll_light_mode);
		ll_music_timing = (LinearLayout) findViewById(R.id.id_ll_music_timing);
		ll_light_timing = (LinearLayout) findViewById(R.id.id_ll_light_timing);
		ll_jiuzuo_tip = (LinearLayout) findViewById(R.id.id_ll_jiuzuo_timing);
		ll_timing_off_on = (LinearLayout) findViewById(R.id.id_ll_timing_off);
		tv_music_mode = (TextView) findViewById(R.id.id_tv_music_mode);
		tv_light_mode = (TextView) findViewById(R.id.id_tv_light_mode);
		tv_music_timing = (TextView) findViewById(R.id.id_tv_music_timing);
		tv_light_timing = (TextView) findViewById(R.id.id_tv_light_timing);
		tv_off_timing = (TextView) findViewById(R.id.id_tv_timing_off);
		tv_jiuzuo_timing = (TextView) findViewById(R.id.id_tv_jiuzuo_timing);
		tv_music_status = (TextView) findViewById(R.id.id_tv_music_status);
		tv_light_status = (TextView) findViewById(R.id.id_tv_light_status);
		tv_music_time = (TextView) findViewById(R.id.id_tv_music_time);
		tv_light_time = (TextView) findViewById(R.id.id_tv_light_time);
		tv_on_off_time = (TextView) findViewById(R.id.id_tv_off_time);
		tv_jiuzuo_time = (TextView) findViewById(R.id.id_tv_jiuzuo_time);
		btn_share = (Button) findViewById(R.id.id_btn_share);
	}

	private void initData() {
		mNormalDialog = new NormalDialog(this);
		btn_share.setOnClickListener(this);
		ll_music_mode.setOnClickListener(this);
		ll_light_mode.setOnClickListener(this);
		ll_music_timing.setOnClickListener(this);
		ll_light_timing.setOnClickListener(this);
		ll_jiuzuo_tip.setOnClickListener(this);
		ll_timing_off_on.setOnClickListener(this);
		mNormalDialog.setOnItemClickListener(this);
		findViewById(R.id.id_iv_back).setOnClickListener(this);
		// All setting rows stay unclickable until the first valid status packet reaches mHandler,
		// which re-enables them. The sedentary row follows the saved reminder setting there.
		ll_music_mode.setClickable(false);
		ll_light_mode.setClickable(false);
		ll_music_timing.setClickable(false);
		ll_light_timing.setClickable(false);
		ll_timing_off_on.setClickable(false);
		ll_jiuzuo_tip.setClickable(false);
		// Music counts as opened only when the stored status byte is 1 and
		// MusicalRhythmActivity.mp exists and is playing. Any other combination shows the closed
		// text. No packet has been decoded in this activity yet, so device still holds what its
		// constructor gave it.
		if (device != null){
			if (device.getMusic_status()==1 && MusicalRhythmActivity.mp !=null && MusicalRhythmActivity.mp.isPlaying()){
				System.err.println("music light on 2");
				tv_music_status.setText(R.string.opened);
			}else {
				System.err.println("music light on 2");
				tv_music_status.setText(R.string.close);
			}
		}else {
			System.err.println("music light on 2");
			tv_music_status.setText(R.string.close);
		}

		{// 音乐律动、灯光氛围模式选择
			// Unchecking enables the music and light entry rows in color666, but only when
			// connected. Checking switches them to color999 and disables them whatever the
			// connection state is.
			sb_mode.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
				@Override
				public void onSwitchChange(SlideSwitchView slideSwitchView, boolean isSwitchOn) {
					if (!isSwitchOn) {
						if (BaseService.bluetooth_connect) {
							tv_music_mode.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
							tv_music_status.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
							tv_light_mode.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
							tv_light_status.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
							ll_music_mode.setClickable(true);
							ll_light_mode.setClickable(true);
						}

					} else {
						tv_music_mode.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						tv_music_status.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						tv_light_mode.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						tv_light_status.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						ll_music_mode.setClickable(false);
						ll_light_mode.setClickable(false);
					}
				}
			});
		}

		{//音乐灯光模式定时
			// Unchecking arms the timer and only recolours; no frame goes out until a time is
			// chosen in a dialog. Checking disarms it and, when connected, sends a 0x0C frame with
			// every field zero, which clears both the music minutes and the light minutes.
			sb_timing.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
				@Override
				public void onSwitchChange(SlideSwitchView slideSwitchView, boolean isSwitchOn) {
					System.out.println("check timing : " + isSwitchOn);
					if (!isSwitchOn) {
						tv_music_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
						tv_light_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
						tv_music_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
						tv_light_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
						is_timing = true;
					} else {
						tv_music_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						tv_light_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						tv_music_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						tv_light_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						is_timing = false;
						if (BaseService.bluetooth_connect) {
							Globals.baseService.sendRXCharacteristic(new byte[]{0X0C, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00});
						}
					}
				}
			});
		}

		{//久坐提醒开关
			// Only saves the reminder flag through SPManage and toggles the reminder time row;
			// nothing is sent to the chair. mHandler reads the same flag back on every status
			// packet.
			sb_sedentary_tip.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
				@Override
				public void onSwitchChange(SlideSwitchView slideSwitchView, boolean isSwitchOn) {
					if (!isSwitchOn) {
						SPManage.saveSedentaryTip(SetActivity.this,true);
						ll_jiuzuo_tip.setClickable(true);
						tv_jiuzuo_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
						tv_jiuzuo_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
					} else {
						SPManage.saveSedentaryTip(SetActivity.this,false);
						ll_jiuzuo_tip.setClickable(false);
						tv_jiuzuo_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						tv_jiuzuo_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
					}
				}
			});
		}
		{//关机定时开关
			sb_off_on.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
				@Override
				public void onSwitchChange(SlideSwitchView slideSwitchView, boolean isSwitchOn) {
					// Inverted switch: off arms the shutdown timer (0E 00 55, so the next status
					// keeps it armed), and on sends an all-zero 0x0F frame to clear it.
					if (!isSwitchOn) {
						is_timing_on_off = true;
						tv_off_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
						tv_on_off_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
						if (BaseService.bluetooth_connect) Globals.baseService.sendRXCharacteristic(new byte[]{0X0E, 0X00, 0X55});

					} else {
						is_timing_on_off = false;
						tv_off_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						tv_on_off_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						if (BaseService.bluetooth_connect) Globals.baseService.sendRXCharacteristic(new byte[]{0X0F, 0X00, 0X00, 0X00, 0X00});
					}
				}
			});
		}
	}

	/**
	 * Dispatches by view id. The three timer rows and the reminder row open the same picker dialog
	 * and differ only in what OK does. Music and light build a 0x0C frame, shutdown builds a 0x0F
	 * frame, and the reminder only saves minutes locally.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_ll_music_mode:
				MusicalRhythmActivity.sendPauseData();
				startActivity(new Intent(this, MusicalRhythmActivity.class));
				break;
			case R.id.id_ll_light_mode:
				// The check reads the displayed text. The light screen is blocked exactly when
				// tv_music_status shows the opened string, whether initData, mHandler or a music
				// broadcast set it.
				if (tv_music_status.getText().toString().equalsIgnoreCase(getString(R.string.opened))) {
					CommonUtil.shortTips(getResources().getString(R.string.un_light_tip));
				} else {
					startActivity(new Intent(this, LightAtmosphereActivity.class));
				}
				break;
			case R.id.id_iv_back:
				finish();
				break;
			case R.id.id_ll_music_timing:
				// Returns instead of breaking, so no dialog opens while the timer is disarmed,
				// even if the row is clickable.
				if (!is_timing) return;

				View timingDialogView = mNormalDialog.showTimingOffDialog();
				PickerView hour_pv = (PickerView) timingDialogView.findViewById(R.id.hour_pv);
				PickerView minute_pv = (PickerView) timingDialogView.findViewById(R.id.minute_pv);
				TextView id_tv_time = (TextView) timingDialogView.findViewById(R.id.id_tv_time);
				if (device != null){
					// Shows the minutes last reported or sent, joined from two bytes. For example,
					// high 5 and low 159 give 5 * 256 + 159 = 1439.
					id_tv_time.setText("设备" + (device.getMusic_time_s_h() * 256 + device.getMusic_time_s_l()) + getResources().getString(R.string.minute) + "后关闭音乐律动");
				}
				// Without this reset, a pick left from an earlier dialog would be sent when the
				// user taps OK without scrolling; after it, OK with no scrolling sends 0 minutes.
				hour = 0;
				minute = 0;
				List<String> data = new ArrayList<>();
				// Hours run 00 to 23 and minutes 00 to 59, so the total is 0 to 1439 and always
				// fits the two-byte field. Integer.parseInt accepts the zero-padded labels, so
				// "07" becomes 7.
				for (int i = 0; i < 24; i++) {
					data.add(i<10?"0"+i:""+i);
				}
				hour_pv.setData(data);
				hour_pv.setSelected(0);
				hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
					@Override
					public void onSelect(String text) {
						hour = Integer.parseInt(text);
					}
				});
				List<String> data1 = new ArrayList<>();
				for (int i = 0; i < 60; i++) {
					data1.add(i<10?"0"+i:""+i);
				}
				minute_pv.setData(data1);
				minute_pv.setSelected(0);
				minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
					@Override
					public void onSelect(String text) {
						minute = Integer.parseInt(text);
					}
				});
				timingDialogView.findViewById(R.id.id_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_music_time.setText(hour * 60 + minute + " " + getResources().getString(R.string.minute));
						// 记下发出的定时：下个状态回来前再设另一个定时，也不会把它发回旧值
						device.setMusic_time_s_l((hour * 60 + minute) % 256);
						device.setMusic_time_s_h((hour * 60 + minute) / 256);
						// Worked example: 23 h 59 min = 1439 = 0x059F. The last four hex digits
						// "059F" become the bytes {0x05, 0x9F}, so [3] gets the low byte 0x9F and
						// [4] the high byte 0x05. These match 1439 % 256 = 159 and 1439 / 256 = 5
						// stored above.
						String timeCmd = HexDump.toHexString(hour * 60 + minute);
						timeCmd = timeCmd.substring(timeCmd.length() - 4);
						// 0x0C frame layout: [0]=0x0C, [1]=0, [2]=1 when timing is armed,
						// [3..4]=music minutes (low, high), [5..6]=light minutes (low, high). The
						// light field is resent from the last status, so the light timer stays.
						byte[] command = new byte[7];
						byte[] timeCmdbyte = HexDump.hexStringToByteArray(timeCmd);
						command[0] = 0X0C;
						command[1] = 0X00;
						if (is_timing) command[2] = 0X01;
						command[3] = timeCmdbyte[1];
						command[4] = timeCmdbyte[0];
						command[5] = (byte) device.getLight_time_s_l();
						command[6] = (byte) device.getLight_time_s_h();
						// When disconnected, the frame is not sent, but the label and the device
						// fields above have already changed.
						if (BaseService.bluetooth_connect) Globals.baseService.sendRXCharacteristic(command);
						mNormalDialog.dismissDataDialog();
					}
				});
				timingDialogView.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mNormalDialog.dismissDataDialog();
					}
				});
				break;
			case R.id.id_ll_light_timing:
				if (!is_timing) return;

				View timingDialogView1 = mNormalDialog.showTimingOffDialog();
				PickerView hour_pv1 = (PickerView) timingDialogView1.findViewById(R.id.hour_pv);
				PickerView minute_pv1 = (PickerView) timingDialogView1.findViewById(R.id.minute_pv);
				TextView id_tv_time1 = (TextView) timingDialogView1.findViewById(R.id.id_tv_time);
				if (device != null){
					// The light timer is joined the same way from its two stored bytes, high times
					// 256 plus low.
					id_tv_time1.setText("设备" + (device.getLight_time_s_h() * 256 + device.getLight_time_s_l()) + getResources().getString(R.string.minute) + "后关闭灯光");
				}

				hour = 0;
				minute = 0;
				List<String> data2 = new ArrayList<>();
				for (int i = 0; i < 24; i++) {
					data2.add(i<10?"0"+i:""+i);
				}
				hour_pv1.setData(data2);
				hour_pv1.setSelected(0);
				hour_pv1.setOnSelectListener(new PickerView.onSelectListener() {
					@Override
					public void onSelect(String text) {
						hour = Integer.parseInt(text);
					}
				});
				List<String> data3 = new ArrayList<>();
				for (int i = 0; i < 60; i++) {
					data3.add(i<10?"0"+i:""+i);
				}
				minute_pv1.setData(data3);
				minute_pv1.setSelected(0);
				minute_pv1.setOnSelectListener(new PickerView.onSelectListener() {
					@Override
					public void onSelect(String text) {
						minute = Integer.parseInt(text);
					}
				});
				timingDialogView1.findViewById(R.id.id_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_light_time.setText(hour * 60 + minute + " " + getResources().getString(R.string.minute));
						// 记下发出的定时：下个状态回来前再设另一个定时，也不会把它发回旧值
						device.setLight_time_s_l((hour * 60 + minute) % 256);
						device.setLight_time_s_h((hour * 60 + minute) / 256);
						// The same encoding as the music timer applies here, but the minutes go
						// into [5..6] and the music field [3..4] is resent from the last status.
						String timeCmd = HexDump.toHexString(hour * 60 + minute);
						timeCmd = timeCmd.substring(timeCmd.length() - 4);
						byte[] command = new byte[7];
						byte[] timeCmdbyte = HexDump.hexStringToByteArray(timeCmd);
						command[0] = 0X0C;
						command[1] = 0X00;
						if (is_timing) command[2] = 0X01;
						command[3] = (byte) device.getMusic_time_s_l();
						command[4] = (byte) device.getMusic_time_s_h();
						command[5] = timeCmdbyte[1];
						command[6] = timeCmdbyte[0];
						if (BaseService.bluetooth_connect) Globals.baseService.sendRXCharacteristic(command);
						mNormalDialog.dismissDataDialog();
					}
				});
				timingDialogView1.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mNormalDialog.dismissDataDialog();
					}
				});
				break;
			case R.id.id_ll_jiuzuo_timing:
					// This case has no flag check. The dialog opens only because the row's
					// clickability follows the reminder switch and the saved preference.
					View jiuzuoTimingDialogView = mNormalDialog.showTimingOffDialog();
					PickerView hour_pv2 = (PickerView) jiuzuoTimingDialogView.findViewById(R.id.hour_pv);
					PickerView minute_pv2 = (PickerView) jiuzuoTimingDialogView.findViewById(R.id.minute_pv);
					TextView id_tv_time2 = (TextView) jiuzuoTimingDialogView.findViewById(R.id.id_tv_time);
				hour = 0;
				minute = 0;
			  	List<String> data4 = new ArrayList<>();
				for (int i = 0; i < 24; i++) {
				    data4.add(i<10?"0"+i:""+i);
				}
				hour_pv2.setData(data4);
				hour_pv2.setSelected(0);
				hour_pv2.setOnSelectListener(new PickerView.onSelectListener() {
					@Override
					public void onSelect(String text) {
						hour = Integer.parseInt(text);
					}
				});
				List<String> data5 = new ArrayList<>();
				for (int i = 0; i < 60; i++) {
					data5.add(i<10?"0"+i:""+i);
				}
				minute_pv2.setData(data5);
				minute_pv2.setSelected(0);
				minute_pv2.setOnSelectListener(new PickerView.onSelectListener() {
					@Override
					public void onSelect(String text) {
						minute = Integer.parseInt(text);
					}
				});
				jiuzuoTimingDialogView.findViewById(R.id.id_ok).setOnClickListener((new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stored in minutes through SPManage only; the chair is not told. The
						// label is formatted with the n_minutes string resource.
						int tipTime = hour * 60 + minute;
						tv_jiuzuo_time.setText(getString(R.string.n_minutes, hour * 60 + minute));
						SPManage.saveSedentaryTipTime(SetActivity.this,tipTime);
						mNormalDialog.dismissDataDialog();
					}
				}));
				jiuzuoTimingDialogView.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mNormalDialog.dismissDataDialog();
					}
				});
				break;
			case R.id.id_ll_timing_off:
				// Gated by is_timing_on_off, which the sb_off_on listener and mHandler (status
				// byte 16) keep in step.
				if (!is_timing_on_off) return;

				View timingDialogView2 = mNormalDialog.showTimingOffDialog();
				PickerView hour_pv3 = (PickerView) timingDialogView2.findViewById(R.id.hour_pv);
				PickerView minute_pv3 = (PickerView) timingDialogView2.findViewById(R.id.minute_pv);
				TextView id_tv_time3 = (TextView) timingDialogView2.findViewById(R.id.id_tv_time);
				if (device != null){
					// Joins the last reported shutdown minutes from device, with time_off_h as the
					// high byte and time_off_l as the low byte.
					id_tv_time3.setText("设备" + (device.getTime_off_h() * 256 + device.getTime_off_l()) + getResources().getString(R.string.minute) + "后关机");
				}

				hour = 0;
				minute = 0;
				List<String> data6 = new ArrayList<>();
				for (int i = 0; i < 24; i++) {
					data6.add(i<10?"0"+i:""+i);
				}
				hour_pv3.setData(data6);
				hour_pv3.setSelected(0);
				hour_pv3.setOnSelectListener(new PickerView.onSelectListener() {
					@Override
					public void onSelect(String text) {
						hour = Integer.parseInt(text);
					}
				});
				List<String> data7 = new ArrayList<>();
				for (int i = 0; i < 60; i++) {
					data7.add(i<10?"0"+i:""+i);
				}
				minute_pv3.setData(data7);
				minute_pv3.setSelected(0);
				minute_pv3.setOnSelectListener(new PickerView.onSelectListener() {
					@Override
					public void onSelect(String text) {
						minute = Integer.parseInt(text);
					}
				});
				timingDialogView2.findViewById(R.id.id_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_on_off_time.setText(hour * 60 + minute + " " + getResources().getString(R.string.minute));
						String timeCmd = HexDump.toHexString(hour * 60 + minute);
						    System.out.println("1111----时间:" + timeCmd);
						timeCmd = timeCmd.substring(timeCmd.length() - 4);

						// Builds a five-byte 0x0F frame: [0]=0x0F, [1]=0, [2]=1 when armed, and
						// [3..4]=minutes low then high, encoded as in the music timer. Unlike the
						// two timer dialogs, this one does not update device, so its info text
						// keeps the last reported value until the next packet.
						byte[] command = new byte[5];
						byte[] timeCmdbyte = HexDump.hexStringToByteArray(timeCmd);
						command[0] = 0X0F;
						command[1] = 0X00;
						if (is_timing_on_off) command[2] = 0X01;
						command[3] = timeCmdbyte[1];
						command[4] = timeCmdbyte[0];
						if (BaseService.bluetooth_connect) Globals.baseService.sendRXCharacteristic(command);
						mNormalDialog.dismissDataDialog();
					}
				});
				timingDialogView2.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mNormalDialog.dismissDataDialog();
					}
				});
				break;
			case R.id.id_btn_share:
				// Opens the share grid. A tap comes back through onDialogItemClick with the grid's
				// id as the parent.
				mNormalDialog.showShareDialog(0);
				break;
		}
	}

	@Override
	public void onDialogItemClick(AdapterView<?> parent, View view, int position, long id, int type) {
		// Only taps whose parent is the share grid are acted on; the position then picks the
		// platform in sharePlatform.
		switch (parent.getId()) {
			case R.id.id_share_gv:
				sharePlatform(position);
				break;
		}
	}

	/**
	 * 分享到第三方平台
	 *
	 * @param position
	 */
	private void sharePlatform(int position) {
		// Builds fixed text, the share_img drawable and an extra media object whose URL is
		// Constants.publicityUrl. It then maps the grid position to a platform: 0 is WEIXIN, 1 is
		// WEIXIN_CIRCLE, and any other position shares nothing. Both platforms first need the
		// package checked by isWebchatAvaliable; if it is missing, a tip is shown and shouldShare
		// becomes false.
		ShareContent shareContent = new ShareContent();
		shareContent.mText = "蓝牙配对连接、无线控制音乐播放、调节灯光氛围、手机音乐律动、久坐提醒";
		shareContent.mExtra = new UMediaObject() {
			@Override
			public String toUrl() {
				return Constants.publicityUrl;
			}

			@Override
			public byte[] toByte() {
				return new byte[0];
			}

			@Override
			public UMediaObject.MediaType getMediaType() {
				return null;
			}

			@Override
			public boolean isUrlMedia() {
				return false;
			}

			@Override
			public Map<String, Object> toUrlExtraParams() {
				return null;
			}
		};
		shareContent.mMedia = new UMImage(SetActivity.this, R.drawable.share_img);
		// WEIXIN_CIRCLE is only a starting value. Each case that shares sets the platform again
		// before share() runs.
		ShareAction shareAction = new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
		boolean shouldShare = true;
		switch (position) {
			case 0://弹出微信窗口
				if (isWebchatAvaliable()) {
					shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
				} else {
					CommonUtil.shortTips(getResources().getString(R.string.un_weixin));
					shouldShare = false;
				}
				break;
			case 1://弹出朋友圈窗口
				if (isWebchatAvaliable()) {
					shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
				} else {
					CommonUtil.shortTips(getResources().getString(R.string.un_weixin));
					shouldShare = false;
				}
				break;
			default:
				shouldShare = false;
				break;
		}
		if (shouldShare)
			shareAction.setShareContent(shareContent).setCallback(umShareListener).share();
	}

	/**
	 * Receives the outcome of share(). Success, error and cancel each show a short toast, and
	 * onStart does nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(SetActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(SetActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(SetActivity.this, R.string.share_cancel, Toast.LENGTH_SHORT).show();
		}
	};

	//判断微信客户端是否存在
	public boolean isWebchatAvaliable() {
		// getPackageInfo throws when the package is not installed. Any exception is treated as
		// absent, so this returns true only when the package manager finds it.
		try {
			getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to UMShareAPI, so the share SDK receives the results of
		// screens it launched.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Applies a decoded status packet to the views. Message 1 is the only one handled, and
	 * receiver posts it after every field of device is written. A Handler built without a looper
	 * binds to the thread that constructs the activity, so the updates run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (device != null) {
						// lastTimingSwitch starts at -1, so the first packet normally takes one of
						// the two branches below. Example: if the decoded bytes after opening are
						// 1, 1, 0, the first and third packets re-apply the switch and the second
						// changes nothing.
						if (lastTimingSwitch == device.getLight_music_time_switch()) {
							// 椅子的定时开关没变：不盖掉用户刚打开、还没随定时发出去的开关
						} else if (device.getLight_music_time_switch() == 1) {
							is_timing = true;
							System.out.println("check off");
							sb_timing.setChecked(false);
							tv_music_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
							tv_light_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
							tv_music_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
							tv_light_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
						} else {
							is_timing = false;
							System.out.println("check on");
							sb_timing.setChecked(true);
							tv_music_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
							tv_light_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
							tv_music_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
							tv_light_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						}
						lastTimingSwitch = device.getLight_music_time_switch();
						// Unlike the timer switch, the shutdown switch is re-applied from byte 16
						// on every packet, with no comparison to the previous value.
						if (device.getTime_off() == 1){
							is_timing_on_off = true;
							sb_off_on.setChecked(false);
							tv_off_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
							tv_on_off_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));

						}else {
							is_timing_on_off = false;
							sb_off_on.setChecked(true);
							tv_off_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
							tv_on_off_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						}

						if (device.getMusic_status()==1 && MusicalRhythmActivity.mp !=null && MusicalRhythmActivity.mp.isPlaying()){
							System.out.println("music light on / off");
							if (tv_music_status != null){
								System.err.println("music light on 1");
								tv_music_status.setText(SetActivity.this.getResources().getString(R.string.opened));
							}
						}else {
							if (tv_music_status != null){
								System.err.println("music light off 1");
								tv_music_status.setText(SetActivity.this.getResources().getString(R.string.close));
							}

						}

						if (device.getLight_status() == 1){
							if (tv_light_status != null) tv_light_status.setText(SetActivity.this.getResources().getString(R.string.opened));
						}else {
							if (tv_light_status != null) tv_light_status.setText(SetActivity.this.getResources().getString(R.string.close));
						}

						// The reminder state comes from preferences, not from the packet. The
						// default false makes a setting that was never saved show as off.
						if (SPManage.getSedentaryTip(SetActivity.this,false)){
							sb_sedentary_tip.setChecked(false);
							ll_jiuzuo_tip.setClickable(true);
							tv_jiuzuo_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
							tv_jiuzuo_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
						}else {
							sb_sedentary_tip.setChecked(true);
							ll_jiuzuo_tip.setClickable(false);
							tv_jiuzuo_timing.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
							tv_jiuzuo_time.setTextColor(SetActivity.this.getResources().getColor(R.color.color999));
						}


						// Any valid packet forces the mode switch to its unchecked, rows-enabled
						// state, whatever it showed before. It also makes the timer and shutdown
						// rows clickable, while their own flags still gate the dialogs.
						sb_mode.setChecked(false);
						ll_light_mode.setClickable(true);
						ll_music_mode.setClickable(true);
						tv_music_mode.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
						tv_music_status.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
						tv_light_mode.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
						tv_light_status.setTextColor(SetActivity.this.getResources().getColor(R.color.color666));
						ll_light_timing.setClickable(true);
						ll_music_timing.setClickable(true);
						ll_timing_off_on.setClickable(true);

					}
					break;
			}
		}
	};

	/**
	 * A single status object that receiver updates in place and that mHandler and the timer
	 * dialogs read. The music and light OK handlers also write their minutes into it.
	 */
	private Device device = new Device();// 下位机设备对象
	/**
	 * Handles the three actions registered in onCreate. The status action carries a byte array
	 * under "status"; the two music actions only change the music status text.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case "com.hzx.gamingchair.get.device.status":
					byte[] receiverData = intent.getByteArrayExtra("status");
					// Index 18 is the highest byte read, so at least 19 bytes are needed. A
					// shorter or missing array is dropped without posting to mHandler, which
					// leaves the rows as they were; bytes 0 and 1 are never read.
					if (receiverData == null || receiverData.length <= 18) break;// 如果该数据不正确，不去解析
					device.setSit_stand(HexDump.Byte2Int(receiverData[2]));// 坐姿状态
					device.setMusic_status(HexDump.Byte2Int(receiverData[3]));// 音乐律动开/关
					device.setLight_status(HexDump.Byte2Int(receiverData[4]));// 灯光开/关
					device.setLightAtmosphereMode(HexDump.Byte2Int(receiverData[5]));// 灯光氛围模式
					device.setRed(HexDump.Byte2Int(receiverData[6]));// R
					device.setGreen(HexDump.Byte2Int(receiverData[7]));// G
					device.setBlue(HexDump.Byte2Int(receiverData[8]));// B
					device.setSit_time_l(HexDump.Byte2Int(receiverData[9]));// 久坐时间
					device.setSit_time_h(HexDump.Byte2Int(receiverData[10]));
					device.setLight_music_time_switch(HexDump.Byte2Int(receiverData[11]));// 定时开关
					device.setMusic_time_s_l(HexDump.Byte2Int(receiverData[12]));// 音乐关闭时间
					device.setMusic_time_s_h(HexDump.Byte2Int(receiverData[13]));
					device.setLight_time_s_l(HexDump.Byte2Int(receiverData[14]));// 灯光关闭定时
					device.setLight_time_s_h(HexDump.Byte2Int(receiverData[15]));
					device.setTime_off(HexDump.Byte2Int(receiverData[16]));// 定时关机开关
					device.setTime_off_l(HexDump.Byte2Int(receiverData[17]));// 关机时间
					device.setTime_off_h(HexDump.Byte2Int(receiverData[18]));
					// Posted only after every field is written, so mHandler sees one complete
					// packet.
					mHandler.sendEmptyMessage(1);
					break;
				case "com.sk.music_light_on":
					tv_music_status.setText(R.string.opened);
					break;
				case "com.sk.music_light_off":
					tv_music_status.setText(R.string.close);
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate, so later broadcasts stop reaching the views of a
		// destroyed screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// The identity check leaves the field alone when another SetActivity has since replaced it
		// with its own view.
		if (tv_music_status == findViewById(R.id.id_tv_music_status)) tv_music_status = null;// 静态引用不再留住关掉的界面
		super.onDestroy();
	}
}
