package com.talvefen.gamingchair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.widget.Toast;

import com.talvefen.gamingchair.activity.LoginActivity;
import com.talvefen.gamingchair.service.BaseService;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ApiServer;

/** What the tests share: the run plays the user, the system and the phone around the app. */
public class AppRun {
    /** The permissions LoginActivity asks for, in its order. */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.VIBRATE,
            Manifest.permission.SYSTEM_ALERT_WINDOW};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the API stand-in and points the app at it. */
    public static ApiServer startApi() throws Exception {
        ApiServer api = new ApiServer().start();
        System.setProperty("talvefen.api.url", api.url());
        return api;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (network replies arrive on other threads). */
    public static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        idle();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity `from` started next, created and resumed as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the service the app asked for, as the system would. */
    public static BaseService startedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", intent);
        return Robolectric.buildService(BaseService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Opens the login screen and answers its permission request as a user who grants the first
     * `granted` of them (the system grants the special ones only through settings).
     */
    public static LoginActivity loginScreen(int granted) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            boolean grant = Arrays.asList(PERMISSIONS).indexOf(names[i]) < granted;
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) {
                shadowOf(app()).grantPermissions(names[i]);
            }
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, answer);
        idle();
        return login;
    }

    /** Login screen with every permission granted and the service running. */
    public static LoginActivity loginScreenWithService() {
        LoginActivity login = loginScreen(PERMISSIONS.length);
        startedService();
        return login;
    }

    static void noToastYet() {
        ShadowToast.reset();
    }

    static Toast latest() {
        return ShadowToast.getLatestToast();
    }

    /**
     * The phone's microphone: one loud read (about 40 dB by the app's measure), then silence in
     * short reads. Every recorder that reads is added to recorders.
     */
    static void microphoneHearsOneLoudRead(Set<AudioRecord> recorders) {
        AtomicBoolean heard = new AtomicBoolean();
        ShadowAudioRecord.setSourceProvider(record -> {
            recorders.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    if (heard.getAndSet(true)) {
                        Arrays.fill(data, offset, offset + size / 4, (byte) 0);
                        return size / 4;
                    }
                    Arrays.fill(data, offset, offset + size, (byte) 100);
                    return size;
                }
            };
        });
    }
}
