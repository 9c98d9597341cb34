/*
 * Creates several bottom-sheet or top-banner style dialogs from fixed layouts and returns their
 * inflated views, so callers can wire up the controls themselves. Each kind of dialog, except the
 * share sheet, is kept in its own field, so the matching dismiss method can close the most recent
 * one. The share sheet passes grid clicks to the registered OnItemClickListener, tagged with
 * SHARE_TYPE. Widths come from Globals.SCREEN_WIDTH, with padding of 20 px on each side for the
 * bottom dialogs.
 */
package com.talvefen.gamingchair.views;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.adapter.ShareAdapter;
import com.talvefen.gamingchair.utils.Globals;

public class NormalDialog {
    /**
     * The type value passed to onDialogItemClick() for share-grid clicks, so a listener shared
     * with other callers can tell them apart.
     */
    public static final int SHARE_TYPE = 4;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    private Dialog mMyCenterDialog = null;
    private Dialog mTimingOffDialog = null;
    private Dialog mLightModeDialog = null;
    /**
     * Must be set before a share item is clicked, because the grid handler calls it without a null
     * check.
     */
    private OnItemClickListener mOnItemClickListener = null;

public interface OnItemClickListener {
    void onDialogItemClick(AdapterView<?>parent, View view, int position, long id, int type);
    }

    public NormalDialog(Context mContext) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * 弹出分享dialog
     */
    public void showShareDialog(int shareType) {
        // A local dialog, not stored in a field: only the cancel text or a touch outside the
        // dialog can close it.
        final Dialog dialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
        View view = mLayoutInflater.inflate(R.layout.dialog_share, null);
        GridView shareGridView = (GridView) view.findViewById(R.id.id_share_gv);
        TextView shareCancelTv = (TextView) view.findViewById(R.id.id_cancel_btn);
        shareCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mOnItemClickListener.onDialogItemClick(parent, view, position, id, SHARE_TYPE);
            }
        });

        // shareType is passed straight to ShareAdapter, which decides which entries the grid
        // shows.
        shareGridView.setAdapter(new ShareAdapter(mContext, shareType));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //设置dialog宽度(屏幕宽度减去左右两边的margin)
        layoutParams.width = Globals.SCREEN_WIDTH - (20 << 1);

        //设置dialog展示在窗口底部
        window.setGravity(Gravity.BOTTOM);
        // Clearing the decor view's padding makes the window content fill exactly the width set in
        // layoutParams. For example, a 1080 px screen gives 1040 px.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * 弹出我的中心dialog
     */
    public View showMyCenterInfoDialog(int dialogType) {
        // Each call replaces the field, so dismissMyCenterDialog() can reach only the newest
        // dialog.
        mMyCenterDialog = new Dialog(mContext);
        View view = null;
        // Types 1, 2 and 3 all inflate the nickname layout, so the caller tells them apart using
        // the returned view. Any type outside -1 to 4 leaves view null.
        switch (dialogType) {
            case -1://弹出手动拍摄头像dialog
                view = mLayoutInflater.inflate(R.layout.dialog_hand_img, null);
                break;
            case 0://电话
                view = mLayoutInflater.inflate(R.layout.dialog_update_phone, null);
                break;
            case 1://昵称
                view = mLayoutInflater.inflate(R.layout.dialog_update_nick, null);
                break;
            case 2:
                view = mLayoutInflater.inflate(R.layout.dialog_update_nick, null);
                break;
            case 3:
                view = mLayoutInflater.inflate(R.layout.dialog_update_nick, null);
                break;
            case 4://健康管理
                view = mLayoutInflater.inflate(R.layout.layout_health_manage, null);
                break;
            default:
                break;
        }

        mMyCenterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMyCenterDialog.setContentView(view);
        Window window = mMyCenterDialog.getWindow();
        window.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_my_center_bg2));
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        //弹出手动拍摄头像dialog显示在底部并留出左右边距,其他dialog显示在顶部且宽度为屏幕宽度
        if (dialogType == -1) {
            //底部
            window.setGravity(Gravity.BOTTOM);
            // 20 << 1 is 40, the total of the 20 px margins on the left and right.
            layoutParams.width = Globals.SCREEN_WIDTH - (20 << 1);
        } else {
            //顶部
            window.setGravity(Gravity.TOP);
            layoutParams.width = Globals.SCREEN_WIDTH;
        }
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(layoutParams);
        mMyCenterDialog.show();
        // Returned so the caller can find the layout's controls and attach handlers to them.
        return view;
    }

    /**
     * 关闭我的中心dialog
     */
    public void dismissMyCenterDialog() {
        // The field is cleared only when the dialog was showing; a hidden dialog stays referenced.
        if (mMyCenterDialog != null && mMyCenterDialog.isShowing()) {
            mMyCenterDialog.dismiss();
            mMyCenterDialog = null;
        }
    }

    /**
     * 弹出定时关机dialog
     */
    public View showTimingOffDialog() {
        // The same pattern as showMyCenterInfoDialog(): it replaces the field, fixes the width at
        // the bottom and returns the inflated view for the caller to wire up.
        mTimingOffDialog = new Dialog(mContext);

        View view = mLayoutInflater.inflate(R.layout.dialog_timing_shutdown, null);

        mTimingOffDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTimingOffDialog.setContentView(view);
        Window window = mTimingOffDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_my_center_bg2));
        // dimAmount is later set to 0, so the screen behind this dialog is not darkened.
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        //背景透明度
        layoutParams.dimAmount = 0.0f;
        window.setGravity(Gravity.BOTTOM);

        window.getDecorView().setPadding(0, 0, 0, 0);

        //宽度
        layoutParams.width = Globals.SCREEN_WIDTH - (20 << 1);
        window.setAttributes(layoutParams);
        mTimingOffDialog.show();
        return view;
    }

    /**
     * 关闭定时关机dialog
     */
    public void dismissDataDialog() {
        if (mTimingOffDialog != null && mTimingOffDialog.isShowing()) {
            mTimingOffDialog.dismiss();
            mTimingOffDialog = null;
        }
    }

    /**
     * 弹出灯光模式dialog
     */
    public View showLightModeDialog() {
        // The size and position come from the R.style.dialog theme, since this method changes no
        // window attributes.
        mLightModeDialog = new Dialog(mContext, R.style.dialog);

        View view = mLayoutInflater.inflate(R.layout.layout_light_mode_list, null);

        mLightModeDialog.setContentView(view);
        mLightModeDialog.show();
        return view;
    }

    /**
     * 关闭灯光模式dialog
     */
    public void dismissLightModeDialog() {
        // Clears the field after closing, so a repeat call does nothing until
        // showLightModeDialog() creates a new dialog.
        if (mLightModeDialog != null && mLightModeDialog.isShowing()) {
            mLightModeDialog.dismiss();
            mLightModeDialog = null;
        }
    }
}
