/*
 * Builds a list of share targets from the labels in Constants.mShareArray and the images in
 * Constants.mShareResArray. The type passed to the constructor picks the style. mShare gives one
 * row per label; any other type, mInvite included, reports zero rows. Glide loads each row's image
 * into its icon.
 */
package com.talvefen.gamingchair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.constant.Constants;

public class ShareAdapter extends BaseAdapter {
	public static final int mShare = 0;//分享样式
	public static final int mInvite = 1;//邀请样式
	private LayoutInflater mLayoutInflater = null;
	private Context mContext = null;
	/**
	 * Fixed at construction; it decides whether the adapter has any rows.
	 */
	private int mType = 0;
	public ShareAdapter(Context cxt,int type) {
		mContext = cxt;
		mType = type;
		mLayoutInflater = LayoutInflater.from(cxt);
	}

	@Override
	public int getCount() {
		// Only the share style has rows; for any other type the list shows nothing and getView is
		// not asked for rows.
		if (mType == mShare) {
			return Constants.mShareArray.length;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mType == mShare) {
			return Constants.mShareArray[position];
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView mShareTv = null;
		ImageView mShareIv = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row only when there is no recycled view, and caches its icon and label in the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater
					.inflate(R.layout.item_share, null);
			holder.mShareIv = (ImageView) convertView.findViewById(R.id.id_share_iv);
			holder.mShareTv = (TextView) convertView.findViewById(R.id.id_share_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mType == mShare) {
			// Label and image are taken from the same index, so mShareResArray needs at least as
			// many entries as mShareArray.
			Glide.with(mContext).load(Constants.mShareResArray[position]).into(holder.mShareIv);
			holder.mShareTv.setText(Constants.mShareArray[position]);
		}
		return convertView;
	}

}
