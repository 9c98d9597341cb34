package com.talvefen.gamingchair.fragment;

import android.support.v4.app.Fragment;

/**
 * 主界面各标签页的基类
 */
public class BaseFragment extends Fragment {
}
