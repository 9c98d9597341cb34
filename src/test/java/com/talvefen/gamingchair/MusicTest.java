/*
 * Robolectric tests of MusicalRhythmActivity. They cover picking local tracks through
 * MusicListActivity; the play, pause, previous, next, seek and volume controls; the rhythm switch,
 * which sends frames to StandInChair and turns Visualizer captures into colours; and how the
 * static player carries on when the screen closes and reopens. Setup writes two small audio files
 * into the public music folder, registers their durations with ShadowMediaPlayer, installs
 * PhoneMediaStore and the chair, and pairs a classic Bluetooth speaker that has the chair's name.
 * Every screen built goes into screens so closeAll can destroy the ones still alive, and
 * MusicalRhythmActivity's player and statics are reset by reflection before and after each test
 * because they outlive any single screen.
 */
package com.talvefen.gamingchair;

import static com.talvefen.gamingchair.AppRun.app;
import static com.talvefen.gamingchair.AppRun.idle;
import static com.talvefen.gamingchair.AppRun.lastToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvefen.gamingchair.activity.MainActivity;
import com.talvefen.gamingchair.activity.MusicListActivity;
import com.talvefen.gamingchair.activity.MusicalRhythmActivity;
import com.talvefen.gamingchair.activity.SetActivity;
import com.talvefen.gamingchair.bean.BleDevice;
import com.talvefen.gamingchair.bean.Device;
import com.talvefen.gamingchair.fragment.DeviceFragment;
import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.views.SlideSwitchView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import stubs.chair.StandInChair;
import stubs.host.PhoneMediaStore;
import stubs.host.PhoneVisualizer;

/** The music screen, with two local tracks, the stand-in chair and its paired speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneVisualizer.class)
public class MusicTest {
    /**
     * The chair and its speaker have different addresses but the same name, and the rhythm test
     * checks that the screen picks SPEAKER by that name.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    private static final String SPEAKER = "C0:FF:EE:00:00:5A";

    private StandInChair chair;
    private ServiceController<BaseService> service;
    /**
     * Each screen opened in a test, kept so closeAll can destroy the ones still alive.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Absolute paths set in setup; assertPlays compares the player's data source against them.
     */
    private String nightDrive;
    private String sunrise;

    @Before
    public void phoneWithTracksAndChair() throws Exception {
        // Reset first as well, so a player some earlier test left behind is not still playing
        // here.
        resetPlayer();
        // Granted up front so that screens which check these permissions go ahead without asking.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        folder.mkdirs();
        // 180 s and 120 s, which the screen shows as 03:00 and 02:00.
        nightDrive = track(folder, "Night Drive.mp3", 180_000);
        sunrise = track(folder, "Sunrise.mp3", 120_000);
        // Installed once both files exist; the list then shows exactly these two names, without
        // their extensions.
        PhoneMediaStore.install();
        chair = new StandInChair(ADDRESS, "GamingChair").install();
        // 椅子的音箱：经典蓝牙，已与手机配对，名字与椅子相同
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice speaker = adapter.getRemoteDevice(SPEAKER);
        shadowOf(speaker).setName("GamingChair");
        // The speaker is the only bonded device, so the screen has a single candidate to match by
        // name.
        shadowOf(adapter).setBondedDevices(Collections.singleton(speaker));
        // A bare A2DP proxy, so the screen's profile lookup gets an object back.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        service = Robolectric.buildService(BaseService.class).create();
    }

    @After
    public void closeAll() throws Exception {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        service.destroy();
        // device_list is static, and the rhythm test adds the chair to it, so it is emptied for
        // the next test.
        DeviceFragment.device_list.clear();
        resetPlayer();
    }

    /** A local audio file (a few bytes) and what the phone's decoder reads from it. */
    private static String track(File folder, String name, int durationMs) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes only make the file non-empty. The shadow player takes the duration from
            // addMediaInfo below, keyed by the same absolute path.
            out.write(new byte[] {'I', 'D', '3', 4, 0});
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file.getAbsolutePath();
    }

    /** The screen's player and its statics outlive a screen (and a test). */
    private static void resetPlayer() throws Exception {
        if (MusicalRhythmActivity.mp != null) {
            // A released MediaPlayer throws on most calls, so the field is also nulled and the
            // next screen does not pick up the freed player.
            MusicalRhythmActivity.mp.release();
            MusicalRhythmActivity.mp = null;
        }
        MusicalRhythmActivity.playing = false;
        // currState, deviceStatus and the handler mHandle are private statics reached by
        // reflection; clearing every callback and message on mHandle stops work posted by an
        // earlier screen from running against the next one.
        setStatic("currState", 0);
        setStatic("deviceStatus", new Device());
        ((android.os.Handler) getStatic("mHandle")).removeCallbacksAndMessages(null);
    }

    private static Object getStatic(String name) throws Exception {
        // getDeclaredField finds private fields of this class only, not inherited ones.
        Field f = MusicalRhythmActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field f = MusicalRhythmActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static MediaPlayer mp() {
        return MusicalRhythmActivity.mp;
    }

    /** The screen `from` started, created and resumed as Android would. */
    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each start can be opened only once; that
        // is why pick peeks at the intent first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the very intent that was sent, so its extras reach onCreate as they would on
        // a phone.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle();
        return screen;
    }

    private MainActivity settingsTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        // The device tab connects the chair before the settings tab opens, so the music row starts
        // with the chair connected.
        chair.connectThroughDeviceTab(main.get());
        main.get().findViewById(R.id.ll_set).performClick();
        idle();
        return main.get();
    }

    private ActivityController<MusicalRhythmActivity> musicRow(Activity settings) {
        settings.findViewById(R.id.id_ll_music_mode).performClick();
        return open(settings, MusicalRhythmActivity.class);
    }

    /** Local music → the list; taps the row named `name`; returns the names the list showed. */
    private List<String> pick(MusicalRhythmActivity music, String name) {
        music.findViewById(R.id.id_ll_local_music).performClick();
        // Peeked and kept for receiveResult; open then consumes the same intent.
        Intent request = shadowOf(music).peekNextStartedActivity();
        MusicListActivity list = open(music, MusicListActivity.class).get();
        ListView rows = (ListView) list.findViewById(R.id.lv_music);
        // Lays out every row so that all names can be read and searched.
        shadowOf(rows).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.id_category_name)).getText().toString());
        }
        View row = shadowOf(rows).findItemContainingText(name);
        int position = rows.getPositionForView(row);
        // Position and id come from the list itself, so the item listener gets the same values a
        // real tap gives.
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        assertTrue(list.isFinishing());
        // A pick has to finish the list screen. Its result code and intent are then delivered to
        // the music screen by hand, since the two controllers are separate.
        shadowOf(music).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        return names;
    }

    private static void assertPlays(MusicalRhythmActivity music, String path, String total) {
        assertEquals(DataSource.toDataSource(path), shadowOf(mp()).getDataSource());
        assertTrue(mp().isPlaying());
        // Playing pairs with the drawable zanting; the paused states elsewhere are checked against
        // bofang.
        assertIcon(music, R.drawable.zanting);
        assertEquals(total, text(music, R.id.total_time));
    }

    private static void assertIcon(Activity a, int drawable) {
        ImageView play = (ImageView) a.findViewById(R.id.play_pause);
        assertEquals(drawable, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** A finger taps the bar at `fraction` of its track. */
    private static void touch(SeekBar bar, float fraction) {
        // Maps the fraction onto the track between the paddings. For example, 0.5 on a 200 px bar
        // with 10 px padding on each side gives 10 + 0.5 × 180 = 100.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down followed by an up 50 ms later makes a full tap, so the bar's stop-tracking
        // callback runs as well as the progress change.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void playFor(Duration time) {
        // Moves the main looper's clock forward, which ShadowMediaPlayer also runs on, so tracks
        // play through and their completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void pickedTrackPlaysAndTheControlsDriveThePlayer() {
        MusicalRhythmActivity music = musicRow(settingsTab()).get();
        assertFalse("fresh install: no saved song to resume", mp().isPlaying());
        // 2 means both tracks were found.
        assertEquals("2", text(music, R.id.id_tv_count));

        // The list shows Night Drive before Sunrise, without file extensions.
        assertEquals(Arrays.asList("Night Drive", "Sunrise"), pick(music, "Sunrise"));
        assertPlays(music, sunrise, "02:00");
        click(music, R.id.next);
        // Next on the last track shows is_last and pauses instead of wrapping around.
        assertEquals(music.getString(R.string.is_last), lastToast());
        assertFalse(mp().isPlaying());
        assertIcon(music, R.drawable.bofang);
        click(music, R.id.play_pause);
        assertPlays(music, sunrise, "02:00");
        click(music, R.id.prev);
        assertPlays(music, nightDrive, "03:00");
        click(music, R.id.prev);
        // Previous on the first track shows is_first but keeps playing, unlike next on the last.
        assertEquals(music.getString(R.string.is_first), lastToast());
        assertTrue(mp().isPlaying());
        click(music, R.id.play_pause);
        assertFalse(mp().isPlaying());
        assertIcon(music, R.drawable.bofang);
        click(music, R.id.play_pause);
        assertPlays(music, nightDrive, "03:00");

        // 拖进度条到一半；音量条与音量键
        touch((SeekBar) music.findViewById(R.id.seek_bar), 0.5f);
        // Half of the 180 s track is 90 000 ms, with 1 s either way allowed for pixel rounding;
        // the label shows 01:30 only after 200 ms of looper time lets the screen refresh it.
        assertEquals(90_000, mp().getCurrentPosition(), 1_000);
        playFor(Duration.ofMillis(200));
        assertEquals("01:30", text(music, R.id.current_time));
        AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = (SeekBar) music.findViewById(R.id.volume_bar);
        touch(volume, 0.2f);
        // The volume bar's range is the stream's maximum, so 0.2 of the track rounds, for example
        // max 15 gives 3, and the bar's value is written to the stream.
        assertEquals(Math.round(0.2f * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), volume.getProgress());
        assertEquals(volume.getProgress(), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0); // the system's part of the key
        // The screen sees only the key's UP. It has to read the new volume from the stream rather
        // than add one step itself, or the bar would end up one step past the stream.
        music.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        assertEquals(am.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getProgress());

        // 放着歌时从列表另选一首：从头放，放完自动下一首
        pick(music, "Night Drive");
        // Night Drive was already playing at about 01:30; picking it again restarts it from about
        // 0.
        assertEquals(0, mp().getCurrentPosition(), 1_000);
        // 181 s runs past the 180 s end, so completion moves on to Sunrise.
        playFor(Duration.ofSeconds(181));
        assertPlays(music, sunrise, "02:00");

        // 列表放完后按上一首：这首放完也自动接下一首
        click(music, R.id.next);
        // Next on Sunrise, the last track, pauses; previous then plays Night Drive, and its
        // completion must still hand on to Sunrise.
        click(music, R.id.prev);
        assertPlays(music, nightDrive, "03:00");
        playFor(Duration.ofSeconds(181));
        assertPlays(music, sunrise, "02:00");
    }

    @Test
    public void rhythmSwitchTellsTheChairAndSettingsAndColoursFollowTheMusic() {
        // Connected directly and listed in device_list because this path opens settings without
        // MainActivity and its device tab.
        chair.connectDirectly();
        DeviceFragment.device_list.add(new BleDevice(ADDRESS, "GamingChair"));
        ActivityController<SetActivity> settings = Robolectric.buildActivity(SetActivity.class,
                new Intent(app(), SetActivity.class)).setup();
        screens.add(settings);
        idle();
        MusicalRhythmActivity music = musicRow(settings.get()).get();
        // The private field is read by reflection; the assert checks that the speaker was chosen
        // from the bonded devices by name.
        assertEquals("the chair's speaker is found among the paired devices", SPEAKER,
                ((BluetoothDevice) field(music, "mConnectDevice")).getAddress());
        pick(music, "Night Drive");

        // 音箱的播放状态（系统广播）跟到播放按钮上
        app().sendBroadcast(new Intent(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING));
        idle();
        // The speaker's broadcast alone sets the button: STATE_NOT_PLAYING shows bofang, and
        // STATE_PLAYING brings zanting back.
        assertIcon(music, R.drawable.bofang);
        app().sendBroadcast(new Intent(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_PLAYING));
        idle();
        assertIcon(music, R.drawable.zanting);

        // 椅子报节奏关：开关显示关，响的音乐不出颜色
        SlideSwitchView rhythm = (SlideSwitchView) music.findViewById(R.id.id_sb_mode);
        // The chair starts with musicStatus 0, so loud captures must produce no colour before the
        // switch is turned on.
        assertEquals(0, chair.musicStatus);
        chair.clearFrames();
        loudMusicCaptured();
        assertTrue("rhythm off: no colour", chair.frames(0x10).isEmpty());

        rhythm.performClick();
        idle();
        // Switching on sends 0x0B with 0, 1, 1 and sets the chair's musicStatus to 1. The settings
        // screen, still alive underneath, has to show opened too.
        assertArrayEquals(new byte[] {0x0B, 0, 1, 1}, chair.lastFrame(0x0B));
        assertEquals(1, chair.musicStatus);
        assertEquals(music.getString(R.string.opened), text(settings.get(), R.id.id_tv_music_status));
        loudMusicCaptured();
        // Exactly one capture gives exactly one colour frame.
        assertEquals(1, chair.frames(0x10).size());
        byte[] colour = chair.lastFrame(0x10);
        assertArrayEquals(new byte[] {0x10, 0x00, 0x01, 0x00}, Arrays.copyOf(colour, 4));
        // 约 40 dB：一个通道满亮 255，另一个取它的三分之一 85，第三个 0
        int[] rgb = {colour[4] & 0xFF, colour[5] & 0xFF, colour[6] & 0xFF};
        // Masking with 0xFF turns the signed bytes into 0 to 255, and sorting compares the three
        // values without fixing which channel gets which.
        Arrays.sort(rgb);
        assertArrayEquals(new int[] {0, 85, 255}, rgb);

        rhythm.performClick();
        idle();
        assertArrayEquals(new byte[] {0x0B, 0, 1, 0}, chair.lastFrame(0x0B));
        assertEquals(0, chair.musicStatus);
        assertEquals("关闭", text(settings.get(), R.id.id_tv_music_status));
        chair.clearFrames();
        loudMusicCaptured();
        assertTrue("rhythm off: no colour", chair.frames(0x10).isEmpty());
    }

    @Test
    public void screenReopenedWhileATrackPlaysTakesOverThePlayer() throws Exception {
        MainActivity main = settingsTab();
        ActivityController<MusicalRhythmActivity> first = musicRow(main);
        pick(first.get(), "Night Drive");
        // Taken before the screen goes, so the test can then check that this Visualizer was
        // released.
        Visualizer firstCapture = (Visualizer) getStatic("mVisualizer");
        click(first.get(), R.id.id_iv_back);
        first.pause().stop().destroy();
        // Destroying the screen leaves the static player playing.
        assertTrue(mp().isPlaying());
        // 关掉的页面的 Visualizer 已释放
        assertThrows(IllegalStateException.class, firstCapture::getEnabled);
        playFor(Duration.ofSeconds(181)); // 页面关着时这首放完，接着放下一首

        // The reopened screen has to attach to the player that is already on Sunrise, neither
        // restarting it nor resuming the saved song, and the 200 ms lets its labels catch up.
        MusicalRhythmActivity again = musicRow(main).get();
        playFor(Duration.ofMillis(200));
        assertPlays(again, sunrise, "02:00");
        click(again, R.id.prev);
        assertPlays(again, nightDrive, "03:00");
        // The reopened screen's completion handling must be hooked to the running player, so Night
        // Drive hands on to Sunrise again.
        playFor(Duration.ofSeconds(181));
        assertPlays(again, sunrise, "02:00");
    }

    @Test
    public void reopeningWithNothingPlayingResumesTheSavedSong() {
        MainActivity main = settingsTab();
        ActivityController<MusicalRhythmActivity> first = musicRow(main);
        pick(first.get(), "Sunrise");
        // 30 s into Sunrise, then paused, so nothing is playing when the screen closes.
        playFor(Duration.ofSeconds(30));
        click(first.get(), R.id.play_pause);
        click(first.get(), R.id.id_iv_back);
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        MusicalRhythmActivity again = musicRow(main).get();
        // With nothing playing, the new screen resumes the saved song at its saved position, 30
        // 000 ms give or take 500.
        assertPlays(again, sunrise, "02:00");
        assertEquals(30_000, mp().getCurrentPosition(), 500);
        assertEquals("00:30", text(again, R.id.current_time));
        click(again, R.id.play_pause);
        assertFalse("one tap pauses the resumed song", mp().isPlaying());
    }

    /** The player's output as the phone's visualizer captures it: loud in every FFT bin. */
    private static void loudMusicCaptured() {
        Visualizer visualizer;
        try {
            // Read afresh on every call, so the capture goes to the Visualizer of whichever screen
            // is open now.
            visualizer = (Visualizer) getStatic("mVisualizer");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowVisualizer shadow = shadowOf(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Every byte set to 100 makes the capture loud in every bin, and the same fill
                // gives the same colour on every call.
                Arrays.fill(fft, (byte) 100);
                return Visualizer.SUCCESS;
            }
        });
        shadow.triggerDataCapture();
        // idle lets any frame the capture listener posts reach the chair before the caller counts
        // frames.
        idle();
    }

    private static Object field(Object o, String name) {
        try {
            // Reads a field declared on o's own class; any lookup or access failure becomes an
            // AssertionError, so callers need no throws clause.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
