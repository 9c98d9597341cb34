/*
 * Mine tab: lists the my_center string array through MyCenterAdapter. Only the first row reacts to
 * a tap, by calling MainActivity.call. Every other position does nothing.
 */
package com.talvefen.gamingchair.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.activity.MainActivity;
import com.talvefen.gamingchair.adapter.MyCenterAdapter;

/**
 * 我的：个人中心列表
 */
public class MineFragment extends BaseFragment {
    /**
     * A single shared instance, created lazily in getInstance.
     */
    private static MineFragment instance;

    public static Fragment getInstance() {
        if (instance == null)
            instance = new MineFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_my_center);
        // Row order follows the string array, so reordering that array changes which row places
        // the call.
        listView.setAdapter(new MyCenterAdapter(getResources().getStringArray(R.array.my_center), getContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 客服电话
                if (position == 0) {
                    // A static call, so no reference to the hosting activity is needed here.
                    MainActivity.call();
                }
            }
        });
        return view;
    }
}
