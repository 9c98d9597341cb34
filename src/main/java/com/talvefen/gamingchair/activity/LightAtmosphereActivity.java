/*
 * Drives a chair's LED lighting over Bluetooth from one screen: a mode list, a colour wheel, a
 * level slider, an atmosphere on/off switch and a switch that hands the lights to the microphone.
 * Status packets arriving as local broadcasts are parsed into the static Device, and handler
 * message 2 copies its mode, colour and light status into the views. Choosing a mode goes through
 * check, which saves the choice, sends packets and, for positions 8 and 9, starts a 100 ms Timer
 * that sweeps two colour channels. With the microphone on, RecordThread turns each buffer into a
 * decibel figure and sendData2 turns that into a random colour packet. Flags such as
 * Globals.isrecoding, Globals.ispickup, mode and the static AudioRecord are shared between this
 * screen, its threads and DeviceFragment.
 */
package com.talvefen.gamingchair.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.adapter.LightModeAdapter;
import com.talvefen.gamingchair.app.MyApplication;
import com.talvefen.gamingchair.bean.Device;
import com.talvefen.gamingchair.fragment.DeviceFragment;
import com.talvefen.gamingchair.mylib.BluetoothCommands;
import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.utils.CommonUtil;
import com.talvefen.gamingchair.utils.Globals;
import com.talvefen.gamingchair.utils.HexDump;
import com.talvefen.gamingchair.views.CircleColorPicker;
import com.talvefen.gamingchair.views.NormalDialog;
import com.talvefen.gamingchair.views.SlideSwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for clicks, mode-list picks, colour-wheel changes and the level slider.
 */
public class LightAtmosphereActivity extends Activity implements View.OnClickListener, LightModeAdapter.OnModeItemClickListener, CircleColorPicker.OnColorChangeListener, SeekBar.OnSeekBarChangeListener {
	private SlideSwitchView sb_light_atmosphere, sb_light_switch;// 灯光氛围开关
	private TextView tv_atmosphere_mode, tv_color_title;// 灯光氛围模式
	private NormalDialog mNormalDialog;
	/**
	 * Static, so status parsed by the receiver stays available to later instances of the screen;
	 * only its fields change, the reference is never reassigned here.
	 */
	private static Device device = new Device();
	private int bright = 1;

	private List<String> mode_list = new ArrayList<String>();
	private LightModeAdapter lightModeAdapter;
	private static SharedPreferences mPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Time of the last colour sent from the wheel; starting at 0 lets the first change through the
	 * 300 ms throttle in colorChange.
	 */
	private long callBackInitTime = 0L;

	/**
	 * Stays -1 until the first status refresh or mode message sets it; the microphone switch
	 * compares it with 0.
	 */
	private int atmosphere_mode = -1;// 氛围模式

	/**
	 * Set by check; colorChange only forwards wheel colours while it is 0.
	 */
	private int select_position = 0;// 0是手动模式

	private int color_red;
	private int color_green;
	private int color_blue;

	private CircleColorPicker cirqueProgressControlViewNew;

	/**
	 * Filled by initColorData with five lists keyed "0" to "4", each entry an array of four ints.
	 */
	private Map<String, List<int[]>> colorMap = new HashMap<>();

	private SeekBar seekBar_light;

	/**
	 * Static and shared with RecordThread; the switch handler and check release it and set it to
	 * null, after which initData or RecordThread builds a new one.
	 */
	private static AudioRecord audioRecord;

	/**
	 * Rewritten on every read by RecordThread as the largest power of two not above the byte
	 * count.
	 */
	private int length = 256;

	byte[] bs;

	/**
	 * Created on the UI thread, so messages run there: 2 refreshes views from device, 3 records
	 * the chosen mode, 4 and 5 start the colour sweeps, 20 passes a Double level to sendData2.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2:
					if (device == null) {
						return;
					}
					// If the device reports mode 0, the saved Globals.select_position is shown and
					// kept instead; lightModeAdapter is null until the mode dialog has been opened
					// once, and then the raw device mode is kept.
					atmosphere_mode = device.getLightAtmosphereMode();
					if (device != null && lightModeAdapter != null) {
						if (device.getLightAtmosphereMode() == 0) {
							lightModeAdapter.updateChecked(Globals.select_position);
							atmosphere_mode = Globals.select_position;
						} else {
							lightModeAdapter.updateChecked(device.getLightAtmosphereMode());
							atmosphere_mode = device.getLightAtmosphereMode();
						}
					}
					System.out.println("..........atmosphere_mode.......... 1 " + atmosphere_mode);
					color_red = device.getRed();
					color_green = device.getGreen();
					color_blue = device.getBlue();
					int color = Color.rgb(color_red, color_green,color_blue);
					if (tv_color_title != null) {
						tv_color_title.setTextColor(color);
					}
					// A light status of 1 shows the atmosphere switch off; every other value shows
					// it on.
					if (device.getLight_status() == 1) {
						sb_light_atmosphere.setChecked(false);
					} else {
						sb_light_atmosphere.setChecked(true);
					}
					break;
				case 3:
					if (tv_atmosphere_mode == null) {
						return;
					}
					// check posts the position as a boxed Integer, which this cast unboxes.
					atmosphere_mode = (int) msg.obj;
					System.out.println("..........atmosphere_mode.........." + atmosphere_mode);
					System.out.println("set mode " + atmosphere_mode);
					break;
				case 4:
					// Sweep start values; the direction flags are not reset, so a new sweep
					// carries on in the direction the last one left.
					red = 0;
					green = 150;
					blue = 0;
					stopTimer(Globals.bluetimer);
					// A cancelled Timer cannot take new tasks, so a fresh one is made after
					// stopTimer.
					Globals.bluetimer = new Timer();
					TimerTask blueTimerTask = new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer thread every 100 ms; red and green each move 10
							// per tick between 0 and 150. With isGreenBig still true, green first
							// hits 160, is clamped to 150 and turns downward, while red climbs 0,
							// 10, 20 up to 150.
							if (isRedBig) {
								System.out.println("88888888888888888888isRedBig  true");
								red += 10;
								if (red >= 150) {
									red = 150;
									isRedBig = false;
								}

							} else {
								System.out.println("88888888888888888888isRedBig false");

								red -= 10;
								if (red <= 0) {
									red = 0;
									isRedBig = true;
								}
							}
							if (isGreenBig) {
								System.out.println("88888888888888888888isGreenBig true");

								green += 10;
								if (green >= 150) {
									green = 150;
									isGreenBig = false;
								}
							} else {
								System.out.println("88888888888888888888isGreenBig false");

								green -= 10;
								if (green <= 0) {
									green = 0;
									isGreenBig = true;
								}
							}

							BluetoothCommands.setRedBlue(red, green);
						}
					};
					Globals.bluetimer.schedule(blueTimerTask, 100, 100);

					break;
				case 5:
					// Same sweep as case 4 but on red and blue; blue starts at 0, so both rise
					// together from the first tick while isRedBig and isBlueBig are true.
					red = 0;
					green = 150;
					blue = 0;
					stopTimer(Globals.greentimer);
					Globals.greentimer = new Timer();
					TimerTask greenTimerTask = new TimerTask() {
						@Override
						public void run() {
							if (isRedBig) {
								red += 10;
								if (red >= 150) {
									red = 150;
									isRedBig = false;
								}

							} else {
								red -= 10;
								if (red <= 0) {
									red = 0;
									isRedBig = true;
								}
							}
							if (isBlueBig) {
								blue += 10;
								if (blue >= 150) {
									blue = 150;
									isBlueBig = false;
								}
							} else {
								blue -= 10;
								if (blue <= 0) {
									blue = 0;
									isBlueBig = true;
								}
							}
							BluetoothCommands.setRedGreen(red, blue);
						}
					};
					Globals.greentimer.schedule(greenTimerTask, 100, 100);
					break;
				case 20:
					// The message object must be a Double; any other type throws
					// ClassCastException here.
					double value = (double) msg.obj;
					sendData2(value);
					break;
			}
		}
	};


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters below: preferences are read before the views use them, initViews binds the
		// widgets that initData attaches listeners to, and initData creates audioRecord before the
		// microphone branch touches it.
		setContentView(R.layout.activity_light_atmosphere);
		MyApplication.getInstance().addActivity(this);
		mPreferences = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(),
				Context.MODE_PRIVATE);
		editor = mPreferences.edit();

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.hzx.gamingchair.get.device.status");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, mFilter);

		// Restores the saved microphone choice and mode position from the app-private preferences
		// written by the switch handler and check.
		Globals.ispickup = mPreferences.getBoolean("ispickup", false);
		Globals.select_position = mPreferences.getInt("select_position", 0);

		initViews();
		if (BaseService.bluetooth_connect) {
			byte[] datad = new byte[1];
			datad[0] = (byte) 0x0A;
			Globals.baseService.sendRXCharacteristic(datad);
		}
		initData();
		initColorData();
		// mode is static, so the label shows the last mode chosen in this process; it must be a
		// valid index into the light_mode array.
		tv_atmosphere_mode.setText(getResources().getStringArray(R.array.light_mode)[mode]);
		cirqueProgressControlViewNew.setOnColorChangeListener(this);

		// The microphone switch reads inverted: checked means the microphone is off, so a saved
		// false leaves it checked and stops any running recording.
		if (!Globals.ispickup) {
			System.out.println("!Globals.ispickup:" + Globals.ispickup);
			sb_light_switch.setChecked(true);
			if (Globals.isrecoding) {
				audioRecord.stop();
			}

		} else {
			System.out.println("Globals.ispickup:" + Globals.ispickup);
			sb_light_switch.setChecked(false);
			// Recording with flag_mic set restarts the existing recorder; not recording starts a
			// new RecordThread; recording without flag_mic does neither.
			if (Globals.isrecoding && Globals.flag_mic) {
				audioRecord.startRecording();
			} else if (!Globals.isrecoding) {
				startaudio();
			}


		}
	}


	/**
	 * 全局绑定控件
	 */
	private void initViews() {
		tv_atmosphere_mode = (TextView) findViewById(R.id.id_tv_mode);
		sb_light_atmosphere = (SlideSwitchView) findViewById(R.id.id_sb_mode);
		sb_light_switch = (SlideSwitchView) findViewById(R.id.id_sb_shiyin_mode);

		tv_color_title = (TextView) findViewById(R.id.id_tv_title);

		seekBar_light = (SeekBar) findViewById(R.id.id_color_l);
		cirqueProgressControlViewNew = (CircleColorPicker) findViewById(R.id.imv_led_palettle);
		seekBar_light.setOnSeekBarChangeListener(this);
		// Range 0 to 255; onProgressChanged passes the progress straight to setLevel.
		seekBar_light.setMax(255);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mNormalDialog = new NormalDialog(this);
		// The list follows the light_mode resource order, so a row's position is the mode number
		// used by check and the mode label.
		for (int i = 0; i < getResources().getStringArray(R.array.light_mode).length; i++) {
			mode_list.add(getResources().getStringArray(R.array.light_mode)[i]);
		}
		System.out.println("mode_list:=====================" + mode_list.size());

		// Double the platform minimum; RecordThread also uses recBufSize as its buffer and read
		// size.
		recBufSize = 2 * AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
		// Only built if no recorder exists yet, since the field is static and outlives the screen.
		if (audioRecord == null)
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				frequency, channelConfiguration, audioEncoding, recBufSize);
		findViewById(R.id.id_ll_atmosphere).setOnClickListener(this);// 氛围模式
		findViewById(R.id.id_iv_back).setOnClickListener(this);// 返回

		sb_light_atmosphere.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {

			@Override
			public void onSwitchChange(SlideSwitchView slideSwitchView, boolean on) {
				// Forwards the new on/off state together with the last parsed device status.
				BluetoothCommands.setMusicStatus(on, device);
			}
		});
		//视音开关
		sb_light_switch.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {

			@Override
			public void onSwitchChange(SlideSwitchView slideSwitchView, boolean on) {
				// Turning the switch on hands control back to the colour wheel: it stops
				// DeviceFragment's recorder if there is one, otherwise this class's, clears both
				// flags and resends the device's own mode and colour.
				if (on) {
					seekBar_light.setEnabled(true);
					if (Globals.isrecoding) {
						if (DeviceFragment.audioRecord != null) {
							DeviceFragment.audioRecord.stop();
							DeviceFragment.audioRecord.release();
							DeviceFragment.audioRecord = null;
						} else {
							audioRecord.stop();
							audioRecord.release();
							audioRecord = null;
							CommonUtil.shortTips("关闭麦克风了");
						}

					}
					Globals.isrecoding = false;
					Globals.ispickup = false;
					editor.putBoolean("ispickup", Globals.ispickup);
					cirqueProgressControlViewNew.setOnColorChangeListener(LightAtmosphereActivity.this);
					if (BaseService.bluetooth_connect) {
						// Byte 3 carries the device's mode and bytes 4 to 6 its red, green and
						// blue; each cast keeps the low 8 bits.
						byte[] datad = new byte[]{0x10, 0x00, 0x00, (byte) device.getLightAtmosphereMode(), (byte) device.getRed(), (byte) device.getGreen(), (byte) device.getBlue()};
						Globals.baseService.sendRXCharacteristic(datad);
					}


				} else {
					if (device != null) {
						// With the lights reported off (status 0) the switch is put back and
						// nothing else happens; the early return also skips the commit below.
						if (device.getLight_status() == 0) {
							slideSwitchView.setChecked(true);
							CommonUtil.shortTips("请打开灯光开关");
							return;
						}
						if (Globals.greentimer != null) {
							Globals.greentimer.cancel();
						}
						if (Globals.bluetimer != null) {
							Globals.bluetimer.cancel();
						}
						// Microphone mode forces manual mode 0, so the label and packet below use
						// mode 0 with the device's current colour.
						if (atmosphere_mode != 0) {
							atmosphere_mode = 0;
							tv_atmosphere_mode.setText(getResources().getStringArray(R.array.light_mode)[0]);
							tv_atmosphere_mode.setClickable(false);
							cirqueProgressControlViewNew.setEnabled(true);
						}
						if (BaseService.bluetooth_connect) {
							byte[] datad = new byte[]{0x10, 0x00, 0x00, 0x00, (byte) device.getRed(), (byte) device.getGreen(), (byte) device.getBlue()};

							Globals.baseService.sendRXCharacteristic(datad);
						}
					}

					// Reuses the existing recorder when recording with flag_mic set; otherwise a
					// new RecordThread is started.
					if (Globals.isrecoding && Globals.flag_mic) {
						audioRecord.startRecording();
					} else {
						startaudio();
					}
					CommonUtil.shortTips("开启麦克风了");
					Globals.ispickup = true;
					editor.putBoolean("ispickup", Globals.ispickup);
				}
				// Writes the ispickup value from either branch synchronously.
				editor.commit();
			}
		});


	}

	/**
	 * 44.1 kHz mono 16-bit PCM, used both here and when RecordThread builds a recorder.
	 */
	static final int frequency = 44100;

	static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private int recBufSize;

	/**
	 * 开启录音线程
	 */
	public void startaudio() {
		System.out.println(".......ispickup:startaudio().........");
		// The flag is set just before the check, so the branch always runs; each call starts
		// another RecordThread, which loops while isrecoding stays true.
		Globals.isrecoding = true;
		if (Globals.isrecoding){
			if (!Globals.flag_mic){
				Globals.flag_mic = true;
			}
			RecordThread thread = new RecordThread();
			thread.start();
			// Resetting mode to 0 lets the level slider send again.
			mode = 0;
		}

	}

	public static boolean isTouchColorPanel2;


	/**
	 * 监听色盘回调
	 *
	 * @param color
	 */
	@Override
	public void colorChange(int color) {
		System.out.println("color change : " + (sb_light_switch.isChecked()) + " - " + select_position);
		// Only manual mode (position 0) reacts. The title always takes the colour, but a packet
		// goes out at most once per 300 ms: after a send at time 0, changes at 100 ms and 350 ms
		// give one dropped send and one sent, so a wheel that stops inside the window leaves the
		// last colour unsent.
		if(select_position == 0){
			color_red = Color.red(color);
			color_green = Color.green(color);
			color_blue = Color.blue(color);
			tv_color_title.setTextColor(color);
			if (System.currentTimeMillis() - callBackInitTime >= 300) {
				System.out.println("1111----灯光调节 colorChange ,r:" + color_red + ",g:" + color_green + ",b:" + color_blue + ",bright:" + bright);
				BluetoothCommands.setRgbColor(color_red, color_green, color_blue);
				callBackInitTime = System.currentTimeMillis();
			}
		}


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_ll_atmosphere:
				// Opening the dialog builds a fresh adapter each time, and that is what makes
				// lightModeAdapter non-null for check and handler message 2.
				if (BaseService.bluetooth_connect) {
					byte[] datad = new byte[1];
					datad[0] = (byte) 0x0A;
					Globals.baseService.sendRXCharacteristic(datad);
				}
				View rootView = mNormalDialog.showLightModeDialog();
				ListView lv_mode = (ListView) rootView.findViewById(R.id.id_lv_mode);
				lightModeAdapter = new LightModeAdapter(LightAtmosphereActivity.this, mode_list, lv_mode);
				lv_mode.setAdapter(lightModeAdapter);
				lightModeAdapter.setOnModeItemClick(this);
				lv_mode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						System.out.println("position!! " + i + " value is " + mode_list.get(i));
						// A row click only updates mode and the label; the full switch of lighting
						// happens in check through the adapter callback.
						mode = i;
						tv_atmosphere_mode.setText(mode_list.get(i));
					}
				});
				rootView.findViewById(R.id.id_iv_back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mNormalDialog.dismissLightModeDialog();
					}
				});
				break;
			case R.id.id_iv_back:
				finish();
				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		this.mNormalDialog = null;

	}

	/**
	 * 蓝牙返回监听!
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Status packets must have at least 19 bytes because indexes 2 to 18 are read; a
			// missing or shorter array is ignored, and bytes 0 and 1 are not read.
			System.out.println("1111----发送至蓝牙:receiver:" + intent.getByteArrayExtra("status"));
			String action = intent.getAction();
			switch (action) {
				case "com.hzx.gamingchair.get.device.status":
					byte[] data = intent.getByteArrayExtra("status");
					if (data == null || data.length <= 18){
						return;
					}
					device.setSit_stand(HexDump.Byte2Int(data[2]));
					device.setMusic_status(HexDump.Byte2Int(data[3]));
					device.setLight_status(HexDump.Byte2Int(data[4]));
					device.setLightAtmosphereMode(HexDump.Byte2Int(data[5]));
					System.out.println("1111----发送至蓝牙:data[5]:" + HexDump.Byte2Int(data[5]));
					device.setRed(HexDump.Byte2Int(data[6]));
					device.setGreen(HexDump.Byte2Int(data[7]));
					device.setBlue(HexDump.Byte2Int(data[8]));
					device.setSit_time_l(HexDump.Byte2Int(data[9]));
					device.setSit_time_h(HexDump.Byte2Int(data[10]));
					device.setLight_music_time_switch(HexDump.Byte2Int(data[11]));
					device.setMusic_time_s_l(HexDump.Byte2Int(data[12]));
					device.setMusic_time_s_h(HexDump.Byte2Int(data[13]));
					device.setLight_time_s_l(HexDump.Byte2Int(data[14]));
					device.setLight_time_s_h(HexDump.Byte2Int(data[15]));
					device.setTime_off(HexDump.Byte2Int(data[16]));
					device.setTime_off_l(HexDump.Byte2Int(data[17]));
					device.setTime_off_h(HexDump.Byte2Int(data[18]));
					// Views are updated from the handler rather than in the receiver.
					mHandler.sendEmptyMessage(2);
					break;
			}
		}
	};


	/**
	 * Static index of the current mode: the label reads it, and onProgressChanged accepts the
	 * slider only while it is 0.
	 */
	public static int mode = 0;


	private void initColorData() {
		List<int[]> list_0 = new ArrayList<>();
		// Each array holds four ints; the lists are stored under keys "0" to "4" only.
		list_0.add(new int[]{189, 88, 255, 100});
		list_0.add(new int[]{0, 0, 0, 100});
		colorMap.put("0", list_0);

		List<int[]> list_1 = new ArrayList<>();
		list_1.add(new int[]{0, 0, 255, 150});
		list_1.add(new int[]{0, 0, 0, 100});
		list_1.add(new int[]{0, 0, 255, 150});
		colorMap.put("1", list_1);

		List<int[]> list_2 = new ArrayList<>();
		list_2.add(new int[]{255, 0, 46, 50});
		list_2.add(new int[]{255, 0, 236, 300});
		list_2.add(new int[]{0, 7, 255, 350});
		list_2.add(new int[]{0, 185, 255, 150});
		list_2.add(new int[]{0, 255, 6, 250});
		list_2.add(new int[]{255, 254, 0, 200});
		list_2.add(new int[]{255, 85, 0, 100});
		list_2.add(new int[]{255, 16, 0, 25});
		colorMap.put("2", list_2);
		List<int[]> list_3 = new ArrayList<>();
		list_3.add(new int[]{241, 0, 251, 300});
		list_3.add(new int[]{0, 0, 255, 300});
		list_3.add(new int[]{0, 218, 25, 300});
		colorMap.put("3", list_3);
		List<int[]> list_4 = new ArrayList<>();
		list_4.add(new int[]{0, 0, 0, 50});
		list_4.add(new int[]{255, 0, 0, 150});
		list_4.add(new int[]{0, 0, 0, 100});
		list_4.add(new int[]{255, 0, 0, 150});
		list_4.add(new int[]{0, 0, 0, 100});
		list_4.add(new int[]{255, 255, 255, 250});
		list_4.add(new int[]{255, 255, 255, 100});
		list_4.add(new int[]{0, 0, 0, 150});
		list_4.add(new int[]{0, 0, 255, 150});
		list_4.add(new int[]{0, 0, 0, 150});
		list_4.add(new int[]{0, 0, 255, 150});
		colorMap.put("4", list_4);
	}

	private void brightnes(int brightnes) {
		// Three-byte packet with the value in the last byte, low 8 bits only, so 300 sends 44; it
		// is dropped, not retried, when no link is up.
		byte[] datab = new byte[3];
		datab[0] = (byte) 0x13;
		datab[1] = (byte) 0x00;
		datab[2] = (byte) brightnes;
		if (BaseService.bluetooth_connect) {
			Globals.baseService.sendRXCharacteristic(datab);
		}
	}


	@Override
	public void check(int i) {
		mode = i;
		// Nothing happens unless the mode dialog has been opened, because only then is the adapter
		// set.
		if (lightModeAdapter != null) {
			Globals.select_position = i;
			lightModeAdapter.updateChecked(Globals.select_position);

			// Saved at once so onCreate can restore the position next time.
			mPreferences.edit().putInt("select_position", Globals.select_position).commit();

			tv_atmosphere_mode.setText(getResources().getStringArray(R.array.light_mode)[i]);


			select_position = i;
			if (i == 0){
				// Manual mode resets the lights to a fixed colour; position 0 also cancels both
				// sweep timers.
				byte[] buffer = new byte[]{0x10, 0x00, 0x00, 0x00, 100, 25, 55};
				if (BaseService.bluetooth_connect){
					// Blocks the calling thread, retrying every 10 ms until a send succeeds or the
					// link flag clears.
					while(BaseService.bluetooth_connect && !Globals.baseService.sendRXCharacteristic(buffer)){
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (Globals.greentimer != null) {
					Globals.greentimer.cancel();
				}
				if (Globals.bluetimer != null) {
					Globals.bluetimer.cancel();
				}
			}

			// Any mode choice ends microphone mode: the switch is shown on, and if recording, the
			// live recorder is released and the device's own colour resent as the switch handler
			// does.
			sb_light_switch.setChecked(true);
			if (Globals.isrecoding) {
				if (DeviceFragment.audioRecord != null) {
					DeviceFragment.audioRecord.stop();
					DeviceFragment.audioRecord.release();
					DeviceFragment.audioRecord = null;
				} else {
					audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
					CommonUtil.shortTips("关闭麦克风了");
				}

				Globals.isrecoding = false;
				Globals.ispickup = false;
				editor.putBoolean("ispickup", Globals.ispickup).commit();
				cirqueProgressControlViewNew.setOnColorChangeListener(LightAtmosphereActivity.this);
				if (BaseService.bluetooth_connect) {
					byte[] datad = new byte[]{0x10, 0x00, 0x00, (byte) device.getLightAtmosphereMode(), (byte) device.getRed(), (byte) device.getGreen(), (byte) device.getBlue()};

					while(BaseService.bluetooth_connect && !Globals.baseService.sendRXCharacteristic(datad)){
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Positions 1 to 7 are sent as the brightness value and stop both sweeps.
			if (i != 0 && i < 8) {
				BluetoothCommands.setBrightness(i);
				if (Globals.greentimer != null) {
					Globals.greentimer.cancel();
				}
				if (Globals.bluetimer != null) {
					Globals.bluetimer.cancel();
				}
			}

			// Message 3 sets atmosphere_mode on the UI thread.
			Message message = new Message();
			message.what = 3;
			message.obj = i;
			mHandler.sendMessage(message);

			// Position 8 starts handler case 4 and position 9 case 5, each 30 ms later; higher
			// positions only log.
			if (i > 7) {
				if (i == 8) {

					stopTimer(Globals.greentimer);
					mHandler.sendEmptyMessageDelayed(4, 30);

				}
				if (i == 9) {
					stopTimer(Globals.bluetimer);
					mHandler.sendEmptyMessageDelayed(5, 30);
				}
				System.out.println("规律.............." + (i - 8));
				return;
			}

		}
	}




	/**
	 * 启动定时器
	 *
	 * @param timerTask
	 */
	public void startTimer(TimerTask timerTask) {

		// Starts after 200 ms and repeats every 200 ms; Globals.timer must exist and must not have
		// been cancelled, or schedule throws.
		Globals.timer.schedule(timerTask, 200, 200);

	}

	/**
	 * 停止定时器
	 */
	public void stopTimer(Timer timer) {
		// A null timer is ignored, so callers can pass a timer that was never started.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Direction flags and channel values are shared by the handler and the Timer threads of cases
	 * 4 and 5.
	 */
	boolean isRedBig = true;
	boolean isGreenBig = true;
	boolean isBlueBig = true;

	int red = 0;
	int green = 150;
	int blue = 0;


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Also fires when the progress is set from code, since fromUser is not checked; any mode
		// but 0 shows a tip and sends nothing.
		switch (seekBar.getId()) {
			case R.id.id_color_l:
				if (mode != 0 ) {
					CommonUtil.shortTips("请选择手动模式");
					return;
				}
				BluetoothCommands.setLevel(progress);
				break;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
			case R.id.id_color_l:

				break;
		}
	}


	private void sendData2(double db) {
		Random mRandom = new Random();

		int r;
		int g;
		int b;
		int level = 0;
		// Maps decibels to a cap on the colour: 34.95 gives 240 and anything above 35 gives 255;
		// 34.4 and below leaves level 0 and sends the fixed packet below.
		if (db > 35) {
			level = 255;
			System.out.println("声音 6");
		} else if (db > 34.9) {
			level = 240;
			System.out.println("声音 5");
		} else if (db > 34.8) {
			level = 230;
			System.out.println("声音 4");
		} else if (db > 34.7) {
			level = 220;
			System.out.println("声音 3");
		} else if (db > 34.6) {
			level = 210;
			System.out.println("声音 2");
		} else if (db > 34.5) {
			level = 200;
			System.out.println("声音 1");
		} else if (db > 34.4) {
			level = 180;
			System.out.println("声音 0");
		}

		if (level == 0) {
			// Sent for quiet input; RecordThread calls this from 34 dB up, so 34.0 to 34.4 lands
			// here.
			byte[] datad = new byte[7];
			datad[0] = 0x10;
			datad[1] = 0x00;
			datad[2] = 0x01;
			datad[3] = 0x00;
			datad[4] = 0x00;
			datad[5] = 20;
			datad[6] = 20;
			if (BaseService.bluetooth_connect) {
				// Retries every 10 ms while the link stays up; a dropped link ends the retries.
				while (BaseService.bluetooth_connect && !Globals.baseService.sendRXCharacteristic(datad)) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			boolean isok = true;
			byte[] rgb = new byte[3];
			// Each pass picks every channel with a one-in-two chance and repeats until one is
			// picked; a picked channel gets a random 0 to 254 capped at level, so with level 200 a
			// draw of 230 becomes 200, and unpicked channels stay 0.
			while (isok) {
				for (int i = 0; i < rgb.length; i++) {

					int pick = mRandom.nextInt(2);
					if (i == 0) {
						if (pick == 1) {
							r = Math.abs(mRandom.nextInt()) % 255;
							if (r > level) {
								r = level;
							}
							rgb[0] = (byte) r;
							System.out.println("r: " + Math.abs(mRandom.nextInt()) % 255);
							isok = false;
						} else {
							continue;
						}
					} else {
						if (i == 1) {
							if (pick == 1) {
								g = Math.abs(mRandom.nextInt()) % 255;
								if (g > level) {
									g = level;
								}
								rgb[1] = (byte) g;
								System.out.println("g: " + Math.abs(mRandom.nextInt()) % 255);
								isok = false;
							} else {
								continue;
							}
						} else {
							if (pick == 1) {
								b = Math.abs(mRandom.nextInt()) % 255;
								if (b > level) {
									b = level;
								}
								rgb[2] = (byte) b;
								System.out.println("b: " + Math.abs(mRandom.nextInt()) % 255);
								isok = false;
							} else {
								continue;
							}
						}
					}

				}
			}

			//10 00 01 g m red green blue
			byte[] datad = new byte[7];
			datad[0] = 0x10;
			datad[1] = 0x00;
			datad[2] = 0x01;
			datad[3] = 0x00;
			datad[4] = rgb[0];
			datad[5] = rgb[1];
			datad[6] = rgb[2];
			// Runs on whichever thread called this, so RecordThread blocks here until the packet
			// is accepted or the link drops.
			if (BaseService.bluetooth_connect) {
				while (BaseService.bluetooth_connect && !Globals.baseService.sendRXCharacteristic(datad)) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Inner class, so it reads the activity's recBufSize and calls sendData2 directly rather than
	 * through the handler.
	 */
	class RecordThread extends Thread {
		@Override
		public void run() {
			//建立子线程录音
			byte data[] = new byte[recBufSize];
			// The switch handler and check set the recorder to null when releasing it, so a new
			// one is built here before recording starts.
			if (audioRecord == null) {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						frequency, channelConfiguration, audioEncoding, recBufSize);
			}

			audioRecord.startRecording();

			AudioRecord record;
			// The screen may release and clear audioRecord meanwhile, so each pass reads the one it
			// checked.
			while (Globals.isrecoding && (record = audioRecord) != null) {
				int bytesRead = record.read(data, 0, recBufSize);
				// With a failed read the count is negative, length becomes 0 and the copy is
				// empty, so the break below is reached safely.
				length = floorPowerOfTwo(bytesRead);
				byte data2[] = new byte[length];
				System.arraycopy(data, 0, data2, 0, length);
				double volume = 1;
				// Squares single signed bytes, not 16-bit samples.
				for (int i = 0; i < bytesRead; i++) {
					// The sum covers the bytesRead bytes of this read and starts at 1, so the log
					// never sees zero.
					volume = volume + data[i] * data[i];
				}
				if (bytesRead <= 0) {
					break;
				}
				//得到声音(分贝)
				double db = 10 * Math.log10(volume / bytesRead);
				Math.abs(volume / (float) bytesRead);
				if (db >= 34) {
					sendData2(db);
				}
			}
		}

	}

	/**
	 * Largest power of two not above value. For example 3000 gives 2048 and 4096 gives 4096; zero
	 * or a negative value gives 0.
	 */
	private int floorPowerOfTwo(int value) {
		int ret = 1;
		// Doubles ret until it first passes value, then the shift steps back one power; for zero
		// or a negative value the loop never runs.
		while (ret <= value)
			ret = ret << 1;
		return ret >> 1;
	}


}
