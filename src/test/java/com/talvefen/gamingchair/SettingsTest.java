/*
 * Drives MainActivity's settings tab and SetActivity under Robolectric with a StandInChair
 * installed, BaseService created and the local API server running, because the tab checks for
 * updates. Each test first connects the chair through the device tab. It then flips switches,
 * opens rows and picks times in the dialog, and checks the screen text, the saved preferences and
 * the frames and minutes the chair object recorded. nextStatus moves the main looper's clock on so
 * the periodic status exchange with the chair runs. That lets a test decide whether a pick happens
 * before or after the chair reports back. Several things outlive a test in the sandbox:
 * DeviceFragment.device_list, MusicalRhythmActivity.mp and shared preferences. closeAll resets the
 * first two and tears everything down in a fixed order.
 */
package com.talvefen.gamingchair;

import static com.talvefen.gamingchair.AppRun.app;
import static com.talvefen.gamingchair.AppRun.idle;
import static com.talvefen.gamingchair.AppRun.lastToast;
import static com.talvefen.gamingchair.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talvefen.gamingchair.activity.LightAtmosphereActivity;
import com.talvefen.gamingchair.activity.MainActivity;
import com.talvefen.gamingchair.activity.MusicalRhythmActivity;
import com.talvefen.gamingchair.activity.SetActivity;
import com.talvefen.gamingchair.constant.Constants;
import com.talvefen.gamingchair.fragment.DeviceFragment;
import com.talvefen.gamingchair.manager.SPManage;
import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.views.SlideSwitchView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.api.ApiServer;
import stubs.chair.StandInChair;

/** The settings tab, share, SetActivity, against the stand-in chair. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StandInChair chair;
    /**
     * Created but never bound in a test. closeAll destroys it after both activities are gone.
     */
    private ServiceController<BaseService> service;
    private ActivityController<MainActivity> main;
    /**
     * Stays null unless a test opens SetActivity, which is why closeAll checks it.
     */
    private ActivityController<SetActivity> set;
    private ApiServer api;

    @Before
    public void chairInRange() throws Exception {
        api = AppRun.startApi(); // the settings tab checks for an update
        chair = new StandInChair("C0:FF:EE:00:00:02", "GamingChair").install();
        // The service is created after the chair is installed. BaseService therefore starts with
        // the chair already present.
        service = Robolectric.buildService(BaseService.class).create();
    }

    @After
    public void closeAll() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss(); // as Android closes a destroyed screen's windows
        }
        // SetActivity is torn down before MainActivity, the screen it was opened over.
        if (set != null) {
            set.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        service.destroy();
        api.stop();
        // The list is static, so without this the next test's device tab would start out holding
        // this test's chair.
        DeviceFragment.device_list.clear();
        // mp is a static field, and the first test leaves a started player in it. Releasing it and
        // nulling it keeps the next test's light row from being refused because of music that is
        // still playing.
        if (MusicalRhythmActivity.mp != null) {
            MusicalRhythmActivity.mp.release();
            MusicalRhythmActivity.mp = null;
        }
    }

    /**
     * Assigns the main field so closeAll can destroy the activity. The chair must be connected
     * before the settings tab is opened, because the rows only become clickable once a status has
     * arrived.
     */
    private MainActivity settingsTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        chair.connectThroughDeviceTab(main.get());
        main.get().findViewById(R.id.ll_set).performClick();
        idle();
        return main.get();
    }

    /**
     * Builds SetActivity from a bare explicit intent with no extras.
     * shutdownRowOpensSetActivityWhichSendsTheShutdownTimer instead builds it from the intent the
     * tab itself started.
     */
    private SetActivity setActivity() {
        set = Robolectric.buildActivity(SetActivity.class, new Intent(app(), SetActivity.class)).setup();
        idle();
        return set.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int colour(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    /** The timer's next status request (and the chair's answer). */
    private static void nextStatus() {
        // idleFor advances the main looper's clock by 5 seconds and runs every task that falls due
        // in that time. Tests rely on one status poll landing inside this window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** In the open time dialog: drags each picker up by its rows (hours, minutes), then confirms. */
    private static void pickAndConfirm(int hours, int minutes) {
        // Lets the click that opened the dialog finish its posted work, so getLatestDialog returns
        // this dialog and not an older one.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue("the dialog fits the screen",
                dialog.getWindow().getDecorView().getWidth() <= app().getResources().getDisplayMetrics().widthPixels);
        drag(dialog.findViewById(R.id.hour_pv), hours);
        drag(dialog.findViewById(R.id.minute_pv), minutes);
        dialog.findViewById(R.id.id_ok).performClick();
        idle();
        // Still showing would mean OK did not close the dialog, for example because no time was
        // accepted.
        assertFalse(dialog.isShowing());
    }

    /**
     * One row is taken as a fifth of the picker's height, which assumes five rows are visible. The
     * drag goes from the centre upward by rows × h, so a 500 px picker with rows = 2 moves the
     * finger from y 250 to y 50. The tests' results show a drag of n rows ends on n, starting from
     * 0. So pickAndConfirm(1, 2) yields 1 hour and 2 minutes, saved as 62 minutes.
     */
    private static void drag(View picker, int rows) {
        // No touch at all leaves that picker on its starting value. The unchanged hours of
        // pickAndConfirm(0, 2) therefore give exactly 2 minutes.
        if (rows == 0) {
            return;
        }
        float h = picker.getHeight() / 5f;
        float cx = picker.getWidth() / 2f;
        float cy = picker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, cx, cy - rows * h, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy - rows * h, 0));
    }

    /** The screen `from` started (skipping the share hand-over, which names no screen). */
    private static String startedScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Taps the share button and the grid's item at position (0 WeChat, 1 Moments). */
    private static void share(Activity a, int position) {
        a.findViewById(R.id.id_btn_share).performClick();
        idle();
        // The grid lives inside the share dialog, so the share button has to be clicked and idled
        // first, or getLatestDialog would return some other dialog.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.id_share_gv);
        // Passes a freshly built item view and uses the position as the row id as well, which is
        // enough for the grid's item-click listener to act on that position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /** Plays WeChat: takes the hand-over and answers with resultCode. */
    private static void wechatAnswers(Activity a, int resultCode) {
        // The hand-over is started for a result. Reading it here also removes it from the list, so
        // later getNextStartedActivity checks don't see it.
        Intent send = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.publicityUrl));
        // receiveResult finds the request code of that started intent and delivers resultCode to
        // the activity's onActivityResult. The activity turns that code into the success or cancel
        // toast.
        shadowOf(a).receiveResult(send, resultCode, null);
        idle();
    }

    @Test
    public void settingsTabFollowsTheChairAndSendsItsSettings() throws Exception {
        chair.lightOffMinutes = 300; // 椅子上定时关着，灯光定时留着 300 分钟
        MainActivity main = settingsTab();
        View musicRow = main.findViewById(R.id.id_ll_music_timing);
        SlideSwitchView timing = main.findViewById(R.id.id_sb_timing);
        // The rows only become clickable once the chair's status has reached the tab.
        assertTrue("the status makes the rows usable", musicRow.isClickable());
        // Checked means the timer is off; the switch works in the reverse sense. Every
        // performClick below flips between off and on.
        assertTrue("the chair's timer is off, so is the switch", timing.isChecked());
        // Grey color999 shows the light time as inactive while timing is off, yet the 300 minutes
        // stored on the chair are still displayed.
        assertEquals(ContextCompat.getColor(main, R.color.color999), colour(main, R.id.id_tv_light_time));
        assertEquals("300 分钟", text(main, R.id.id_tv_light_time));
        assertEquals(main.getString(R.string.opened), text(main, R.id.id_tv_light_status));

        timing.performClick(); // 打开定时，再选音乐 2 分钟
        musicRow.performClick();
        pickAndConfirm(0, 2);
        assertArrayEquals(new byte[] {0x0C, 0, 1, 2, 0, 0x2C, 1}, chair.lastFrame(0x0C));
        assertEquals("2 分钟", text(main, R.id.id_tv_music_time));
        // The chosen music time is also written to the shared preferences file named after the
        // package, under music_off_time.
        assertEquals("the music time is kept", 2,
                app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).getInt("music_off_time", -1));
        main.findViewById(R.id.id_ll_light_timing).performClick(); // before the next status
        pickAndConfirm(1, 0);
        // The poll runs only after both picks. Seeing 2 and 60 on the chair and 60 on screen shows
        // the earlier light pick was sent, not overwritten by the chair's previous 300.
        nextStatus();
        assertEquals(2, chair.musicOffMinutes);
        assertEquals(60, chair.lightOffMinutes);
        assertEquals("60 分钟", text(main, R.id.id_tv_light_time));
        // Turning timing off again sends the same command with zeros in place of both times.
        timing.performClick();
        assertArrayEquals(new byte[] {0x0C, 0, 0, 0, 0, 0, 0}, chair.lastFrame(0x0C));

        SlideSwitchView shutdown = main.findViewById(R.id.id_sb_timing_off);
        assertTrue("the chair's shutdown timer is off, so is the switch", shutdown.isChecked());
        // Checked meant off, so this click turns the shutdown timer on and sends a 0x0E frame. The
        // second click turns it off again before the poll.
        shutdown.performClick();
        assertArrayEquals(new byte[] {0x0E, 0, 0x55}, chair.lastFrame(0x0E));
        shutdown.performClick();
        nextStatus();
        assertEquals("turned off, it stays off", 0, chair.shutdownSwitch);
        // After the poll the switch reads off again, matching the chair's shutdownSwitch of 0.
        assertTrue(shutdown.isChecked());

        main.findViewById(R.id.id_sb_tip).performClick();
        main.findViewById(R.id.id_ll_jiuzuo_timing).performClick();
        // With the reminder switched on, 1 hour and 2 minutes are saved through SPManage as 62.
        pickAndConfirm(1, 2);
        assertTrue(SPManage.getSedentaryTip(app(), false));
        assertEquals(62, SPManage.getSedentaryTipTime(app(), 0));
        View upToDate = main.findViewById(R.id.tv_version_up_to_date);
        waitFor(() -> upToDate.getVisibility() == View.VISIBLE); // the tab's own check, no toast
        // Clears the record of earlier toasts so the assertion below only catches a toast raised
        // while switching tabs.
        AppRun.noToastYet();
        main.findViewById(R.id.ll_device).performClick();
        idle();
        main.findViewById(R.id.ll_set).performClick();
        idle();
        // Leaving the tab and coming back rebuilds its rows from SPManage, so the saved 62
        // reappears.
        assertEquals("the tab shows the saved time again", "62 分钟", text(main, R.id.id_tv_jiuzuo_time));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_version_up_to_date).getVisibility());
        // Returning to the tab reuses the version already known, showing the up-to-date label
        // without a toast. Only the explicit tap below toasts it.
        assertNull("only a tap toasts the known version", lastToast());
        main.findViewById(R.id.ll_check_update).performClick();
        assertEquals(main.getString(R.string.is_latest_version), lastToast());
        // Unchecked while the reminder is saved as on: the same reverse sense as the timing
        // switches. The reminder row stays clickable.
        assertFalse(((SlideSwitchView) main.findViewById(R.id.id_sb_tip)).isChecked());
        assertTrue(main.findViewById(R.id.id_ll_jiuzuo_timing).isClickable());

        main.findViewById(R.id.id_ll_music_mode).performClick();
        assertEquals(MusicalRhythmActivity.class.getName(), startedScreen(main));
        main.findViewById(R.id.id_ll_light_mode).performClick();
        assertEquals(LightAtmosphereActivity.class.getName(), startedScreen(main));

        // 音乐律动开着（椅子报告开、播放器在放）：灯光氛围进不去
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.mp3"), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        MusicalRhythmActivity.mp = new MediaPlayer();
        MusicalRhythmActivity.mp.setDataSource("/sdcard/song.mp3");
        MusicalRhythmActivity.mp.prepare();
        MusicalRhythmActivity.mp.start();
        chair.musicStatus = 1;
        nextStatus();
        assertEquals(main.getString(R.string.opened), text(main, R.id.id_tv_music_status));
        main.findViewById(R.id.id_ll_light_mode).performClick();
        assertEquals(main.getString(R.string.un_light_tip), lastToast());
        // No screen was started, so the refusal happened before any navigation.
        assertNull(startedScreen(main));
    }

    @Test
    public void shareFromTheTabAndFromSetActivityNeedsWechatAndToastsTheOutcome() {
        MainActivity main = settingsTab();
        SetActivity set = setActivity();
        // WeChat isn't installed yet, so both the tab (WeChat, position 0) and SetActivity
        // (Moments, position 1) answer with the un_weixin toast and hand nothing over.
        share(main, 0);
        assertEquals(main.getString(R.string.un_weixin), lastToast());
        AppRun.noToastYet();
        share(set, 1);
        assertEquals(main.getString(R.string.un_weixin), lastToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package under WeChat's name makes the package manager report it installed.
        // The same share taps then start the hand-over.
        shadowOf(app().getPackageManager()).installPackage(wechat);
        share(main, 0);
        // RESULT_OK from WeChat produces share_success, and RESULT_CANCELED at the second share
        // produces share_cancel. This covers both result branches through both screens.
        wechatAnswers(main, Activity.RESULT_OK);
        assertEquals(main.getString(R.string.share_success), lastToast());
        share(set, 1);
        wechatAnswers(set, Activity.RESULT_CANCELED);
        assertEquals(main.getString(R.string.share_cancel), lastToast());
    }

    @Test
    public void shutdownRowOpensSetActivityWhichSendsTheShutdownTimer() {
        chair.lightOffMinutes = 300;
        MainActivity tab = settingsTab();
        tab.findViewById(R.id.id_ll_timing_off).performClick();
        Intent opened = shadowOf(tab).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the very intent the tab started, so whatever the tab placed in it reaches
        // SetActivity.
        this.set = Robolectric.buildActivity(SetActivity.class, opened).setup();
        idle();
        SetActivity set = this.set.get();
        View shutdownRow = set.findViewById(R.id.id_ll_timing_off);
        SlideSwitchView shutdown = set.findViewById(R.id.id_sb_timing_off);
        assertTrue("the status makes the rows usable", shutdownRow.isClickable());
        assertTrue("the chair's shutdown timer is off, so is the switch", shutdown.isChecked());

        shutdown.performClick();
        shutdownRow.performClick();
        nextStatus(); // the user takes a while to pick
        pickAndConfirm(1, 2);
        // The confirmed 1 hour and 2 minutes go out as 62 in the 0x0F frame, even though a status
        // poll ran while the dialog was open.
        assertArrayEquals(new byte[] {0x0F, 0, 1, 62, 0}, chair.lastFrame(0x0F));
        assertEquals("62 分钟", text(set, R.id.id_tv_off_time));

        ((SlideSwitchView) set.findViewById(R.id.id_sb_timing)).performClick();
        // The poll after switching timing on makes the music and light rows usable before they are
        // tapped.
        nextStatus();
        set.findViewById(R.id.id_ll_music_timing).performClick();
        pickAndConfirm(0, 2);
        assertEquals("2 分钟", text(set, R.id.id_tv_music_time));
        // Sending the music time left the chair's light time at its previous 300.
        assertEquals("the light timer stays", 300, chair.lightOffMinutes);
        set.findViewById(R.id.id_ll_light_timing).performClick(); // before the next status
        pickAndConfirm(1, 0);
        assertEquals("60 分钟", text(set, R.id.id_tv_light_time));
        assertEquals(60, chair.lightOffMinutes);
        // The light pick was sent at once: the chair already has both values without a poll in
        // between.
        assertEquals(2, chair.musicOffMinutes);

        ((SlideSwitchView) set.findViewById(R.id.id_sb_tip)).performClick();
        set.findViewById(R.id.id_ll_jiuzuo_timing).performClick();
        pickAndConfirm(0, 3);
        assertTrue(SPManage.getSedentaryTip(app(), false));
        assertEquals(3, SPManage.getSedentaryTipTime(app(), 0));

        set.findViewById(R.id.id_ll_music_mode).performClick();
        assertEquals(MusicalRhythmActivity.class.getName(), startedScreen(set));
        // With this local broadcast alone, and no player started in this test, the light row then
        // refuses with un_light_tip.
        LocalBroadcastManager.getInstance(set).sendBroadcast(new Intent("com.sk.music_light_on"));
        idle();
        set.findViewById(R.id.id_ll_light_mode).performClick();
        assertEquals(set.getString(R.string.un_light_tip), lastToast());
        assertNull(startedScreen(set));
        set.findViewById(R.id.id_iv_back).performClick();
        // The back button finishes SetActivity rather than starting a screen.
        assertTrue("back to the tab", set.isFinishing());

        // Reopened with the reminder saved on: the first tap on its row opens the time dialog.
        tab.findViewById(R.id.id_ll_timing_off).performClick();
        // The previous SetActivity is destroyed before a second one is built. Then only the new
        // instance's dialogs and rows are in play.
        this.set.pause().stop().destroy();
        // Consumes the intent started by the row click just above, so this instance also gets the
        // tab's extras.
        this.set = Robolectric.buildActivity(SetActivity.class, shadowOf(tab).getNextStartedActivity()).setup();
        idle();
        View tipRow = this.set.get().findViewById(R.id.id_ll_jiuzuo_timing);
        // color666, not grey, shows the reopened screen took the saved reminder as on and enabled
        // its row.
        assertEquals("not grey", ContextCompat.getColor(tab, R.color.color666), colour(this.set.get(), R.id.id_tv_jiuzuo_time));
        tap(tipRow);
        pickAndConfirm(0, 4);
        assertEquals(4, SPManage.getSedentaryTipTime(app(), 0));
        SPManage.saveSedentaryTip(app(), false);
        nextStatus();
        tap(tipRow);
        // getLatestDialog still returns the dialog confirmed above, which is closed. Not showing
        // therefore proves the second tap opened no new one.
        assertFalse("saved off, the row does nothing", ShadowDialog.getLatestDialog().isShowing());
    }

    /** A finger's tap: unlike performClick, it does nothing on a row that can't be clicked. */
    private static void tap(View view) {
        // Down and up land at the same point (1, 1), inside the view, with no time between them. A
        // clickable view treats this as a click.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // View posts the click it derives from ACTION_UP to the main looper, so the click only
        // runs once the looper is idled.
        idle();
    }
}
