/*
 * Shows MusicList entries, one row per entry, and writes each entry's name into the row's text
 * view. Rows are reused through a ViewHolder kept in the view's tag. The status image is looked up
 * but keeps whatever the layout defines.
 */
package com.talvefen.gamingchair.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.bean.MusicList;

import java.util.List;

public class MusicListAdapter extends BaseAdapter{
	/**
	 * Held by reference, so changes the caller makes to this list show up only after
	 * notifyDataSetChanged.
	 */
	private List<MusicList> lists;
	private Context mContext;
	private LayoutInflater mLayoutInflater = null;

	public MusicListAdapter(Context mContext, List<MusicList> lists) {
		this.mContext = mContext;
		this.lists = lists;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder {
		private TextView tv_name;
		private ImageView iv_status;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row only when no recycled view is passed in, and caches both child views in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_music_list,
					null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.id_category_name);
			holder.iv_status = (ImageView) convertView.findViewById(R.id.id_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MusicList musicList = lists.get(position);
		// Null entries and entries with an empty name set no text.
		if (musicList != null && !TextUtils.isEmpty(musicList.getName())) {
			holder.tv_name.setText(musicList.getName());
		}
		return convertView;
	}


}
