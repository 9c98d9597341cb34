/*
 * Long-running service. On creation it registers itself in Globals and loads local audio paths. It
 * owns the single GATT link to the chair, runs the sedentary reminder and sends login requests.
 * connect closes any old link, opens a new one, finds the UART-style service and enables TX
 * notifications. Only after that descriptor write succeeds does it mark the link up, broadcast
 * ACTION_CONNECT_STATE and start polling status every five seconds. Each notified frame is
 * rebroadcast and checked against the sit-time limit.
 */
package com.talvefen.gamingchair.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.app.MyApplication;
import com.talvefen.gamingchair.constant.Constants;
import com.talvefen.gamingchair.manager.SPManage;
import com.talvefen.gamingchair.utils.CommonUtil;
import com.talvefen.gamingchair.utils.Globals;
import com.talvefen.gamingchair.utils.HexDump;
import com.talvefen.gamingchair.utils.TalvefenApiUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 后台服务：登录、与椅子的蓝牙连接、久坐提醒
 */
public class BaseService extends Service {
    // 椅子的串口式服务：RX 由手机写入，TX 由椅子通知
    private static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX_CHARACTERISTIC = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX_CHARACTERISTIC = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard client characteristic configuration descriptor, written to turn TX
     * notifications on.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // 连接状态变化的本地广播（设备页据此刷新在线状态）
    public static final String ACTION_CONNECT_STATE = "com.hzx.gamingchair.connect.state";
    // 连接期间每隔多久向椅子要一次状态（0A）
    private static final long STATUS_INTERVAL = 5000;
    /**
     * The channel id and notification id are fixed, so repeated reminders reuse one channel and
     * replace one notification.
     */
    private static final String SEDENTARY_CHANNEL = "sedentary";
    private static final int SEDENTARY_NOTIFICATION_ID = 1002;

    /**
     * Static and written only in linkChanged, so they reflect the last reported link state.
     */
    public static boolean bluetooth_connect = false;
    public static String mBluetoothDeviceAddress = "";

    /**
     * Filled once in onCreate. MusicListActivity's positions index into this list.
     */
    public List<String> musics = new ArrayList<>();

    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mRXCharacteristic;
    // 本次久坐是否已提醒过，久坐时间回落到提醒时间以下后重新计
    private boolean sedentaryTipped;

    private static Handler mTimerHandler;
    private static Runnable mStatusTask = new Runnable() {
        @Override
        public void run() {
            // The poll reschedules itself only while linked, so it stops on its own once the link
            // drops.
            if (bluetooth_connect) {
                // The return value is ignored, so a failed write just waits for the next tick.
                Globals.baseService.sendRXCharacteristic(new byte[]{0x0A});
                mTimerHandler.postDelayed(this, STATUS_INTERVAL);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so other code can reach the service through Globals.
        Globals.baseService = this;
        loadMusics();
    }

    /**
     * 本地音乐：媒体库列出的外部存储音频文件的路径
     */
    private void loadMusics() {
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor == null)
            return;
        // Column 0 is DATA, the only column projected, so each row gives one file path. A null
        // cursor leaves the list empty.
        while (cursor.moveToNext())
            musics.add(cursor.getString(0));
        cursor.close();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Closes the link and stops polling so no timer outlives the service.
        disconnect();
        super.onDestroy();
    }

    /**
     * 连接指定地址的椅子，结果由 mGattCallback 告知
     */
    public boolean connect(String address) {
        // Drops any previous link first, which also broadcasts a disconnected state before the new
        // attempt.
        disconnect();
        // getRemoteDevice throws for a malformed address. Here the address comes from scan
        // results.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // 椅子同时带经典蓝牙音箱，6.0 起指明走 LE，否则可能连到经典蓝牙上而失败
        if (Build.VERSION.SDK_INT >= 23)
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        else
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        // True only means the attempt started. The link counts as up after onDescriptorWrite
        // succeeds.
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        BluetoothGatt gatt = mBluetoothGatt;
        // 先置空，断开时到来的回调不再当作当前连接处理
        mBluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        // Always reports disconnected, even when there was no link, so listeners refresh.
        linkChanged(false, "");
    }

    private void linkChanged(boolean connected, String address) {
        bluetooth_connect = connected;
        mBluetoothDeviceAddress = address;
        // Polling starts only on a confirmed link and stops on every drop. Clearing
        // mRXCharacteristic makes later sends return false at once.
        if (connected) {
            startTimer();
        } else {
            mRXCharacteristic = null;
            stopTimer();
        }
        // Sent after the static fields change, so receivers such as DeviceFragment.refresh read
        // the new values.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CONNECT_STATE));
    }

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Callbacks from a GATT that disconnect already closed are ignored, because disconnect
            // cleared mBluetoothGatt first.
            if (gatt != mBluetoothGatt)
                return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Cleared before close and linkChanged, so later callbacks from this GATT fail the
                // check above.
                mBluetoothGatt = null;
                gatt.close();
                linkChanged(false, "");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mBluetoothGatt)
                return;
            BluetoothGattService service = gatt.getService(UART_SERVICE);
            // Without the UART service the link is never announced, and bluetooth_connect stays
            // false.
            if (service == null)
                return;
            mRXCharacteristic = service.getCharacteristic(RX_CHARACTERISTIC);
            // 打开 TX 的通知，描述符写好后连接才算建立
            BluetoothGattCharacteristic tx = service.getCharacteristic(TX_CHARACTERISTIC);
            gatt.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A failed descriptor write leaves the link unannounced, so sends keep returning
            // false.
            if (gatt == mBluetoothGatt && status == BluetoothGatt.GATT_SUCCESS)
                linkChanged(true, gatt.getDevice().getAddress());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] status = characteristic.getValue();
            Intent intent = new Intent("com.hzx.gamingchair.get.device.status");
            intent.putExtra("status", status);
            LocalBroadcastManager.getInstance(BaseService.this).sendBroadcast(intent);
            checkSedentary(status);
        }
    };

    /**
     * 写一帧给椅子，未连接或这次没写出去返回 false（调用方会重试）
     */
    public synchronized boolean sendRXCharacteristic(byte[] value) {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic rx = mRXCharacteristic;
        // The fields are copied into locals so the check and the write use the same objects.
        if (!bluetooth_connect || gatt == null || rx == null)
            return false;
        rx.setValue(value);
        // Returns false when the Bluetooth stack does not accept the write.
        return gatt.writeCharacteristic(rx);
    }

    private void startTimer() {
        stopTimer();
        // Bound to the main looper, so polls run on the main thread whichever thread reported the
        // link.
        mTimerHandler = new Handler(Looper.getMainLooper());
        mTimerHandler.post(mStatusTask);
    }

    public static void stopTimer() {
        if (mTimerHandler != null)
            mTimerHandler.removeCallbacks(mStatusTask);
    }

    /**
     * 久坐提醒：提醒打开时，椅子记录的久坐时间（状态第 9、10 字节，分钟）达到设定时间就通知用户
     */
    private void checkSedentary(byte[] status) {
        // Frames of 18 bytes or fewer are ignored, so a frame needs at least 19 bytes to be
        // checked.
        if (status.length <= 18)
            return;
        // Byte 10 is the high part and byte 9 the low part: 0x01 and 0x2C give 256 + 44 = 300
        // minutes.
        int sitTime = HexDump.Byte2Int(status[10]) * 256 + HexDump.Byte2Int(status[9]);
        int tipTime = SPManage.getSedentaryTipTime(this, 0);
        // If the reminder is off, no limit is set or the time is below the limit, the flag is
        // reset so the next crossing notifies again. For example, with limit 60 and readings 59,
        // 60, 61, it notifies once, at 60.
        if (!SPManage.getSedentaryTip(this, false) || tipTime <= 0 || sitTime < tipTime) {
            sedentaryTipped = false;
            return;
        }
        // After one notification, further frames above the limit stay silent until the time drops
        // below the limit.
        if (sedentaryTipped)
            return;
        sedentaryTipped = true;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On API 26 and up a channel must exist before notifying, and it is created again on each
        // reminder.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(SEDENTARY_CHANNEL, "久坐提醒", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }
        // Vibration pattern: wait 0, vibrate 500 ms, pause 300 ms, vibrate 500 ms. Auto-cancel
        // removes the notification when tapped.
        manager.notify(SEDENTARY_NOTIFICATION_ID, new NotificationCompat.Builder(this, SEDENTARY_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("久坐提醒")
                .setContentText("您已久坐" + sitTime + "分钟，起来活动一下吧")
                .setVibrate(new long[]{0, 500, 300, 500})
                .setAutoCancel(true)
                .build());
    }

    /**
     * 账号密码登录，结果以本地广播 CAST_LOGIN_SUCCESS / CAST_LOGIN_ERROR 告知
     */
    public void initLogin(String username, String md5Password) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("user_mobile", username);
        params.put("password", md5Password);
        login(params);
    }

    /**
     * 手机号验证码登录，结果同 initLogin
     */
    public void initSmsLogin(String mobile, String validCode) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("user_mobile", mobile);
        params.put("valid_code", validCode);
        login(params);
    }

    /**
     * Both login paths share this request and its three outcomes.
     */
    private void login(TreeMap<String, String> params) {
        TalvefenApiUtils.post(this, "https://api.chairvendor.example/v2.0/user/login", params, new TalvefenApiUtils.TalvefenApiCallback() {
            @Override
            public void onSuccess(JSONObject dataObject, String sourceInfo) {
                // The token goes into the shared Constants and the app-level login flag is set
                // before listeners are told of success.
                Constants.access_token = dataObject.optString("access_token");
                MyApplication.getInstance().setxHttpLogin(true);
                LocalBroadcastManager.getInstance(BaseService.this).sendBroadcast(new Intent("CAST_LOGIN_SUCCESS"));
            }

            @Override
            public void onFail(int resultCode, String message, String sourceInfo) {
                // Failure and network error both broadcast CAST_LOGIN_ERROR. They differ only in
                // the tip shown.
                CommonUtil.shortTips(message);
                LocalBroadcastManager.getInstance(BaseService.this).sendBroadcast(new Intent("CAST_LOGIN_ERROR"));
            }

            @Override
            public void onError(Exception e) {
                CommonUtil.shortTips(R.string.network_error);
                LocalBroadcastManager.getInstance(BaseService.this).sendBroadcast(new Intent("CAST_LOGIN_ERROR"));
            }
        });
    }
}
