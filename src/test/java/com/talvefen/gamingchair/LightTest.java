/*
 * Robolectric tests that drive LightAtmosphereActivity against a StandInChair that a freshly
 * created BaseService has connected to, and check the byte frames the chair records for each frame
 * type (0x0B, 0x10, 0x13). Each test opens the screen through lightScreen, which stores the
 * controller that closeAll tears down, so every test has to open it before it ends. The microphone
 * and mode flags are static, in Globals, DeviceFragment and LightAtmosphereActivity, so they are
 * cleared both before and after each test, and closeAll also cancels the static sweep timers.
 * Checks that depend on timers either poll with AppRun.waitFor or sleep through quiet, which idles
 * the main looper between sleeps.
 */
package com.talvefen.gamingchair;

import static com.talvefen.gamingchair.AppRun.idle;
import static com.talvefen.gamingchair.AppRun.lastToast;
import static com.talvefen.gamingchair.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvefen.gamingchair.activity.LightAtmosphereActivity;
import com.talvefen.gamingchair.activity.MainActivity;
import com.talvefen.gamingchair.fragment.DeviceFragment;
import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.utils.Globals;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import stubs.chair.StandInChair;

/** The light screen against the stand-in chair. */
@RunWith(RobolectricTestRunner.class)
public class LightTest {
    private StandInChair chair;
    private ServiceController<BaseService> service;
    /**
     * Set by lightScreen and torn down by closeAll, which calls pause on it without a null check.
     */
    private ActivityController<LightAtmosphereActivity> controller;

    /** The microphone and mode state is static: clear what this or another test left. */
    private static void micOffManualMode() {
        Globals.isrecoding = false;
        Globals.ispickup = false;
        Globals.flag_mic = false;
        Globals.select_position = 0;
        DeviceFragment.audioRecord = null;
        // Mode 0 is manual mode, the row the mode dialog must show as checked when it first opens.
        LightAtmosphereActivity.mode = 0;
    }

    @Before
    public void chairConnected() {
        // Runs before the service exists, so the service and the screen both start with the mic
        // off and manual mode set.
        micOffManualMode();
        chair = new StandInChair("C0:FF:EE:00:00:01", "GamingChair").install();
        // The service is created after the chair is installed and before connectDirectly, so the
        // connection is made while the service is already running.
        service = Robolectric.buildService(BaseService.class).create();
        chair.connectDirectly();
    }

    @After
    public void closeAll() {
        controller.pause().stop().destroy();
        // The sweep timers are static, so they are cancelled here instead of being left to stop
        // with the screen; a timer still running would add 0x10 frames during the next test.
        if (Globals.bluetimer != null) Globals.bluetimer.cancel();
        if (Globals.greentimer != null) Globals.greentimer.cancel();
        micOffManualMode();
        service.destroy();
        ShadowAudioRecord.clearSource();
    }

    private LightAtmosphereActivity lightScreen() {
        // setup runs create, start and resume, and idle then drains what the screen posted to the
        // main looper before the test starts looking.
        controller = Robolectric.buildActivity(LightAtmosphereActivity.class).setup();
        idle();
        return controller.get();
    }

    /** The mode dialog's row showing text (rows laid out afresh). */
    private static View row(ListView list, String text) {
        // Runs on every lookup because each pick changes which row's mark is shown, and searching
        // without a fresh layout would find the views from before the click.
        shadowOf(list).populateItems();
        return shadowOf(list).findItemContainingText(text);
    }

    private static boolean checked(View row) {
        ImageView mark = (ImageView) row.findViewById(R.id.device_select);
        // A row counts as checked only when its mark was created from R.drawable.x_100; any other
        // drawable counts as unchecked.
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.x_100;
    }

    /** Frames 10 whose byte i is ff: mode 8 sweeps red/blue (green ff), mode 9 red/green (blue ff). */
    private int sweeps(int i) {
        int n = 0;
        // Counts over every 0x10 frame since the last clearFrames. The mode 1 to 7 frames carry 0
        // at bytes 5 and 6, so they never add to either count.
        for (byte[] f : chair.frames(0x10)) {
            if (f[i] == (byte) 0xff) n++;
        }
        return n;
    }

    /** Half a second: the sweep timers (every 100 ms) would send several frames. */
    private static void quiet() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            // Five short sleeps, each followed by idle, give the real timers time to fire and the
            // main looper time to deliver what they post; a single long sleep would deliver it all
            // only at the end.
            Thread.sleep(100);
            idle();
        }
    }

    @Test
    public void lightSwitchWheelAndBrightnessDriveTheChair() {
        LightAtmosphereActivity light = lightScreen();
        // The switch click must send a 0x0B frame whose last byte is 0 and leave the chair's
        // lightStatus at 0.
        light.findViewById(R.id.id_sb_mode).performClick();
        assertArrayEquals(new byte[] {0x0B, 0, 0, 0}, chair.lastFrame(0x0B));
        assertEquals(0, chair.lightStatus);

        View wheel = light.findViewById(R.id.imv_led_palettle);
        // A press 5 px inside the wheel's right edge at half its height picks pure red: ff at byte
        // 4, 0 at bytes 5 and 6, and a red title.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() - 5, wheel.getHeight() / 2f, 0));
        assertArrayEquals(new byte[] {0x10, 0, 0, 0, (byte) 0xff, 0, 0}, chair.lastFrame(0x10));
        assertEquals(Color.RED, ((TextView) light.findViewById(R.id.id_tv_title)).getCurrentTextColor());

        ((SeekBar) light.findViewById(R.id.id_color_l)).setProgress(100);
        // Pins the mapping from bar progress to brightness: progress 100 has to arrive as 3 in
        // byte 2.
        assertArrayEquals(new byte[] {0x13, 0, 3}, chair.lastFrame(0x13));
    }

    @Test
    public void aSendTheChairStopsTakingEndsWhenItsLinkDrops() {
        LightAtmosphereActivity light = lightScreen();
        light.findViewById(R.id.id_ll_atmosphere).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_lv_mode);
        String[] names = light.getResources().getStringArray(R.array.light_mode);
        View wheel = light.findViewById(R.id.imv_led_palettle);
        // Three sending actions: picking mode 3, picking manual mode, and pressing the wheel.
        Runnable[] sends = {() -> row(list, names[3]).performClick(), () -> row(list, names[0]).performClick(),
                () -> wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() - 5, wheel.getHeight() / 2f, 0))};
        for (Runnable send : sends) {
            // Each pass starts with the link dropping and ends with it reconnected, so every
            // action starts from a live link. The action has to return rather than hang, and leave
            // bluetooth_connect false.
            chair.goOutOfRange(100);
            send.run(); // retries while the link is up, then returns
            assertFalse(BaseService.bluetooth_connect);
            chair.connectDirectly();
        }
    }

    @Test
    public void modeDialogChecksTheChosenModeAndItsFramesFollow() throws Exception {
        LightAtmosphereActivity light = lightScreen();
        light.findViewById(R.id.id_ll_atmosphere).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_lv_mode);
        // Ten rows: manual mode at index 0, then the modes at indices 1 to 9 of
        // R.array.light_mode.
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(checked(row(list, "手动模式")));
        String[] names = light.getResources().getStringArray(R.array.light_mode);
        // Each of modes 1 to 7 sends a 0x10 frame with the mode number at byte 3 and all colour
        // bytes at zero; names[4], for example, gives {0x10, 0, 0, 4, 0, 0, 0}.
        for (int i = 1; i <= 7; i++) {
            row(list, names[i]).performClick();
            assertArrayEquals(new byte[] {0x10, 0, 0, (byte) i, 0, 0, 0}, chair.lastFrame(0x10));
        }
        assertTrue(checked(row(list, "模式七")));
        assertFalse(checked(row(list, "手动模式")));
        assertEquals("模式七", ((TextView) light.findViewById(R.id.id_tv_mode)).getText().toString());
        // Cleared so that the brightness check below sees only what the slider sends. Outside
        // manual mode the slider has to send nothing and show a toast instead.
        chair.clearFrames();
        ((SeekBar) light.findViewById(R.id.id_color_l)).setProgress(200);
        assertEquals("请选择手动模式", lastToast());
        assertTrue(chair.frames(0x13).isEmpty());

        // 8 picked twice, then 9: 9's colours come and 8's stop; manual stops them all
        row(list, names[8]).performClick();
        // Picking mode 8 again while it is running is the duplicate case; the manual pick at the
        // end must still leave no sweep sending.
        row(list, names[8]).performClick();
        waitFor(() -> sweeps(5) > 3);
        // waitFor only gives the sweep time to run. This assert is what fails the test if byte 5
        // was ff in three frames or fewer.
        assertTrue(sweeps(5) > 3);
        row(list, names[9]).performClick();
        waitFor(() -> sweeps(6) > 3);
        assertTrue(sweeps(6) > 3);
        row(list, names[0]).performClick();
        assertArrayEquals(new byte[] {0x10, 0, 0, 0, 100, 25, 55}, chair.lastFrame(0x10));
        assertTrue(checked(row(list, "手动模式")));
        // The first quiet lets any sweep tick already in flight arrive before the clear. The
        // second quiet must then record no 0x10 frame at all; with only one wait, a late tick
        // would fail the test.
        quiet();
        chair.clearFrames();
        quiet();
        assertTrue("no colours after manual", chair.frames(0x10).isEmpty());
    }

    @Test
    public void pickupNeedsTheLightAndTurnsLoudInputIntoColours() throws Exception {
        // Collects the recorders the microphone hands out, so the end of the test can check every
        // one of them, not just the last.
        Set<AudioRecord> recorders = ConcurrentHashMap.newKeySet();
        AppRun.microphoneHearsOneLoudRead(recorders);
        // With the light off, the pickup tap has to refuse with a toast and leave isrecoding
        // false.
        chair.lightStatus = 0;
        LightAtmosphereActivity light = lightScreen();
        View pickup = light.findViewById(R.id.id_sb_shiyin_mode);
        pickup.performClick();
        assertEquals("请打开灯光开关", lastToast());
        assertFalse(Globals.isrecoding);

        chair.lightStatus = 1;
        // Without this five seconds of looper time the screen would still hold status 0, and the
        // second tap would get the light-off toast again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next status
        chair.clearFrames();
        pickup.performClick();
        assertEquals("开启麦克风了", lastToast());
        assertArrayEquals("manual mode, the chair's colour", new byte[] {0x10, 0, 0, 0, -1, -1, -1}, chair.frames(0x10).get(0));
        // Byte 2 becomes 1 once a colour from the microphone arrives. Only bytes 0 to 3 are
        // compared, because the colour itself depends on what was read.
        waitFor(() -> chair.lastFrame(0x10)[2] == 1);
        assertArrayEquals("a colour from the microphone", new byte[] {0x10, 0, 1, 0}, Arrays.copyOf(chair.lastFrame(0x10), 4));
        chair.clearFrames();
        quiet();
        assertTrue("silence sends no colour", chair.frames(0x10).isEmpty());
        // Creating and destroying MainActivity must not turn pickup off.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy(); // the main screen goes
        assertTrue(Globals.isrecoding);

        // leave the screen and come back: pickup still on; turning it off stops every recorder
        controller.pause().stop().destroy();
        light = lightScreen();
        light.findViewById(R.id.id_sb_shiyin_mode).performClick();
        assertEquals("关闭麦克风了", lastToast());
        assertFalse(Globals.isrecoding);
        assertFalse(recorders.isEmpty());
        // Each recorder created during the test has to end up stopped and uninitialized, so a
        // recorder left behind by the first screen fails here.
        for (AudioRecord record : recorders) {
            assertEquals(AudioRecord.RECORDSTATE_STOPPED, record.getRecordingState());
            assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
        }
    }
}
