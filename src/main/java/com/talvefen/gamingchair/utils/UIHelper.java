package com.talvefen.gamingchair.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvefen.gamingchair.R;

/**
 * UI帮助类
 */
public class UIHelper {

    // 对话框
    private static Dialog mLoadingDialog;

    /**
     * 显示数据正在加载进度条对话框
     *
     * @param hintMsg  提示信息
     * @param canCancel 对话框是否可取消
     * @return View 视图对象
     */
    public static View showDialogForLoading(Context mContext, String hintMsg, boolean canCancel) {

        // Stays null if inflation fails, since every exception here is caught and only printed.
        View loadingView = null;
        try {
            // 布局填充器
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // 创建进度条对话框视图布局
            loadingView = inflater.inflate(R.layout.layout_loading_dialog, null);

            if (!TextUtils.isEmpty(hintMsg)) {
                // 对话框中文字描述
                TextView textView = (TextView) loadingView.findViewById(R.id.id_tv_loading_dialog_text);
                textView.setText(hintMsg);
            }

            // A showing dialog is reused, so it keeps the Context from the call that created it
            // until hideDialogForLoading clears it. One no longer showing (cancelled, or its
            // screen gone) is replaced by a new one for this Context.
            if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
                // 创建自定义样式dialog
                mLoadingDialog = new Dialog(mContext, R.style.loading_dialog_style);
            }
            // Each call replaces the content view with the newly inflated layout.
            mLoadingDialog.setCancelable(canCancel);
            mLoadingDialog.setContentView(
                    loadingView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
            mLoadingDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return loadingView;
    }

    /**
     * 显示数据正在加载进度条对话框
     *
     * @param hintMsg  提示信息
     * @param canCancel 对话框是否可取消
     * @return View 视图对象
     */
    public static View showDialogForLoading(Activity mContext, String hintMsg, boolean canCancel) {

        // This behaves the same as the Context overload; Activity only selects this overload at
        // compile time.
        View loadingView = null;
        try {
            // 布局填充器
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // 创建进度条对话框视图布局
            loadingView = inflater.inflate(R.layout.layout_loading_dialog, null);

            if (!TextUtils.isEmpty(hintMsg)) {
                // 对话框中文字描述
                TextView textView = (TextView) loadingView.findViewById(R.id.id_tv_loading_dialog_text);
                textView.setText(hintMsg);
            }

            if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
                // 创建自定义样式dialog
                mLoadingDialog = new Dialog(mContext, R.style.loading_dialog_style);
            }
            mLoadingDialog.setCancelable(canCancel);
            mLoadingDialog.setContentView(
                    loadingView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
            mLoadingDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return loadingView;
    }

    /**
     * 删除进度条对话框
     */
    public static void hideDialogForLoading() {
        // The reference is cleared only when the dialog is showing. A dialog that is not showing
        // stays cached until the next show call replaces it.
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * 进度条对话框是否正在显示
     */
    public static boolean isShowDialogForLoading() {
        // True only when a cached dialog exists and is currently showing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }
}
