/*
 * Find tab: every time its view is created it opens the publicity page in WebBrowseActivity, then
 * returns an empty FrameLayout as the tab's own content.
 */
package com.talvefen.gamingchair.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvefen.gamingchair.activity.WebBrowseActivity;
import com.talvefen.gamingchair.constant.Constants;

/**
 * 发现：选中时打开宣传页
 */
public class FindFragment extends BaseFragment {
    /**
     * Created on the first getInstance call and reused afterwards, so the tab keeps one fragment
     * object.
     */
    private static FindFragment instance;

    public static Fragment getInstance() {
        if (instance == null)
            instance = new FindFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intent intent = new Intent(getActivity(), WebBrowseActivity.class);
        intent.putExtra("url", Constants.publicityUrl);
        startActivity(intent);
        // An empty view is returned because the page itself is shown in the separate activity.
        return new FrameLayout(getContext());
    }
}
