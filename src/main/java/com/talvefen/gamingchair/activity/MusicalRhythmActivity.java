package com.talvefen.gamingchair.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.app.MyApplication;
import com.talvefen.gamingchair.bean.Device;
import com.talvefen.gamingchair.fragment.DeviceFragment;
import com.talvefen.gamingchair.manager.SPManage;
import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.utils.CommonUtil;
import com.talvefen.gamingchair.utils.Globals;
import com.talvefen.gamingchair.utils.HexDump;
import com.talvefen.gamingchair.utils.LogerUtil;
import com.talvefen.gamingchair.views.SlideSwitchView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Set;

/**
 * The four interfaces are wired up in initData and initViews: clicks and seek bar changes from the
 * views, completion from mp, and FFT capture from mVisualizer, which is registered with waveform
 * capture off. The Runnable side is the run() loop near the end.
 */
public class MusicalRhythmActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, Runnable, Visualizer.OnDataCaptureListener {
    /**
     * currState names the action the next play tap performs: PAUSE while a track is playing, START
     * while it is paused, and IDLE until start() has succeeded once or after sendPauseData.
     */
    private static final int IDLE = 0;
    /**
     * With START the next tap resumes the paused player without preparing it again; with PAUSE the
     * next tap pauses it.
     */
    private static final int PAUSE = 1;
    private static final int START = 2;
    protected static final int SEARCH_MUSIC_SUCCESS = 0;
    /**
     * Message code for handler that carries a formatted time string; the other codes handler
     * understands (2, 3 and 7) are written as plain literals where they are sent.
     */
    private static final int CURR_TIME_VALUE = 1;
    /**
     * Static and reassigned in each onCreate to the preferences file named after the package, so
     * the runnable can read it and the receiver can write "currIndex" through editor.
     */
    private static SharedPreferences mPreferences;
    /**
     * Editor of mPreferences, created once in onCreate; the receiver commits through it
     * synchronously.
     */
    SharedPreferences.Editor editor;

    private LinearLayout ll_local_music;
    private TextView tv_music_count;
    /**
     * Checked means music light is off: unchecking sends a frame whose fourth byte is 0x01 and
     * broadcasts music_light_on, and sendPlayerData sends colours only while this switch is
     * unchecked.
     */
    private SlideSwitchView sb_mode;
    /**
     * Checked means the device light is off; unchecking writes 1 into the third byte of the status
     * frame, matching handler case 3, which unchecks it when the device reports light status 1.
     */
    private SlideSwitchView sb_light_mode;

    /**
     * Used for the music stream's volume: read to fill seekBar_voice and on volume keys, written
     * from the volume bar.
     */
    private AudioManager am;
    /**
     * Both time labels are static so the static updateThread and the receiver-driven handler can
     * reach them; they point at the views of the instance that last ran initViews.
     */
    private static TextView tv_current_time;
    private static TextView tv_total_time;

    /**
     * A new Visualizer is created on mp's audio session each time initViews runs; onDestroy
     * releases it.
     */
    private static Visualizer mVisualizer;
    private ImageView iv_prev;
    /**
     * Static so sendPauseData can set the play icon without an instance; it holds the button of
     * the most recent initViews call.
     */
    private static ImageView iv_play;
    private ImageView iv_next;
    private SeekBar seekBar_voice;
    /**
     * Index into Globals.baseService.musics for the track start() loads. onCreate restores it from
     * SPManage, start() and onPause save it, and previous/next move it by one without wrapping.
     */
    private int currIndex = 0;
    /**
     * The player is static and created only once, so it keeps its state across instances of this
     * activity. Each instance binds its completion listener to itself in initViews.
     */
    public static MediaPlayer mp;
    /**
     * Static, so a new screen sees the state left by the previous one; start() sets PAUSE on
     * success, play() toggles PAUSE and START, and sendPauseData returns it to IDLE.
     */
    private static int currState = IDLE;


    /**
     * Time of the last colour frame or skip tap; sendPlayerData sends only when more than 100 ms
     * have passed since it, and next/previous stamp it so the light holds for about 100 ms after a
     * skip.
     */
    private static long exitTime = 0;

    /**
     * Loop condition of run(); start() sets it back to true after loading a track, and run()
     * clears it when the position is past the duration.
     */
    private boolean flag = true;
    /**
     * Last device music status that was applied to sb_mode; it starts at -1 so the first status
     * sets the switch.
     */
    private int lastMusicStatus = -1;
    private int lightflag = 0;
    /**
     * Shared across instances and filled field by field from bytes 2 to 18 of the status
     * broadcast; the switch listeners copy its light and music values into the frames they send.
     */
    private static Device deviceStatus = new Device();

    /**
     * Created on the thread that builds the activity, so its messages run there and can touch
     * views. Codes: 1 sets the current-time label, 7 the volume bar, 2 the track count, 3 syncs
     * both switches from deviceStatus.
     */
    private Handler handler = new Handler() {
        // 信息的处理
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case CURR_TIME_VALUE:
                    // obj is the String made by toTime in run(), for example "03:07".
                    tv_current_time.setText(message.obj.toString());
                    break;
                case 7:
                    if (seekBar_voice != null) {
                        // obj is the boxed stream volume from onKeyUp; the null check covers a key
                        // event before initViews has found the bar.
                        seekBar_voice.setProgress((int) message.obj);
                    }
                    break;
                case 2:
                    // obj is the list size from onActivityResult or the receiver; negative values
                    // leave the label unchanged, zero is shown as "0".
                    if ((int) message.obj >= 0) {
                        tv_music_count.setText("" + message.obj.toString());
                    }
                    break;
                case 3:
                    System.out.println("d music status " + deviceStatus.getMusic_status());
                    // The music switch is only touched when the reported music status differs from
                    // the last one applied, so repeated identical reports leave a user's manual
                    // change in place; the light switch below is set on each report.
                    if (lastMusicStatus != deviceStatus.getMusic_status()) {
                        lastMusicStatus = deviceStatus.getMusic_status();
                        // Worked cases: status 1 while mp plays leaves the switch unchecked;
                        // status 1 while paused, or any other status, checks it.
                        if (deviceStatus.getMusic_status() == 1 && mp != null && mp.isPlaying()) {
                            sb_mode.setChecked(false);
                        } else {
                            sb_mode.setChecked(true);
                        }

                    }
                    if (deviceStatus.getLight_status() == 1) {
                        sb_light_mode.setChecked(false);
                    } else {
                        sb_light_mode.setChecked(true);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private boolean musicState = false;
    /**
     * Saved playback position in milliseconds, loaded in onCreate before the resume runnable is
     * posted, so the runnable seeks to it.
     */
    int progress = 0;
    /**
     * Default Handler bound to the creating thread's looper; onCreate posts the resume runnable
     * here, so it runs after onCreate returns.
     */
    public Handler mhandler = new Handler();
    // 恢复上次保存的播放进度并继续播放
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Only logs the raw stored value; the labels below read position and duration through
            // SPManage instead.
            System.out.println("1111-----runnable:time" + mPreferences.getInt("currentposition", 0));
            // Labels and bar are filled from the saved values before preparing, so the screen
            // shows the old position even when preparing fails below.
            tv_current_time.setText(toTime(SPManage.getSongCurrentposition(MusicalRhythmActivity.this)));
            tv_total_time.setText(toTime(SPManage.getSongDuration(MusicalRhythmActivity.this)));
            seekBar_time.setMax(SPManage.getSongDuration(MusicalRhythmActivity.this));
            seekBar_time.setProgress(SPManage.getSongCurrentposition(MusicalRhythmActivity.this));
            System.out.println("1111-----runnable:currIndex" + currIndex);
            try {
                // An index beyond the list throws here; the catch below swallows it and the player
                // stays in its reset-free previous state.
                String song = Globals.baseService.musics.get(currIndex);
                // reset() returns the shared player to idle, which setDataSource requires no
                // matter what it was doing before.
                mp.reset();
                mp.setDataSource(song);
                // Synchronous prepare on the handler's thread; it blocks until the file is ready,
                // then the 100 ms sleep adds a further pause before seeking.
                mp.prepare();
                Thread.sleep(100);
                // progress is in milliseconds; for example a saved 95000 resumes at 01:35.
                mp.seekTo(progress);
                mp.start();
                playing = true;
                // 与 start() 一样：按钮显示暂停，下次点击暂停，进度条跟着走
                currState = PAUSE;
                iv_play.setImageResource(R.drawable.zanting);
                mHandle.post(updateThread);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private static SeekBar seekBar_time;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls return null without
        // it.
        setContentView(R.layout.activity_musical_rhythm);
        // Registers this screen with the application's activity list, a list that lives in
        // MyApplication.
        MyApplication.getInstance().addActivity(this);
        mPreferences = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        editor = mPreferences.edit();
        IntentFilter intentFilter = new IntentFilter();
        // App-internal action that delivers a chosen track position and list size, handled in the
        // receiver's first case.
        intentFilter.addAction("com.hzx.gamingchair.getcongpath");
        // App-internal action carrying the device status byte array read by the receiver's second
        // case.
        intentFilter.addAction("com.hzx.gamingchair.get.device.status");
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);

        // The app's own broadcasts arrive through LocalBroadcastManager; the A2DP actions are
        // system broadcasts, so the receiver is also registered with the system for them. Both
        // registrations are undone in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        // The A2DP filter omits the two app actions, so the system registration only ever delivers
        // the Bluetooth state broadcasts.
        IntentFilter a2dpFilter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        a2dpFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        registerReceiver(receiver, a2dpFilter);

        // Kept so onPause can push currIndex into the application object.
        application = (MyApplication) getApplication();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // initViews must run first: it creates mp and looks up the views that initData then
        // attaches listeners to.
        initViews();
        initData();

        // Read after initData so the restored index and position are in place before the resume
        // runnable posted below runs.
        this.progress = SPManage.getSongCurrentposition(this);
        this.currIndex = SPManage.getSongCurrIndex(this);
        // 没在播放且保存过歌曲（时长大于 0，新装时没有）就接着上次的歌和进度播放
        if (!mp.isPlaying() && SPManage.getSongDuration(this) > 0) mhandler.post(runnable);

    }

    /**
     * Sets up the shared player and its Visualizer, finds the views, and resumes the progress
     * display when a track is already playing.
     */
    private void initViews() {
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The player is built once per process; later instances reuse it so playback continues
        // across screens.
        if (mp == null) {
            mp = new MediaPlayer();
            // The stream type has to be chosen before a data source is set, and STREAM_MUSIC
            // matches the stream the volume bar controls.
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // Rebinding is needed because the static player may still point at a finished earlier
        // instance.
        mp.setOnCompletionListener(this);

        // Attaching to the player's session id limits capture to this player's output; creating a
        // Visualizer needs the RECORD_AUDIO permission.
        mVisualizer = new Visualizer(mp.getAudioSessionId());
        // Capture size may only be changed while the Visualizer is disabled, so it is switched off
        // first.
        mVisualizer.setEnabled(false);
        // Range index 1 is the largest capture size; because the visualizer is still disabled, the
        // check below replaces it with the smallest one from index 0.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        if (null != mVisualizer) {
            if (!mVisualizer.getEnabled()) {
                mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            }
            // 只接收FFT数据
            mVisualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, false, true);
            System.out.println("1111----mVisualizer != null");
        } else {
            if (mVisualizer != null) {
                mVisualizer.setEnabled(false);
                mVisualizer.release();
            }
            System.out.println("1111----mVisualizer == null:");
        }
        // Enabled only after the listener is set. Capture then runs while the session produces
        // audio, until sendPauseData disables it; start() enables it again.
        mVisualizer.setEnabled(true);
        tv_music_count = (TextView) findViewById(R.id.id_tv_count);
        sb_mode = (SlideSwitchView) findViewById(R.id.id_sb_mode);
        sb_light_mode = (SlideSwitchView) findViewById(R.id.id_sb_light_mode);
        ll_local_music = (LinearLayout) findViewById(R.id.id_ll_local_music);

        tv_current_time = (TextView) findViewById(R.id.current_time);
        tv_total_time = (TextView) findViewById(R.id.total_time);
        iv_prev = (ImageView) findViewById(R.id.prev);
        iv_play = (ImageView) findViewById(R.id.play_pause);
        // A player left running by an earlier screen keeps playing, so the new screen shows the
        // pause icon and restarts the static progress loop that onDestroy removed.
        if (mp.isPlaying()) {
            iv_play.setImageResource(R.drawable.zanting);
            mHandle.post(updateThread);// 关掉的界面停了进度刷新，这里接着刷新
        }
        iv_next = (ImageView) findViewById(R.id.next);
        seekBar_time = (SeekBar) findViewById(R.id.seek_bar);
        seekBar_voice = (SeekBar) findViewById(R.id.volume_bar);
        // With an empty list the count label keeps its layout text.
        if (Globals.baseService.musics.size() > 0) {
            tv_music_count.setText(Globals.baseService.musics.size() + "");
        }
        // Sends the one-byte command 0x0a only while the Bluetooth link is up; the device's answer
        // is not read here.
        if (Globals.baseService.bluetooth_connect) {
            byte[] status = {0x0a};
            Globals.baseService.sendRXCharacteristic(status);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Resolves the paired device name, prepares the A2DP connection and attaches listeners to the
     * views found in initViews.
     */
    private void initData() {
        // Takes the first listed device whose code matches the connected address and keeps its
        // name in BT_NAME; with no match or an empty address BT_NAME stays as it was.
        for (int i = 0; i < DeviceFragment.device_list.size(); i++) {
            if (!TextUtils.isEmpty(BaseService.mBluetoothDeviceAddress) && DeviceFragment.device_list.get(i).getBluetoothCode().equals(BaseService.mBluetoothDeviceAddress)) {
                BT_NAME = DeviceFragment.device_list.get(i).getName();
                System.out.println("1111----BT_NAME:" + BT_NAME);
                break;
            }
        }
        // getProfileProxy answers through mListener, so mA2dp may still be null when connectA2dp
        // runs just after; in that case it returns quietly, and start() and play() call it again
        // later.
        getBluetoothA2DP();
        // Needs BT_NAME from the loop above, since the bonded device is picked by name.
        getConnectDevice();
        connectA2dp(mConnectDevice);
        findViewById(R.id.id_iv_back).setOnClickListener(this);
        ll_local_music.setOnClickListener(this);
        iv_prev.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        seekBar_time.setOnSeekBarChangeListener(this);
        // Both bars share this activity as listener; onProgressChanged tells them apart by view
        // id.
        seekBar_voice.setOnSeekBarChangeListener(this);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        System.out.println("1111----volume:progress" + volume);

        // 设置最大音量
        seekBar_voice.setMax(16);
        // 当前音量为进度条
        seekBar_voice.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar_voice.setProgress(volume);

        // Both switch listeners build the frame {0x0b, 0x00, light, music}: this one changes the
        // fourth byte and copies the light byte from deviceStatus.
        sb_mode.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
            public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
                if (!isChecked) {
                    if (Globals.baseService.bluetooth_connect) {
                        // Worked case: with deviceStatus light status 1, unchecking sends {0x0b,
                        // 0x00, 0x01, 0x01}.
                        byte[] config = {0x0b, 0x00, (byte) deviceStatus.getLight_status(), 0x01};
                        // Retries every 100 ms until sendRXCharacteristic reports success or the
                        // link drops, blocking the calling thread meanwhile.
                        while (Globals.baseService.bluetooth_connect && !Globals.baseService.sendRXCharacteristic(config)) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        System.out.println("currstate " + currState);
                        // The broadcast goes out after the retry loop ends, that is after a
                        // successful write or a dropped link.
                        Intent intent = new Intent("com.sk.music_light_on");
                        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MusicalRhythmActivity.this);
                        manager.sendBroadcast(intent);
                    }
                    // SetActivity exposes its label statically; it is null when that screen has no
                    // view, hence the check.
                    if (SetActivity.tv_music_status != null) {
                        SetActivity.tv_music_status.setText(R.string.opened);
                    }
                } else {
                    // In the checked branch the broadcast and the label change come first and the
                    // frame is written afterwards.
                    if (Globals.baseService.bluetooth_connect) {
                        System.out.println("currstate " + currState);
                        Intent intent = new Intent("com.sk.music_light_off");
                        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MusicalRhythmActivity.this);
                        manager.sendBroadcast(intent);

                        if (SetActivity.tv_music_status != null) {
                            SetActivity.tv_music_status.setText(R.string.close);
                        }
                        // Same frame as the unchecked branch but with 0x00 in the fourth byte.
                        byte[] config = {0x0b, 0x00, (byte) deviceStatus.getLight_status(), 0x00};
                        while (Globals.baseService.bluetooth_connect && !Globals.baseService.sendRXCharacteristic(config)) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // Mirrors the music switch: it sets the third byte and copies the music byte from
        // deviceStatus, so the frame keeps the other feature's state.
        sb_light_mode.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
            public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
                if (!isChecked) {
                    if (Globals.baseService.bluetooth_connect) {
                        // Unchecked writes light 1, matching handler case 3, which unchecks this
                        // switch when the device reports light status 1.
                        byte[] config = {0x0b, 0x00, (byte) 1, (byte) deviceStatus.getMusic_status()};
                        while (Globals.baseService.bluetooth_connect && !Globals.baseService.sendRXCharacteristic(config)) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else {
                    if (Globals.baseService.bluetooth_connect) {
                        // Checked writes light 0 with the same retry rule as the other frames.
                        byte[] config = {0x0b, 0x00, (byte) 0, (byte) deviceStatus.getMusic_status()};
                        while (Globals.baseService.bluetooth_connect && !Globals.baseService.sendRXCharacteristic(config)) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_back:
                finish();
                break;
            case R.id.id_ll_local_music:
                Intent intent = new Intent(this, MusicListActivity.class);
                // Request code 1 is what onActivityResult matches, together with result code 4, to
                // take a chosen position and list size.
                startActivityForResult(intent, 1);
                break;
            case R.id.next:
                next();
                // Stamping after the skip holds the next colour frame back for about 100 ms.
                exitTime = System.currentTimeMillis();
                break;
            case R.id.play_pause:
                play();
                break;
            case R.id.prev:
                previous();
                exitTime = System.currentTimeMillis();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("currIndex:onPause=");
        // The application object gets the index too, in addition to the preferences.
        application.setCurrIndex(currIndex);
        SPManage.saveSongCurrIndex(this, currIndex);
        SPManage.saveSongCurrentposition(this, mp.getCurrentPosition());
        SPManage.saveSongDuration(this, mp.getDuration());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(receiver);
        // The receiver was registered both locally and with the system in onCreate, so both
        // registrations are removed.
        unregisterReceiver(receiver);
        mVisualizer.release();
        // Nulling it lets start() and sendPauseData, which check for null, skip the released
        // Visualizer.
        mVisualizer = null;
        mHandle.removeCallbacks(updateThread);
        // Returns the A2DP proxy that mListener received, only when one arrived.
        if (mA2dp != null) mBtAdapter.closeProfileProxy(BluetoothProfile.A2DP, mA2dp);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seek_bar:
                if (fromUser) {
                    // Progress is in milliseconds because the bar's max is set from
                    // mp.getDuration().
                    mp.seekTo(progress);
                }
                break;
            case R.id.volume_bar:
                if (fromUser) {
                    // FLAG_PLAY_SOUND makes the system play its feedback tone at the new volume.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playing) {
            if (Globals.baseService.musics.size() > 0) {
                if (currIndex < Globals.baseService.musics.size()) {
                    System.out.println("MusicalRhythmActivity.onCompletion");
                    System.out.println("mp = [" + mp + "]");
                    next();
                } else {
                    currIndex = 0;
                    System.out.println("1111----start 播放完了");
                    start();
                }
            }

        }
    }

    /**
     * Static play flag read by onCompletion, onFftDataCapture, sendPlayerData and sendPauseData;
     * it is cleared on pause or stop and set when start() succeeds.
     */
    public static boolean playing = false;

    /**
     * Acts on currState: IDLE loads and starts the current track, PAUSE pauses, START resumes
     * without preparing again. With an empty list each case only shows the choose-music tip.
     */
    public void play() {
        System.out.println("play music!!!");
        switch (currState) {
            case IDLE:
                System.out.println("1111----start play");
                if (Globals.baseService.musics.size() > 0) {
                    System.out.println("play 播放");
                    start();
                    // start() catches its own errors, so the flag is taken from the player itself.
                    playing = mp.isPlaying();
                } else {
                    CommonUtil.shortTips(getResources().getString(R.string.choose_music));
                }
                break;
            case PAUSE:
                if (Globals.baseService.musics.size() > 0) {
                    mp.pause();
                    // Shows the play icon because the next tap will resume.
                    iv_play.setImageResource(R.drawable.bofang);
                    currState = START;
                    playing = false;
                } else {
                    CommonUtil.shortTips(getResources().getString(R.string.choose_music));
                }
                break;
            case START:
                if (Globals.baseService.musics.size() > 0) {
                    iv_play.setImageResource(R.drawable.zanting);
                    mp.start();
                    currState = PAUSE;
                    playing = true;
                    if (mConnectDevice != null) {
                        // Resuming asks A2DP to connect the paired device again, in case the link
                        // dropped while paused.
                        connectA2dp(mConnectDevice);
                    }
                } else {
                    CommonUtil.shortTips(getResources().getString(R.string.choose_music));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves back one track without wrapping; at index 0 only the is-first tip is shown.
     */
    private void previous() {
        if ((currIndex - 1) >= 0) {
            currIndex--;
            System.out.println("播放上一首");
            start();
        } else {
            CommonUtil.shortTips(getResources().getString(R.string.is_first));
        }
    }

    /**
     * Moves forward one track without wrapping. At the end, for example index 3 of 4 tracks, it
     * shows the is-last tip and pauses, leaving currState START so the next tap resumes the same
     * track.
     */
    private void next() {
        if ((currIndex + 1) < Globals.baseService.musics.size()) {
            currIndex++;
            System.out.println("播放下一首");
            start();
        } else {
            CommonUtil.shortTips(getResources().getString(R.string.is_last));
            mp.pause();
            iv_play.setImageResource(R.drawable.bofang);
            currState = START;
            playing = false;
        }
    }

    /**
     * Loads musics[currIndex] from the start and plays it. prepare() and the one-second sleep
     * block the calling thread; when an IOException or interruption occurs, currState, playing and
     * the icon keep their old values.
     */
    private void start() {
        System.out.println("1111----来进行音乐播放了");
        // Requires a non-empty list and an index inside it; otherwise only the choose-music tip is
        // shown.
        if (Globals.baseService.musics.size() > 0 && currIndex < Globals.baseService.musics.size()) {
            String song = Globals.baseService.musics.get(currIndex);
            // reset() is needed before setDataSource when the player already holds a track.
            mp.reset();
            try {
                mp.setDataSource(song);
                mp.prepare();
                Thread.sleep(1000);
                mp.start();
                SPManage.saveSongCurrIndex(this, currIndex);// 页面关着时自动换的歌，再打开的页面也从这首接着切
                // sendPauseData disables capture, so it is turned back on here to resume the light
                // effect.
                if (mVisualizer != null) mVisualizer.setEnabled(true);
                // Sets the bar's range to the new track and puts it back at zero before
                // updateThread takes over.
                initSeekBar();
                // Starts the 100 ms refresh loop that sendPauseData and onDestroy remove.
                mHandle.post(updateThread);
                if (mConnectDevice != null) {
                    connectA2dp(mConnectDevice);
                }
                // Worked example: "/sdcard/Music/Song A.mp3" yields "Song A", the text between the
                // last slash and the last dot.
                String title = Globals.baseService.musics.get(currIndex);
                title = title.substring(title.lastIndexOf("/") + 1,
                        title.lastIndexOf(".")).trim();
                flag = true;
                iv_play.setImageResource(R.drawable.zanting);
                // Success leaves the button as pause, so the next play() tap pauses.
                currState = PAUSE;
                playing = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            CommonUtil.shortTips(getResources().getString(R.string.choose_music));
            System.out.println("1111----播放列表为空");
        }
    }

    /**
     * Resets the time bar and the total label for a newly prepared track; the current-time label
     * is updated by updateThread.
     */
    private void initSeekBar() {
        seekBar_time.setMax(mp.getDuration());
        seekBar_time.setProgress(0);
        tv_total_time.setText(toTime(mp.getDuration()));
    }

    /**
     * Static so the static updateThread and sendPauseData can post to and remove from it.
     */
    static Handler mHandle = new Handler();
    /**
     * Refreshes the seek bar and both time labels from mp, then reposts itself every 100 ms on
     * mHandle. sendPauseData and onDestroy remove it.
     */
    static Runnable updateThread = new Runnable() {
        public void run() {
            // 获得播放进度
            int position = mp.getCurrentPosition();
            // 获得声音的总进度
            int max = mp.getDuration();
            // Max is read again on each tick, so the bar follows the player even when the track
            // changed without initSeekBar.
            seekBar_time.setMax(mp.getDuration());
            seekBar_time.getMax();
            seekBar_time.setProgress(position);
            // 正在播放时间：当前时间
            tv_current_time.setText(toTime(position));
            // 声音的总时间！
            tv_total_time.setText(toTime(max));
            // 每个100毫秒让线程执行一次！
            mHandle.postDelayed(updateThread, 100);
        }
    };

    /**
     * Formats milliseconds as mm:ss with zero padding and no hour field. Worked cases: 125000
     * gives "02:05", 3723000 gives "62:03".
     */
    private static String toTime(int times) {
        // Integer division drops the remainder, so 59999 ms is shown as "00:59".
        int minute = times / 1000 / 60;
        int second = times / 1000 % 60;
        String strMinute = null;
        String strSecond = null;
        if (minute < 10) {// 如果时间小于10分钟
            strMinute = "0" + minute;
        } else {
            strMinute = minute + "";
        }
        if (second < 10) {// 如果时间小于10秒钟
            strSecond = "0" + second;
        } else {
            strSecond = second + "";
        }
        // 改成想要的时间格式
        return strMinute + ":" + strSecond;
    }


    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        if (playing) {
            int x = 1;
            for (int i = 0; i < fft.length; i++) {
                x += fft[i] * fft[i];
            }
            double volume = 10 * Math.log10(x / fft.length);
            sendPlayerData(fft);
        }

    }

    /**
     * Static so other classes can stop playback. It does nothing unless playing; otherwise it
     * stops the player, the open screen's visualizer and the progress loop and shows the play icon.
     */
    public static void sendPauseData() {
        if (playing) {
            if (mp != null) {
                // stop() needs a new prepare before playing again, which IDLE arranges by routing
                // the next tap through start().
                mp.stop();
            }
            playing = false;
            // The stopped player must be prepared again, so the next play tap starts the track anew.
            currState = IDLE;
            // Turning capture off also ends the FFT callbacks that drive the light.
            if (mVisualizer != null) mVisualizer.setEnabled(false);
            mHandle.removeCallbacks(updateThread);
            // Updates the button of the screen that last ran initViews.
            iv_play.setImageResource(R.drawable.bofang);
        }
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resutCode, Intent data) {
        super.onActivityResult(requestCode, resutCode, data);
        System.out.println("reqsult " + resutCode);
        if (requestCode == 1 && resutCode == 4) {
            System.out.println("1111----收到广播");
            // -1 means no track was chosen; then only the count label is updated.
            int positon = data.getIntExtra("position", -1);
            int size = data.getIntExtra("size", 0);
            if (positon >= 0) {
                currIndex = data.getIntExtra("position", -1);
                // In IDLE, play() takes its IDLE branch and runs start(); otherwise start() is
                // called directly and replaces the current track. Worked case: position 2 while
                // paused loads track 2 at once.
                if (currState == IDLE) {
                    playing = true;
                    System.out.println("result 播放play");
                    play();
                } else {
                    System.out.println("result 播放start");
                    start();
                    playing = mp.isPlaying();
                }
            }
            // size defaults to 0 when absent, so the label can be set to "0"; handler ignores
            // negative sizes.
            if (size >= 0) {
                Message msg = new Message();
                msg.obj = size;
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
        if (resutCode == 5) {
            // Defaults to index 0 when the extra is missing.
            currIndex = data.getIntExtra("position", 0);
            if (currState == IDLE) {
                start();
                playing = mp.isPlaying();
            } else {
                // Pausing first stops the old track before start() resets the player.
                mp.pause();
                start();
                playing = mp.isPlaying();
            }
        }
    }


    // 不停的更新播放时间和进度条
    public void run() {
        while (flag) {
            if (mp.getCurrentPosition() < mp.getDuration()) {
                seekBar_time.setProgress(mp.getCurrentPosition());
                // The label is set through handler because this loop may run away from the view's
                // thread.
                Message msg = handler.obtainMessage(CURR_TIME_VALUE,
                        toTime(mp.getCurrentPosition()));
                handler.sendMessage(msg);
                // 在没播放完的情况下线程每500毫秒执行一次！
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 在一首歌完成播放的后
            } else if (mp.getCurrentPosition() == mp.getDuration() - 1
                    || mp.getCurrentPosition() == mp.getDuration()) {
                System.out.println("run 播放下一首");
                next();
            } else {
                flag = false;
            }
        }
    }

    /**
     * Handles the app's track-selection and device-status actions and the two A2DP state
     * broadcasts from the system registration.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.hzx.gamingchair.getcongpath":
                    // -1 marks a broadcast without a position.
                    int positon = intent.getIntExtra("position", -1);
                    int size = intent.getIntExtra("size", 0);
                    System.out.println("currIndex=" + currIndex + positon + (currIndex == positon));
                    // Stores the position, defaulting to 0, under "currIndex" in mPreferences;
                    // currIndex itself is not changed by this broadcast.
                    editor.putInt("currIndex", intent.getIntExtra("position", 0));
                    editor.commit();
                    System.out.println("currState:true=" + (currState == IDLE));
                    System.out.println("playing............................" + playing);
                    LogerUtil.e("music play on", "play music");
                    if (positon >= 0) {
                        // In IDLE the current index is played through play(); otherwise start()
                        // restarts the track only when the broadcast names the track already at
                        // currIndex.
                        if (currState == IDLE) {
                            playing = true;
                            play();
                        } else if (currIndex == positon) {
                            System.out.println("currIndex:true=" + (currIndex == positon));
                            start();
                            playing = mp.isPlaying();
                        }

                    }
                    if (size >= 0) {
                        Message msg = new Message();
                        msg.obj = size;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                    break;
                case "com.hzx.gamingchair.get.device.status":
                    byte[] bs = intent.getByteArrayExtra("status");
                    // Index 18 is the highest byte read, so at least 19 bytes are required; bytes
                    // 0 and 1 are not read here.
                    if (bs != null && bs.length > 18) {
                        deviceStatus.setSit_stand(HexDump.Byte2Int(bs[2]));
                        deviceStatus.setMusic_status(HexDump.Byte2Int(bs[3]));
                        deviceStatus.setLight_status(HexDump.Byte2Int(bs[4]));
                        deviceStatus.setLightAtmosphereMode(HexDump.Byte2Int(bs[5]));
                        deviceStatus.setRed(HexDump.Byte2Int(bs[6]));
                        deviceStatus.setGreen(HexDump.Byte2Int(bs[7]));
                        deviceStatus.setBlue(HexDump.Byte2Int(bs[8]));
                        deviceStatus.setSit_time_l(HexDump.Byte2Int(bs[9]));
                        deviceStatus.setSit_time_h(HexDump.Byte2Int(bs[10]));
                        deviceStatus.setLight_music_time_switch(HexDump.Byte2Int(bs[11]));
                        deviceStatus.setMusic_time_s_l(HexDump.Byte2Int(bs[12]));
                        deviceStatus.setMusic_time_s_h(HexDump.Byte2Int(bs[13]));
                        deviceStatus.setLight_time_s_l(HexDump.Byte2Int(bs[14]));
                        deviceStatus.setLight_time_s_h(HexDump.Byte2Int(bs[15]));
                        deviceStatus.setTime_off(HexDump.Byte2Int(bs[16]));
                        deviceStatus.setTime_off_l(HexDump.Byte2Int(bs[17]));
                        deviceStatus.setTime_off_h(HexDump.Byte2Int(bs[18]));
                        // 音乐节奏显示
                        handler.sendEmptyMessage(3);
                    }
                    break;
                // Matches the value of BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, registered
                // in onCreate; each state is only logged.
                case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED":
                    // A missing extra counts as disconnected.
                    int connectState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                    switch (connectState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            System.out.println("1111----A2DP连接完成");
                            break;
                        case BluetoothProfile.STATE_CONNECTING:
                            System.out.println("1111----A2DP连接ing");
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            System.out.println("1111----A2DP断开完成");
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            System.out.println("1111----A2DP断开ing");
                            break;
                    }
                    break;
                case "android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED":
                    // Only the icon follows the A2DP playing state; currState and playing are left
                    // alone, so the next tap still acts on currState.
                    int playState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING);
                    switch (playState) {
                        case BluetoothA2dp.STATE_PLAYING:
                            System.out.println("1111----A2DP播放ing");
                            iv_play.setImageResource(R.drawable.zanting);
                            break;
                        case BluetoothA2dp.STATE_NOT_PLAYING:
                            System.out.println("1111----A2DP播放停止了");
                            iv_play.setImageResource(R.drawable.bofang);
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                Message msg = new Message();
                msg.what = 7;
                msg.obj = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                handler.sendMessage(msg);
                break;
            }

            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                Message msg = new Message();
                msg.what = 7;
                msg.obj = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                handler.sendMessage(msg);
                break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    // 按音量大小随机生成灯光颜色并发送给设备
    private void sendPlayerData(byte[] bytes) {
        int x = 1;
        for (int i = 0; i < bytes.length; i++) {
            x += bytes[i] * bytes[i];
        }
        double volume = 10 * Math.log10(x / bytes.length);
        // Three gates: the play flag, the music-light switch unchecked, and more than 100 ms since
        // exitTime.
        if (playing && !sb_mode.isChecked()) {
            if (System.currentTimeMillis() - exitTime > 100) {
                // Tiers run from 25 down to 16 in steps of 1; each step lowers the peak by 25.5,
                // from 255 at 25 to 25.5 at 16 and below.
                if (volume >= 25) {
                    byte[] rgb = new byte[3];
                    // One random channel gets the peak, one of the other two gets a third of it,
                    // and the third stays 0.
                    int itemp = new Random().nextInt(3);
                    switch (itemp) {
                        case 0:
                            // Float to byte goes through int, so 255.0f becomes 0xFF and 85.0f
                            // (255 / 3) becomes 0x55.
                            rgb[0] = (byte) (255.0f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[1] = (byte) 0;
                                    rgb[2] = (byte) (255.0f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[1] = (byte) (255.0f / 3);
                                    break;
                            }
                            break;
                        case 1:
                            rgb[1] = (byte) (255.0f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[2] = (byte) (255.0f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[0] = (byte) (255.0f / 3);
                                    break;
                            }
                            break;
                        case 2:
                            rgb[2] = (byte) (255.0f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[1] = (byte) (255.0f / 3);
                                    break;
                                case 1:
                                    rgb[1] = (byte) 0;
                                    rgb[0] = (byte) (255.0f / 3);
                                    break;
                            }
                            break;
                    }
                    // Seven bytes: a fixed four-byte header followed by red, green and blue.
                    byte[] music = new byte[]{
                            (byte) 0x10, 0x00, 0x01, 0x00, rgb[0], rgb[1], rgb[2]};
                    // Unlike the switch frames, a failed write is not retried; the colour waits
                    // for the next capture.
                    if (Globals.baseService.bluetooth_connect) {
                        Globals.baseService.sendRXCharacteristic(music);
                    }
                } else
                if (volume >= 24) {
                    // Tier 24 and up to 25: peak 229.5 truncates to 229 (0xE5), the third is 76.5,
                    // sent as 76.
                    byte[] rgb = new byte[3];
                    int itemp = new Random().nextInt(3);
                    switch (itemp) {
                        case 0:
                            rgb[0] = (byte) (229.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[1] = (byte) 0;
                                    rgb[2] = (byte) (229.5f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[1] = (byte) (229.5f / 3);
                                    break;
                            }
                            break;
                        case 1:
                            rgb[1] = (byte) (229.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[2] = (byte) (229.5f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[0] = (byte) (229.5f / 3);
                                    break;
                            }
                            break;
                        case 2:
                            rgb[2] = (byte) (229.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[1] = (byte) (229.5f / 3);
                                    break;
                                case 1:
                                    rgb[1] = (byte) 0;
                                    rgb[0] = (byte) (229.5f / 3);
                                    break;
                            }
                            break;
                    }
                    byte[] music = new byte[]{
                            (byte) 0x10, 0x00, 0x01, 0x00, rgb[0], rgb[1], rgb[2]};
                    if (Globals.baseService.bluetooth_connect) {
                        Globals.baseService.sendRXCharacteristic(music);
                    }
                } else
                if (volume >= 23) {
                    // Tier 23: peak 204, the secondary channel 68.
                    byte[] rgb = new byte[3];
                    int itemp = new Random().nextInt(3);
                    switch (itemp) {
                        case 0:
                            rgb[0] = (byte) (204.0f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[1] = (byte) 0;
                                    rgb[2] = (byte) (204.0f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[1] = (byte) (204.0f / 3);
                                    break;
                            }
                            break;
                        case 1:
                            rgb[1] = (byte) (204.0f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[2] = (byte) (204.0f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[0] = (byte) (204.0f / 3);
                                    break;
                            }
                            break;
                        case 2:
                            rgb[2] = (byte) (204.0f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[1] = (byte) (204.0f / 3);
                                    break;
                                case 1:
                                    rgb[1] = (byte) 0;
                                    rgb[0] = (byte) (204.0f / 3);
                                    break;
                            }
                            break;
                    }
                    byte[] music = new byte[]{
                            (byte) 0x10, 0x00, 0x01, 0x00, rgb[0], rgb[1], rgb[2]};
                    if (Globals.baseService.bluetooth_connect) {
                        Globals.baseService.sendRXCharacteristic(music);
                    }
                } else
                if (volume >= 22) {
                    // Tier 22: peak 178.5 truncates to 178, the third is 59.5, sent as 59.
                    byte[] rgb = new byte[3];
                    int itemp = new Random().nextInt(3);
                    switch (itemp) {
                        case 0:
                            rgb[0] = (byte) (178.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[1] = (byte) 0;
                                    rgb[2] = (byte) (178.5f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[1] = (byte) (178.5f / 3);
                                    break;
                            }
                            break;
                        case 1:
                            rgb[1] = (byte) (178.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[2] = (byte) (178.5f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[0] = (byte) (178.5f / 3);
                                    break;
                            }
                            break;
                        case 2:
                            rgb[2] = (byte) (178.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[1] = (byte) (178.5f / 3);
                                    break;
                                case 1:
                                    rgb[1] = (byte) 0;
                                    rgb[0] = (byte) (178.5f / 3);
                                    break;
                            }
                            break;
                    }
                    byte[] music = new byte[]{
                            (byte) 0x10, 0x00, 0x01, 0x00, rgb[0], rgb[1], rgb[2]};
                    if (Globals.baseService.bluetooth_connect) {
                        Globals.baseService.sendRXCharacteristic(music);
                    }
                } else
                if (volume >= 21) {
                    // Tier 21: peak 153, the secondary channel 51.
                    byte[] rgb = new byte[3];
                    int itemp = new Random().nextInt(3);
                    switch (itemp) {
                        case 0:
                            rgb[0] = (byte) (153.0f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[1] = (byte) 0;
                                    rgb[2] = (byte) (153.0f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[1] = (byte) (153.0f / 3);
                                    break;
                            }
                            break;
                        case 1:
                            rgb[1] = (byte) (153.0f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[2] = (byte) (153.0f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[0] = (byte) (153.0f / 3);
                                    break;
                            }
                            break;
                        case 2:
                            rgb[2] = (byte) (153.0f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[1] = (byte) (153.0f / 3);
                                    break;
                                case 1:
                                    rgb[1] = (byte) 0;
                                    rgb[0] = (byte) (153.0f / 3);
                                    break;
                            }
                            break;
                    }
                    byte[] music = new byte[]{
                            (byte) 0x10, 0x00, 0x01, 0x00, rgb[0], rgb[1], rgb[2]};
                    if (Globals.baseService.bluetooth_connect) {
                        Globals.baseService.sendRXCharacteristic(music);
                    }
                } else
                if (volume >= 20) {
                    // Tier 20: peak 127.5 truncates to 127, the third is 42.5, sent as 42.
                    byte[] rgb = new byte[3];
                    int itemp = new Random().nextInt(3);
                    switch (itemp) {
                        case 0:
                            rgb[0] = (byte) (127.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[1] = (byte) 0;
                                    rgb[2] = (byte) (127.5f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[1] = (byte) (127.5f / 3);
                                    break;
                            }
                            break;
                        case 1:
                            rgb[1] = (byte) (127.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[2] = (byte) (127.5f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[0] = (byte) (127.5f / 3);
                                    break;
                            }
                            break;
                        case 2:
                            rgb[2] = (byte) (127.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[1] = (byte) (127.5f / 3);
                                    break;
                                case 1:
                                    rgb[1] = (byte) 0;
                                    rgb[0] = (byte) (127.5f / 3);
                                    break;
                            }
                            break;
                    }
                    byte[] music = new byte[]{
                            (byte) 0x10, 0x00, 0x01, 0x00, rgb[0], rgb[1], rgb[2]};
                    if (Globals.baseService.bluetooth_connect) {
                        Globals.baseService.sendRXCharacteristic(music);
                    }
                } else
                if (volume >= 19) {
                    // Tier 19: peak 102, the secondary channel 34.
                    byte[] rgb = new byte[3];
                    int itemp = new Random().nextInt(3);
                    switch (itemp) {
                        case 0:
                            rgb[0] = (byte) (102f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[1] = (byte) 0;
                                    rgb[2] = (byte) (102f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[1] = (byte) (102f / 3);
                                    break;
                            }
                            break;
                        case 1:
                            rgb[1] = (byte) (102f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[2] = (byte) (102f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[0] = (byte) (102f / 3);
                                    break;
                            }
                            break;
                        case 2:
                            rgb[2] = (byte) (102f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[1] = (byte) (102f / 3);
                                    break;
                                case 1:
                                    rgb[1] = (byte) 0;
                                    rgb[0] = (byte) (102f / 3);
                                    break;
                            }
                            break;
                    }
                    byte[] music = new byte[]{
                            (byte) 0x10, 0x00, 0x01, 0x00, rgb[0], rgb[1], rgb[2]};
                    if (Globals.baseService.bluetooth_connect) {
                        Globals.baseService.sendRXCharacteristic(music);
                    }
                } else
                if (volume >= 18) {
                    // Tier 18: peak 76.5 truncates to 76, the third is 25.5, sent as 25.
                    byte[] rgb = new byte[3];
                    int itemp = new Random().nextInt(3);
                    switch (itemp) {
                        case 0:
                            rgb[0] = (byte) (76.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[1] = (byte) 0;
                                    rgb[2] = (byte) (76.5f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[1] = (byte) (76.5f / 3);
                                    break;
                            }
                            break;
                        case 1:
                            rgb[1] = (byte) (76.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[2] = (byte) (76.5f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[0] = (byte) (76.5f / 3);
                                    break;
                            }
                            break;
                        case 2:
                            rgb[2] = (byte) (76.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[1] = (byte) (76.5f / 3);
                                    break;
                                case 1:
                                    rgb[1] = (byte) 0;
                                    rgb[0] = (byte) (76.5f / 3);
                                    break;
                            }
                            break;
                    }
                    byte[] music = new byte[]{
                            (byte) 0x10, 0x00, 0x01, 0x00, rgb[0], rgb[1], rgb[2]};
                    if (Globals.baseService.bluetooth_connect) {
                        Globals.baseService.sendRXCharacteristic(music);
                    }
                } else
                if (volume >= 17) {
                    // Tier 17 uses int literals: peak 51, and 51 / 3 is integer division giving
                    // 17.
                    byte[] rgb = new byte[3];
                    int itemp = new Random().nextInt(3);
                    switch (itemp) {
                        case 0:
                            rgb[0] = (byte) (51);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[1] = (byte) 0;
                                    rgb[2] = (byte) (51 / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[1] = (byte) (51 / 3);
                                    break;
                            }
                            break;
                        case 1:
                            rgb[1] = (byte) (51);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[2] = (byte) (51 / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[0] = (byte) (51 / 3);
                                    break;
                            }
                            break;
                        case 2:
                            rgb[2] = (byte) (51);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[1] = (byte) (51 / 3);
                                    break;
                                case 1:
                                    rgb[1] = (byte) 0;
                                    rgb[0] = (byte) (51 / 3);
                                    break;
                            }
                            break;
                    }
                    byte[] music = new byte[]{
                            (byte) 0x10, 0x00, 0x01, 0x00, rgb[0], rgb[1], rgb[2]};
                    if (Globals.baseService.bluetooth_connect) {
                        Globals.baseService.sendRXCharacteristic(music);
                    }
                } else
                if (volume >= 16) {
                    // Tier 16: peak 25.5 truncates to 25, the third is 8.5, sent as 8.
                    byte[] rgb = new byte[3];
                    int itemp = new Random().nextInt(3);
                    switch (itemp) {
                        case 0:
                            rgb[0] = (byte) (25.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[1] = (byte) 0;
                                    rgb[2] = (byte) (25.5f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[1] = (byte) (25.5f / 3);
                                    break;
                            }
                            break;
                        case 1:
                            rgb[1] = (byte) (25.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[2] = (byte) (25.5f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[0] = (byte) (25.5f / 3);
                                    break;
                            }
                            break;
                        case 2:
                            rgb[2] = (byte) (25.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[1] = (byte) (25.5f / 3);
                                    break;
                                case 1:
                                    rgb[1] = (byte) 0;
                                    rgb[0] = (byte) (25.5f / 3);
                                    break;
                            }
                            break;
                    }
                    byte[] music = new byte[]{
                            (byte) 0x10, 0x00, 0x01, 0x00, rgb[0], rgb[1], rgb[2]};
                    if (Globals.baseService.bluetooth_connect) {
                        Globals.baseService.sendRXCharacteristic(music);
                    }
                } else {
                    // Everything below 16 gets the same dim values as tier 16. An all-zero FFT of
                    // more than one byte gives x = 1, 1 / length = 0 and log10(0) = negative
                    // infinity, which lands here.
                    byte[] rgb = new byte[3];
                    int itemp = new Random().nextInt(3);
                    switch (itemp) {
                        case 0:
                            rgb[0] = (byte) (25.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[1] = (byte) 0;
                                    rgb[2] = (byte) (25.5f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[1] = (byte) (25.5f / 3);
                                    break;
                            }
                            break;
                        case 1:
                            rgb[1] = (byte) (25.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[2] = (byte) (25.5f / 3);
                                    break;
                                case 1:
                                    rgb[2] = (byte) 0;
                                    rgb[0] = (byte) (25.5f / 3);
                                    break;
                            }
                            break;
                        case 2:
                            rgb[2] = (byte) (25.5f);
                            itemp = new Random().nextInt(2);
                            switch (itemp) {
                                case 0:
                                    rgb[0] = (byte) 0;
                                    rgb[1] = (byte) (25.5f / 3);
                                    break;
                                case 1:
                                    rgb[1] = (byte) 0;
                                    rgb[0] = (byte) (25.5f / 3);
                                    break;
                            }
                            break;
                    }
                    byte[] music = new byte[]{
                            (byte) 0x10, 0x00, 0x01, 0x00, rgb[0], rgb[1], rgb[2]};
                    if (Globals.baseService.bluetooth_connect) {
                        Globals.baseService.sendRXCharacteristic(music);
                    }
                }
                // Stamped after any tier, including the dimmest, so frames are spaced at least 100
                // ms apart.
                exitTime = System.currentTimeMillis();
            }
        }
    }


    /**
     * Name of the device from DeviceFragment.device_list whose code matches the connected address,
     * matched against bonded device names in getConnectDevice.
     */
    private String BT_NAME = "";
    MyApplication application;
    private BluetoothAdapter mBtAdapter;
    /**
     * Set and cleared by mListener; the A2DP helpers below return early while it is null.
     */
    private BluetoothA2dp mA2dp;
    /**
     * Bonded device chosen by name in getConnectDevice; stays null when none matched.
     */
    private BluetoothDevice mConnectDevice;

    /**
     * 获取A2DP
     */
    private void getBluetoothA2DP() {
        // The proxy is delivered later through mListener, not returned here.
        mBtAdapter.getProfileProxy(MusicalRhythmActivity.this, mListener, BluetoothProfile.A2DP);
    }

    /**
     * Keeps mA2dp in step with the A2DP profile service: set on connect, nulled on disconnect,
     * other profiles ignored.
     */
    private BluetoothProfile.ServiceListener mListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                mA2dp = (BluetoothA2dp) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                mA2dp = null;
            }
        }
    };

    /**
     * Picks the first bonded device whose name equals BT_NAME; when none matches, or the bonded
     * set is empty or null, the manual-pair tip is shown and mConnectDevice keeps its value.
     */
    private void getConnectDevice() {
        Set<BluetoothDevice> bondedDevices = mBtAdapter.getBondedDevices();
        boolean a2dpFlag = false;
        if (bondedDevices != null && bondedDevices.size() > 0) {
            for (BluetoothDevice bd : bondedDevices) {
                System.out.println("1111----已经配对过的蓝牙设备:" + bd.getName());
                if (BT_NAME.equals(bd.getName())) {
                    mConnectDevice = bd;
                    a2dpFlag = true;
                    break;
                }
            }
        }
        if (!a2dpFlag) {
            CommonUtil.shortTips(getResources().getString(R.string.manual_pair));
        }
    }

    /**
     * Sets the device's A2DP priority to 100, then asks the profile to connect it. connect is not
     * in the public SDK, so it is reached by reflection; any lookup or call failure is printed and
     * ignored.
     */
    private void connectA2dp(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        if (mA2dp == null) {
            return;
        }
        setPriority(device, 100);

        try {
            Method connectMethod = BluetoothA2dp.class.getMethod("connect", new Class[]{BluetoothDevice.class});
            connectMethod.invoke(mA2dp, new Object[]{device});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of connectA2dp: priority 0, then disconnect through reflection, with failures
     * printed.
     */
    private void disConnectA2dp(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        if (mA2dp == null) {
            return;
        }
        setPriority(device, 0);
        try {
            Method disconnectMethod = BluetoothA2dp.class.getMethod("disconnect", new Class[]{BluetoothDevice.class});
            disconnectMethod.invoke(mA2dp, new Object[]{device});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解除配对
     */
    public static boolean removeBond(Class btClass, BluetoothDevice btDevice)
            throws Exception {
        if (btDevice == null)
            return false;
        Method removeBondMethod = btClass.getMethod("removeBond");
        return (Boolean) removeBondMethod.invoke(btDevice);
    }

    /**
     * Calls setPriority(BluetoothDevice, int) by reflection on mA2dp; it does nothing without a
     * proxy, and failures are printed.
     */
    public void setPriority(BluetoothDevice device, int priority) {
        if (mA2dp == null) {
            return;
        }
        try {
            Method setPriorityMethod = BluetoothA2dp.class.getMethod("setPriority", new Class[]{BluetoothDevice.class, int.class});
            setPriorityMethod.invoke(mA2dp, new Object[]{device, priority});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
