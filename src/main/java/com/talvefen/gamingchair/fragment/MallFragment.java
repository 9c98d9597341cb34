/*
 * Mall tab: every time its view is created it opens the shop page in WebBrowseActivity and returns
 * an empty FrameLayout, so the tab shows nothing itself.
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
 * 商城：选中时打开商城网页
 */
public class MallFragment extends BaseFragment {
    /**
     * Created lazily by getInstance and reused afterwards, so every switch to this tab gets the
     * same fragment.
     */
    private static MallFragment instance;

    public static Fragment getInstance() {
        if (instance == null)
            instance = new MallFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intent intent = new Intent(getActivity(), WebBrowseActivity.class);
        intent.putExtra("url", Constants.lockFunctionIntroductionUrl);
        startActivity(intent);
        // A blank placeholder; the actual content is shown in the web activity started above.
        return new FrameLayout(getContext());
    }
}
