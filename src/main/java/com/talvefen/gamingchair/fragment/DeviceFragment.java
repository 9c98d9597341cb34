/*
 * Device tab. It lists chairs found by a Bluetooth LE scan, connects the tapped one through the
 * shared service and removes rows on delete. It marks the connected row whenever the service
 * broadcasts a connection-state change. The list is static, so its rows survive the view being
 * rebuilt. A scan stops after ten seconds, on a new scan, on connect and when the view is
 * destroyed. If the saved pickup setting is on and no recording is running, it also starts
 * microphone capture for VolumeMonitorThread.
 */
package com.talvefen.gamingchair.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.adapter.DeviceAdapter;
import com.talvefen.gamingchair.bean.BleDevice;
import com.talvefen.gamingchair.mylib.VolumeMonitorThread;
import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.utils.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备页：扫描椅子、连接、删除；保存了拾音模式时打开麦克风拾音
 */
public class DeviceFragment extends BaseFragment {
    private static DeviceFragment instance;
    public static Context mContext;
    /**
     * Static, so the recorder outlives this view. startPickup creates a new one only while
     * Globals.isrecoding is false.
     */
    public static AudioRecord audioRecord;
    /**
     * Static and shared with the adapter. Scan results add to it and delete removes from it, both
     * on the main thread.
     */
    public static List<BleDevice> device_list = new ArrayList<>();

    // 扫描时长
    private static final long SCAN_PERIOD = 10000;

    private DeviceAdapter mAdapter;
    private Handler mHandler = new Handler();

    public static Fragment getInstance() {
        if (instance == null)
            instance = new DeviceFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        mContext = getActivity();
        ListView lv_device = (ListView) view.findViewById(R.id.lv_device);
        mAdapter = new DeviceAdapter(getActivity(), device_list, lv_device);
        mAdapter.setOnDeviceItemClick(new DeviceAdapter.onDeviceItemClickListener() {
            @Override
            public void check(int position) {
                // Stops scanning first so the LE scan is not still running during the connect
                // attempt.
                stopScan();
                Globals.baseService.connect(device_list.get(position).getBluetoothCode());
                // Marks the tapped row at once. The broadcast-driven refresh later sets each row's
                // status from the real link state.
                mAdapter.updateChecked(position, 0);
            }

            @Override
            public void delete(int position) {
                BleDevice device = device_list.remove(position);
                // Drops the link only when the removed row is the chair the service currently
                // holds, by comparing addresses.
                if (device.getBluetoothCode().equals(BaseService.mBluetoothDeviceAddress))
                    Globals.baseService.disconnect();
                refresh();
            }
        });
        lv_device.setAdapter(mAdapter);
        view.findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(BaseService.ACTION_CONNECT_STATE));
        // Refreshes once now, because a link may already exist before any broadcast arrives.
        refresh();
        startPickup();
        return view;
    }

    @Override
    public void onDestroyView() {
        stopScan();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * 按当前连接刷新各行的在线状态和勾选
     */
    private void refresh() {
        // Stays -1 when nothing is connected, and that value is passed to updateChecked as is.
        int checked = -1;
        for (int i = 0; i < device_list.size(); i++) {
            BleDevice device = device_list.get(i);
            // A row is online only when the service reports a live link and the row's address
            // equals the connected one. For example, linked to A with rows A and B gives statuses
            // 1 and 0, and checked becomes 0.
            boolean online = BaseService.bluetooth_connect && device.getBluetoothCode().equals(BaseService.mBluetoothDeviceAddress);
            device.setStatus(online ? 1 : 0);
            if (online)
                checked = i;
        }
        mAdapter.updateChecked(checked, 0);
    }

    private void scan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, it asks the user to enable it and returns; the user must tap scan
        // again afterwards.
        if (!adapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return;
        }
        // Clears any earlier timeout and scan, so a repeated tap restarts the full ten-second
        // window instead of stacking callbacks.
        stopScan();
        mHandler.postDelayed(stopScanTask, SCAN_PERIOD);
        adapter.startLeScan(mLeScanCallback);
    }

    private void stopScan() {
        // Removing the pending task keeps a stale timeout from cutting short a later scan.
        mHandler.removeCallbacks(stopScanTask);
        BluetoothAdapter.getDefaultAdapter().stopLeScan(mLeScanCallback);
    }

    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results arrive off the main thread, so posting to mHandler keeps list and
            // adapter changes on the thread that created this fragment.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (BleDevice bleDevice : device_list) {
                        // A chair that is already listed is ignored, so repeated advertisements
                        // yield one row per address.
                        if (bleDevice.getBluetoothCode().equals(device.getAddress()))
                            return;
                    }
                    device_list.add(new BleDevice(device.getAddress(), device.getName()));
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * 保存了拾音模式时打开麦克风，由 VolumeMonitorThread 把音量变成灯光颜色发给椅子
     */
    private void startPickup() {
        // Reads the same package-named preferences file that SPManage uses.
        boolean ispickup = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("ispickup", false);
        // Returns when pickup is off or a recording is already running, so this path opens only
        // one recorder at a time.
        if (!ispickup || Globals.isrecoding)
            return;
        // Twice the platform minimum for 44.1 kHz mono 16-bit. The same size is handed to the
        // monitor thread.
        int recBufSize = 2 * AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, recBufSize);
        Globals.ispickup = true;
        // Both flags are set before the thread starts, so a later view creation sees isrecoding
        // and skips a second recorder.
        Globals.isrecoding = true;
        new VolumeMonitorThread(audioRecord, recBufSize).start();
    }
}
