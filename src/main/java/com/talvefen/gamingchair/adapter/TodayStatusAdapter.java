/*
 * Lists SitTime records, one row per sitting period, with start time, end time and sitting length.
 * Hours and minutes are padded to two digits and joined with a colon. The length is shown as
 * given, followed by "分钟" (minutes). Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.talvefen.gamingchair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.bean.SitTime;

import java.util.List;

public class TodayStatusAdapter extends BaseAdapter{
	private List<SitTime> lists;
	private Context mContext;
	private LayoutInflater mLayoutInflater = null;

	public TodayStatusAdapter(Context mContext, List<SitTime> lists) {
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
		private TextView tv_start_time;
		private TextView tv_end_time;
		private TextView tv_sit_time;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row only when there is no recycled view, and caches its three text views in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_today_status,
					null);
			holder.tv_start_time = (TextView) convertView.findViewById(R.id.id_tv_start_time);
			holder.tv_end_time = (TextView) convertView.findViewById(R.id.id_tv_end_time);
			holder.tv_sit_time = (TextView) convertView.findViewById(R.id.id_tv_sit_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SitTime sitTime = lists.get(position);
		// A null entry sets no text.
		if (sitTime != null) {
			// Values below 10 get a leading "0": hour 9 and minute 5 give "09:05", while hour 14
			// and minute 30 give "14:30".
			String startHour = sitTime.getHour() < 10 ? "0" + sitTime.getHour() : sitTime.getHour() + "";
			String startMinute = sitTime.getMinute() < 10 ? "0" + sitTime.getMinute() : sitTime.getMinute() + "";
			holder.tv_start_time.setText(startHour + ":" + startMinute);

			// The end time is padded the same way: end_hour 10 and end_minute 0 give "10:00".
			String endHour = sitTime.getEnd_hour() < 10 ? "0" + sitTime.getEnd_hour() : sitTime.getEnd_hour() + "";
			String endMinute = sitTime.getEnd_minute() < 10 ? "0" + sitTime.getEnd_minute() : sitTime.getEnd_minute() + "";
			holder.tv_end_time.setText(endHour + ":" + endMinute);

			// sit_time is shown without conversion, so 45 gives "45分钟".
			holder.tv_sit_time.setText(sitTime.getSit_time() + "分钟");
		}
		return convertView;
	}


}
