/*
 * Builds a borderless, untitled dialog from a shared alert layout that holds a message view and
 * two buttons; callers set their text through the setters. Button clicks are opt-in: a caller
 * registers an IBtnListener, then calls openLeftButClick or openRightButClick to wire each button
 * to it. The layout becomes the content only in dialogShow, so the setters may run before or after
 * showing.
 */
package com.talvefen.gamingchair.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talvefen.gamingchair.R;

public class CommonDialog extends Dialog {

	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	public View mView = null;
	public TextView mCenterTv = null;
	public Button mLeftBtn = null;
	public Button mRightBtn = null;
	private IBtnListener mIBtnListener = null;
	/**
	 * Holds this instance so the anonymous click listeners can pass the dialog itself to the
	 * callback.
	 */
	private Dialog mDialog = null;

	public CommonDialog(Context context, int theme) {
		super(context, theme);

		this.init(context);

	}

	public CommonDialog(Context context) {
		this(context, 0);
	}

	public void init(Context context) {
		mContext = context;

		mDialog = this;
		mLayoutInflater = LayoutInflater.from(mContext);
		// Inflated with no parent; it is attached only when dialogShow sets it as the content
		// view.
		mView = mLayoutInflater.inflate(R.layout.common_alert_dialog, null);

		Window win = this.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		win.setWindowAnimations(R.style.dialog_anim);

		mCenterTv = (TextView) mView.findViewById(R.id.id_alert_dialog_text);
		mLeftBtn = (Button) mView.findViewById(R.id.id_alarm_setting);
		mRightBtn = (Button) mView.findViewById(R.id.id_cancel);

		// Must come before setContentView, which is deferred to dialogShow, so this order holds.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void openLeftButClick() {
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the listener at click time, so setIBtnListener must have been called
				// before the button is pressed.
				mIBtnListener.leftBtnClick(mDialog);
			}
		});
	}

	public void openRightButClick() {
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mIBtnListener.rightBtnClick(mDialog);
			}
		});
	}

	public void setIBtnListener(IBtnListener iBtnListener) {
		mIBtnListener = iBtnListener;
	}

	public void viewHide(TextView view) {
		view.setVisibility(View.GONE);
	}

	public void setCenterTv(String text) {
		mCenterTv.setText(text);
	}

	public void setCenterTv(int id) {
		mCenterTv.setText(id);
	}

	public void setLeftBtnTv(String text) {
		mLeftBtn.setText(text);
	}

	public void setLeftBtnTv(int id) {
		mLeftBtn.setText(id);
	}

	public void setRightBtnTv(String text) {
		mRightBtn.setText(text);
	}

	public void setRightBtnTv(int id) {
		mRightBtn.setText(id);
	}

	public synchronized void dialogShow() {
		// Sets the same inflated view as content on every show.
		this.setContentView(mView);
		this.show();
	}

	public synchronized void dialogDismiss() {
		this.dismiss();
		this.cancel();
	}

	public interface IBtnListener {
		public abstract void leftBtnClick(Dialog dialog);

		public abstract void rightBtnClick(Dialog dialog);
	}
}
