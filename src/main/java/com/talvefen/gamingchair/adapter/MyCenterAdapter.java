/*
 * Shows a fixed array of strings as list rows, one per element, each written into the row's name
 * text view. The count and the items come straight from the array passed in, so its length sets
 * the number of rows.
 */
package com.talvefen.gamingchair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvefen.gamingchair.R;

public class MyCenterAdapter extends BaseAdapter {
	private String[] strings = null;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * arr must not be null, because getCount reads its length directly.
	 */
	public MyCenterAdapter(String arr[],Context context) {
		strings = arr;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return strings.length;
	}

	@Override
	public Object getItem(int position) {
		return strings[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView mTv = null;
		TextView mMyInfoTv = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row only when there is none to recycle, and caches its two text views in the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_my_center_name,
					null);
			holder.mTv = (TextView) convertView.findViewById(R.id.id_horizontal_name);
			holder.mMyInfoTv = (TextView) convertView.findViewById(R.id.id_my_info_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name view is filled; mMyInfoTv keeps whatever the layout gives it.
		holder.mTv.setText(strings[position]);
		return convertView;
	}

}
