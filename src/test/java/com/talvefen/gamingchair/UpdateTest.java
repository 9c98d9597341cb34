/*
 * Tests the app update from the settings tab against the local API server. ApiServer.publish sets
 * the latest version the server offers. A check then shows the red dot and an update dialog, and
 * confirming the dialog downloads the package with a percentage notification. The installer is
 * then handed a FileProvider URI. followDownload runs the main looper task by task while the
 * notification is shown, so each progress text is seen. setUp resets TalvefenUpdateUtils' static
 * status by reflection; tearDown destroys the activity and stops the server.
 */
package com.talvefen.gamingchair;

import static com.talvefen.gamingchair.AppRun.app;
import static com.talvefen.gamingchair.AppRun.idle;
import static com.talvefen.gamingchair.AppRun.lastToast;
import static com.talvefen.gamingchair.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.talvefen.gamingchair.activity.MainActivity;
import com.talvefen.gamingchair.update.TalvefenUpdateUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.api.ApiServer;

/** The update, from the settings tab, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private ApiServer api;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        api = AppRun.startApi();
        // Static state outlives a test in Robolectric's sandbox: start as a fresh app would, with
        // no version checked yet.
        Field status = TalvefenUpdateUtils.class.getDeclaredField("status");
        status.setAccessible(true);
        status.set(null, TalvefenUpdateUtils.Status.UNKNOWN);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        api.stop();
    }

    /**
     * Takes the first posted notification, assuming the download notification is the only one.
     * Null means the download has ended or never started.
     */
    private static Notification download() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    /** Taps "check update" and waits for the update dialog. */
    private static View updateDialog(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.ll_check_update).performClick();
        // The dialog is added as a fragment tagged UpdateDialogFragment once the version reply
        // arrives. Until then the lookup below would return null.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    /** Runs the main looper one task at a time while the download notification shows; returns its texts. */
    private static List<String> followDownload() throws InterruptedException {
        List<String> shown = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A wall-clock limit, because the download runs on another thread and the shadow looper's
        // clock doesn't move while the loop waits.
        long deadline = System.currentTimeMillis() + 10_000;
        while (download() != null && System.currentTimeMillis() < deadline) {
            String text = download().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            // Only changed texts are kept. Repeated updates such as 0%, 0%, 37%, 100% come out as
            // [0%, 37%, 100%].
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) {
                shown.add(text);
            }
            // With nothing queued, sleeping 10 ms gives the download thread time to post.
            // Otherwise one task runs, so no progress update is skipped between checks.
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        // Runs what is left once the notification is gone, such as the install start or the
        // failure toast.
        idle();
        return shown;
    }

    @Test
    public void aCheckThatFailsAfterTheTabIsLeftIsStillReported() throws Exception {
        // Stopped before the activity is built, so the tab's check has no server to reach and must
        // fail.
        api.stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.ll_set).performClick(); // the tab opens and starts its check
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.ll_device).performClick(); // the user moves on before it fails
        main.getSupportFragmentManager().executePendingTransactions();
        String failed = main.getString(R.string.network_error);
        // The failure toast has to appear even though the settings tab was already left when the
        // check failed.
        waitFor(() -> failed.equals(lastToast()));
        assertEquals(failed, lastToast());
    }

    @Test
    public void newerVersionIsMarkedDownloadedAndHandedToTheInstaller() throws Exception {
        // 100,000 bytes of 7, read back byte for byte from the installer's URI below.
        byte[] apk = new byte[100_000];
        Arrays.fill(apk, (byte) 7);
        // Version 16 is above the 15 the server offers by default, so the tab's check marks it
        // newer.
        api.publish(16, "1.1.6", "修复若干问题", apk);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.ll_set).performClick();
        idle();
        View redDot = main.findViewById(R.id.iv_version_red_dot);
        waitFor(() -> redDot.getVisibility() == View.VISIBLE);
        assertEquals("the start-up check marks the newer version", View.VISIBLE, redDot.getVisibility());

        View dialog = updateDialog(main);
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.tv_update_note)).getText().toString());
        dialog.findViewById(R.id.btn_update_confirm).performClick();
        // The notification shows 0% at once, before the looper has run anything from the download.
        assertEquals("0%", download().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<String> shown = followDownload();
        assertEquals("100%", shown.get(shown.size() - 1));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.talvefen.gamingchair.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reads the file through the content resolver as the installer would. This proves the URI
        // resolves to the downloaded package.
        try (InputStream in = main.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals("the installer reads the published package", apk, in.readAllBytes());
        }

        // The offered package is withdrawn before the user confirms: the download fails
        dialog = updateDialog(main);
        // Published after the dialog offered 16. ApiServer answers 404 for any download except the
        // latest version's file, so the confirmed download of 16 fails.
        api.publish(17, "1.1.7", "", apk);
        dialog.findViewById(R.id.btn_update_confirm).performClick();
        followDownload();
        assertEquals(main.getString(R.string.download_failed), lastToast());
        // A failed download starts no installer.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Going back to 15 leaves nothing newer, so the red dot disappears and the tap toasts
        // is_latest_version.
        api.publish(15, "1.1.5", "", apk);
        main.findViewById(R.id.ll_check_update).performClick();
        waitFor(() -> redDot.getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.is_latest_version), lastToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_version_up_to_date).getVisibility());
    }
}
