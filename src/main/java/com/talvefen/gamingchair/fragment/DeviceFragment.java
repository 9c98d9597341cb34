package com.talvefen.gamingchair.fragment;

import android.content.Context;
import android.media.AudioRecord;
import android.support.v4.app.Fragment;

import com.talvefen.gamingchair.bean.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends BaseFragment {
    private static DeviceFragment instance;
    public static Context mContext;
    public static AudioRecord audioRecord;
    public static List<BleDevice> device_list = new ArrayList<>();

    public static Fragment getInstance() {
        if (instance == null)
            instance = new DeviceFragment();
        return instance;
    }
}
