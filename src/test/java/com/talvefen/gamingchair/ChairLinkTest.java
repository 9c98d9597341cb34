/*
 * Drives MainActivity and BaseService under Robolectric against a StandInChair, checking four
 * flows: scanning, connecting and deleting on the device tab; chair status reaching the settings
 * tab; the sitting reminder notification; and saved microphone pickup turning sound into colour
 * frames. Before each test the chair is installed and a BaseService is created. Frames the app
 * sent are read back from the chair by their first byte. Teardown resets static fields in Globals,
 * DeviceFragment and ShadowAudioRecord, because a later test would otherwise start with the
 * previous test's recording state, device list or microphone source.
 */
package com.talvefen.gamingchair;

import static com.talvefen.gamingchair.AppRun.app;
import static com.talvefen.gamingchair.AppRun.idle;
import static com.talvefen.gamingchair.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.gamingchair.activity.MainActivity;
import com.talvefen.gamingchair.fragment.DeviceFragment;
import com.talvefen.gamingchair.manager.SPManage;
import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.utils.Globals;

import java.time.Duration;
import java.util.Arrays;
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

import stubs.chair.StandInChair;

/** The device tab, the status mirror, the sitting reminder, against the stand-in chair. */
@RunWith(RobolectricTestRunner.class)
public class ChairLinkTest {
    /**
     * The address the chair advertises; tests find list rows by it and compare it with
     * BaseService.mBluetoothDeviceAddress.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:01";

    private StandInChair chair;
    private ServiceController<BaseService> service;
    private ActivityController<MainActivity> controller;

    @Before
    public void chairInRange() {
        // Only location and audio are granted here, not the full AppRun.PERMISSIONS list, and they
        // are granted before the service is created.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        chair = new StandInChair(ADDRESS, "GamingChair").install();
        service = Robolectric.buildService(BaseService.class).create();
    }

    @After
    public void closeAll() {
        // Stays null in tests that never open the main screen, such as the sitting-reminder test.
        if (controller != null) {
            // The activity is taken down before the service, so the screen is gone by the time its
            // link is destroyed.
            controller.pause().stop().destroy();
        }
        Globals.isrecoding = false;
        Globals.ispickup = false;
        DeviceFragment.audioRecord = null;
        service.destroy();
        DeviceFragment.device_list.clear();
        ShadowAudioRecord.clearSource();
    }

    /**
     * setup() creates, starts and resumes the activity; idle() then runs the tasks those steps
     * posted, so the tabs are settled when the test begins.
     */
    private MainActivity mainScreen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** The timer's next status request (and the chair's answer). */
    private static void nextStatus() {
        // Moving the main looper clock forward 5 s, rather than idling, is what lets a timed
        // status request fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceTabScansConnectsAndDeletesTheChair() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.btn_scan).performClick();
        chair.advertise();
        idle();
        ListView list = (ListView) main.findViewById(R.id.lv_device);
        // A ListView that has no layout creates no row views, so rows are populated explicitly
        // before they are searched for the address.
        shadowOf(list).populateItems();
        View row = shadowOf(list).findItemContainingText(ADDRESS);
        // Before the row is selected, the chair only advertises, so its status reads 离线.
        assertEquals("离线", text(row, R.id.device_status));

        row.findViewById(R.id.device_select).performClick();
        idle();
        assertTrue(BaseService.bluetooth_connect);
        assertEquals(ADDRESS, BaseService.mBluetoothDeviceAddress);
        // Rows are populated and found again after the click, because the earlier row view may not
        // be the one bound to the updated adapter data.
        shadowOf(list).populateItems();
        row = shadowOf(list).findItemContainingText(ADDRESS);
        assertEquals("在线", text(row, R.id.device_status));
        ImageView check = (ImageView) row.findViewById(R.id.device_select);
        assertEquals(R.drawable.x_100, shadowOf(check.getDrawable()).getCreatedFromResId());
        // Connecting must immediately send a single 0x0A byte, before any timer tick.
        assertArrayEquals("the link asks for status at once", new byte[] {0x0A}, chair.lastFrame(0x0A));

        row.findViewById(R.id.im_delete).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(BaseService.bluetooth_connect);
        assertEquals("", BaseService.mBluetoothDeviceAddress);
        // With the link gone, sendRXCharacteristic reports false instead of writing.
        assertFalse("no link: the frame does not go out", Globals.baseService.sendRXCharacteristic(new byte[] {0x0A}));
    }

    @Test
    public void chairStatusReachesTheSettingsTabAndTheAppsFramesChangeTheChair() {
        // Set before connecting so the very first status answer carries an active timer of 300
        // minutes.
        chair.timerSwitch = 1;
        chair.lightOffMinutes = 300;
        MainActivity main = mainScreen();
        chair.connectThroughDeviceTab(main);
        // Switches to the settings tab, whose views show the status already received.
        main.findViewById(R.id.ll_set).performClick();
        idle();
        assertEquals(main.getString(R.string.opened), text(main.getWindow().getDecorView(), R.id.id_tv_light_status));
        assertEquals("300 分钟", text(main.getWindow().getDecorView(), R.id.id_tv_light_time));

        // 关掉定时：设置页写 0C 00 00 …，椅子的定时关掉，下一次状态里就是 0 分钟
        main.findViewById(R.id.id_sb_timing).performClick();
        assertArrayEquals(new byte[] {0x0C, 0, 0, 0, 0, 0, 0}, chair.lastFrame(0x0C));
        // The click itself already changed the chair; the settings text changes only once the next
        // status arrives.
        assertEquals(0, chair.timerSwitch);
        nextStatus();
        assertEquals("0 分钟", text(main.getWindow().getDecorView(), R.id.id_tv_light_time));
    }

    @Test
    public void sittingReminderNotifiesOnlyWithTheTipOn() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        SPManage.saveSedentaryTipTime(app(), 1);
        SPManage.saveSedentaryTip(app(), false);
        // One minute of sitting against a one-minute tip threshold, so the reminder condition
        // holds in the first status answer.
        chair.setSittingMinutes(1);
        chair.connectDirectly();
        // This proves that status traffic was already flowing, so an empty notification list is
        // due to the tip being off and not to missing status.
        assertFalse(chair.frames(0x0A).isEmpty());
        assertEquals("tip off: no reminder", 0, shadowOf(nm).size());

        SPManage.saveSedentaryTip(app(), true);
        // The tip is read again on the next status answer, without reconnecting.
        nextStatus();
        assertEquals(1, shadowOf(nm).size());
        Notification reminder = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("久坐提醒", shadowOf(reminder).getContentTitle().toString());
        assertTrue(shadowOf(reminder).getContentText().toString().contains("1分钟"));
        assertTrue(nm.getNotificationChannel(reminder.getChannelId()).shouldVibrate());
    }

    @Test
    public void savedPickupSendsTheMicrophoneAsColourFrames() throws Exception {
        // The preference is written with commit(), synchronously, under the package-named file and
        // "ispickup" key, so the main screen sees pickup on as it opens.
        app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("ispickup", true).commit();
        // A concurrent set is used because recorders are added from the app's recording thread;
        // this test does not look at it.
        AppRun.microphoneHearsOneLoudRead(ConcurrentHashMap.newKeySet());
        chair.connectDirectly();
        mainScreen();
        assertTrue(Globals.isrecoding);
        assertNotNull(DeviceFragment.audioRecord);
        // Audio is read and frames are sent off the main thread, so the test polls instead of
        // idling once.
        waitFor(() -> !chair.frames(0x10).isEmpty());
        // The first frame comes from the single loud read.
        byte[] colour = chair.frames(0x10).get(0);
        assertEquals(7, colour.length);
        assertArrayEquals(new byte[] {0x10, 0x00, 0x01, 0x00}, Arrays.copyOf(colour, 4));
        chair.clearFrames();
        // A real 300 ms wait gives many quarter-size silent reads time to happen; none of them may
        // produce a colour frame.
        Thread.sleep(300);
        assertTrue("silence sends no colour", chair.frames(0x10).isEmpty());
    }
}
