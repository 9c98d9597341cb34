/*
 * Stand-in for the chair: the BLE peripheral the app drives (replaces the real chair and its
 * firmware). It plays the chair through Robolectric's Bluetooth shadows: it advertises to the
 * app's LE scan under its name, accepts the app's GATT connection with a UART-style service (RX
 * written by the phone, TX notifying), takes every frame the app writes (0B, 0C, 0E, 0F, 10, 13), keeps
 * the chair's state from them and answers 0A with the 19-byte status frame the app's parsers read
 * (bytes 2..18 as bean.Device; [0] = 0A, [1] = 00). The sitting time is the chair's own count; the
 * run sets it with setSittingMinutes.
 *
 * Use (on the test's main thread):
 *   StandInChair chair = new StandInChair("C0:FF:EE:00:00:01", "GamingChair").install();
 *   chair.connectDirectly();                 // BaseService running: link up, as after the device tab
 *   chair.connectThroughDeviceTab(main);     // or: scan, the row appears, tap its check
 *   chair.frames(0x0C) / chair.lastFrame(0x0B) / chair.lightStatus ... ; chair.setSittingMinutes(45);
 *   chair.goOutOfRange(100);                 // frames refused from now on, the link drops 100 ms later
 */
package stubs.chair;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.utils.Globals;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class StandInChair {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final String name;

    // The chair's state: the status frame's fields ([byte] in the status frame), each 0..255
    // except the minute counts. Written by the app's frames; a test may also set them.
    public volatile int sitStand;                   // [2] 1 = someone sits
    public volatile int musicStatus;                // [3] music rhythm 1 = on        (0B byte 3)
    public volatile int lightStatus = 1;            // [4] light 1 = on              (0B byte 2)
    public volatile int mode;                       // [5] light mode / brightness   (10 00 00 X r g b)
    public volatile int red = 255, green = 255, blue = 255; // [6..8]
    public volatile int sittingMinutes;             // [9] low, [10] high
    public volatile int timerSwitch;                // [11] music/light off-timers 1 = on (0C byte 2)
    public volatile int musicOffMinutes;            // [12] low, [13] high
    public volatile int lightOffMinutes;            // [14] low, [15] high
    public volatile int shutdownSwitch;             // [16] (0E 00 55 → 1; 0F byte 2)
    public volatile int shutdownMinutes;            // [17] low, [18] high
    public volatile int level;                      // not in the status: 13 00 level

    private final List<byte[]> frames = new ArrayList<>();
    private BluetoothDevice device;
    private volatile BluetoothGatt gatt;

    public StandInChair(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /**
     * Puts the chair in range of the phone: the phone's Bluetooth is on (with the install-time
     * BLUETOOTH / BLUETOOTH_ADMIN permissions the system gives), and every GATT connection the app
     * opens to this address reaches this chair.
     */
    public StandInChair install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        return this;
    }

    /** One advertisement (flags + complete local name) to every LE scan the app is running. */
    public void advertise() {
        byte[] nameBytes = name.getBytes();
        byte[] record = new byte[5 + nameBytes.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, record);
        }
    }

    /** As a user would: tap the device tab's scan button, the chair advertises, tap its row's check. */
    public void connectThroughDeviceTab(Activity main) {
        main.findViewById(R.id.btn_scan).performClick();
        advertise();
        idle();
        ListView list = (ListView) main.findViewById(R.id.lv_device);
        shadowOf(list).populateItems();
        View row = shadowOf(list).findItemContainingText(address);
        if (row == null) {
            throw new AssertionError("the device tab does not list " + address);
        }
        row.findViewById(R.id.device_select).performClick();
        idle();
    }

    /** For other screens' tests: BaseService (already created) connects straight to the chair. */
    public void connectDirectly() {
        Globals.baseService.connect(address);
        idle();
        if (!BaseService.bluetooth_connect) {
            throw new AssertionError("the app did not connect to " + address);
        }
    }

    /**
     * The chair goes out of range: from now on it takes no frame, and after `ms` the phone's
     * Bluetooth reports the link down (on its own thread, as Android does).
     */
    public void goOutOfRange(long ms) {
        final BluetoothGatt link = gatt;
        shadowOf(link).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        new Thread(() -> {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(link).notifyDisconnection(address);
        }).start();
    }

    /** Every frame the app wrote to the chair, in order (copies). */
    public synchronized List<byte[]> frames() {
        return new ArrayList<>(frames);
    }

    /** The frames whose first byte is command (0x0A, 0x0B, 0x0C, 0x0E, 0x0F, 0x10, 0x13). */
    public synchronized List<byte[]> frames(int command) {
        List<byte[]> found = new ArrayList<>();
        for (byte[] frame : frames) {
            if ((frame[0] & 0xFF) == command) {
                found.add(frame);
            }
        }
        return found;
    }

    /** The last frame with this command, or null. */
    public synchronized byte[] lastFrame(int command) {
        List<byte[]> found = frames(command);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public synchronized void clearFrames() {
        frames.clear();
    }

    /** The chair's sitting count (minutes) as the next status reports it; above 0 someone sits. */
    public void setSittingMinutes(int minutes) {
        sittingMinutes = minutes;
        sitStand = minutes > 0 ? 1 : 0;
    }

    /** The status frame the chair answers 0A with. */
    public byte[] status() {
        return new byte[] {0x0A, 0x00, (byte) sitStand, (byte) musicStatus, (byte) lightStatus, (byte) mode,
                (byte) red, (byte) green, (byte) blue, (byte) sittingMinutes, (byte) (sittingMinutes >> 8),
                (byte) timerSwitch, (byte) musicOffMinutes, (byte) (musicOffMinutes >> 8), (byte) lightOffMinutes,
                (byte) (lightOffMinutes >> 8), (byte) shutdownSwitch, (byte) shutdownMinutes,
                (byte) (shutdownMinutes >> 8)};
    }

    /** A new GATT connection from the app: offer the UART service, then accept (asynchronously). */
    private void accept(final BluetoothGatt gatt) {
        this.gatt = gatt;
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(tx);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] reply = received(c.getValue().clone());
                app.onCharacteristicWrite(g, c, status);
                if (reply != null) {
                    tx.setValue(reply);
                    app.onCharacteristicChanged(g, tx, reply);
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    /** Takes one frame into the chair's state; returns the answer to send, if any. */
    private synchronized byte[] received(byte[] f) {
        frames.add(f);
        switch (f[0]) {
            case 0x0A:
                return status();
            case 0x0B:
                lightStatus = u(f, 2);
                musicStatus = u(f, 3);
                break;
            case 0x0C:
                timerSwitch = u(f, 2);
                musicOffMinutes = u(f, 3) + u(f, 4) * 256;
                lightOffMinutes = u(f, 5) + u(f, 6) * 256;
                break;
            case 0x0E:
                shutdownSwitch = 1;
                break;
            case 0x0F:
                shutdownSwitch = u(f, 2);
                shutdownMinutes = u(f, 3) + u(f, 4) * 256;
                break;
            case 0x10:
                // 10 00 00 X r g b: mode (or brightness) and colour; 10 00 01 ...: rhythm colour
                // shown for a moment, not kept
                if (f.length == 7 && f[2] == 0) {
                    mode = u(f, 3);
                    red = u(f, 4);
                    green = u(f, 5);
                    blue = u(f, 6);
                }
                break;
            case 0x13:
                level = u(f, 2);
                break;
            default:
                break;
        }
        return null;
    }

    private static int u(byte[] f, int i) {
        return f[i] & 0xFF;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
