/*
 * Lists light mode names, one row per string, each with a select icon. A tap on the icon or
 * anywhere on the row container reports that row's position through an OnModeItemClickListener, if
 * one is set. The checked icon goes to the row whose position equals the static
 * LightAtmosphereActivity.mode. The check mark moves only when that field changes and the list is
 * redrawn, for example through updateChecked.
 */
package com.talvefen.gamingchair.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.activity.LightAtmosphereActivity;

import java.util.List;

public class LightModeAdapter extends BaseAdapter{
	private List<String> lists;
	private Context mContext;
	private ListView listView;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * May stay null; both click handlers check for null before calling it.
	 */
	private OnModeItemClickListener monModeItemClick;
	private int count = -1;
	private int checkPosition;

	public LightModeAdapter(Context mContext, List<String> lists, ListView listView) {
		this.mContext = mContext;
		this.lists = lists;
		this.listView = listView;
		mLayoutInflater = LayoutInflater.from(mContext);
	}



	public void setOnModeItemClick(OnModeItemClickListener monModeItemClick) {
		this.monModeItemClick = monModeItemClick;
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
		private ImageView iv_select;
		private LinearLayout ll_item;
	}

	/**
	 * Stores the position and calls notifyDataSetChanged, so each visible row compares itself with
	 * LightAtmosphereActivity.mode again.
	 */
	public void updateChecked(int position){
		checkPosition = position;
		count = 0;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; its views are cached in a
		// ViewHolder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_light_mode,
					null);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.device_select);
			holder.tv_name = (TextView) convertView.findViewById(R.id.id_mode_name);
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.id_item_mode);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = lists.get(position);
		// A null or empty name sets no text on the row.
		if (!TextUtils.isEmpty(name)) {
			holder.tv_name.setText(name);
		}


			// The icon and the row container report the same position, so a tap anywhere on the
			// row selects that mode.
			holder.iv_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (monModeItemClick != null) {
						monModeItemClick.check(position);
					}
				}
			});

		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (monModeItemClick != null) {
					monModeItemClick.check(position);
				}
			}
		});

		//对点击后的条目进行勾选显示
		if(LightAtmosphereActivity.mode == position){
			holder.iv_select.setImageResource(R.drawable.x_100);
		}else{
			holder.iv_select.setImageResource(R.drawable.x);
		}
		return convertView;
	}

	public interface OnModeItemClickListener{
		void check(int position);
	}
}
