/*
 * Lists HealthData records, one row per entry, with the date and one figure. The type passed to
 * the constructor chooses the figure: 1 shows the count with "次", 2 shows total_time with "分钟"
 * (minutes), and any other type sets no text for it. Rows are reused through a ViewHolder kept in
 * the view's tag.
 */
package com.talvefen.gamingchair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.bean.HealthData;

import java.util.List;

public class HealthCountAdapter extends BaseAdapter{
	private List<HealthData> lists;
	private Context mContext;
	/**
	 * Set once in the constructor; it chooses which HealthData figure each row shows.
	 */
	private int type;
	private LayoutInflater mLayoutInflater = null;

	public HealthCountAdapter(Context mContext,List<HealthData> lists,int type) {
		this.mContext = mContext;
		this.lists = lists;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.type = type;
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
		private TextView tv_date;
		private TextView tv_count_time;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row only when there is no view to recycle, and caches its two text views in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_counts_time,
					null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.id_tv_date);
			holder.tv_count_time = (TextView) convertView.findViewById(R.id.id_tv_counts);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HealthData data = lists.get(position);
		if (data != null) {
			holder.tv_date.setText(data.getDate());
			// Example: counts 5 with type 1 gives "5 次"; total_time 30 with type 2 gives "30 分钟".
			if(type == 1){
				holder.tv_count_time.setText(data.getCounts() + " 次");
			}else if(type == 2){
				holder.tv_count_time.setText(data.getTotal_time() + " 分钟");
			}
			
		}
		return convertView;
	}


}
