/*
 * Fills a list with Bluetooth devices, one row per BleDevice. Each row shows the device code as
 * its name, an online or offline label, a select icon and a delete button. Taps on the icon and
 * the button pass the row position to an onDeviceItemClickListener set by the caller. The row with
 * the checked icon is decided by checkPosition. While count is still -1, getView gives the check
 * to a row whose code equals BaseService.mBluetoothDeviceAddress. After updateChecked sets count
 * to 0, only the position given there is checked.
 */
package com.talvefen.gamingchair.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.bean.BleDevice;
import com.talvefen.gamingchair.service.BaseService;

import java.util.List;

public class DeviceAdapter extends BaseAdapter{
	private List<BleDevice> lists;
	private Context mContext;
	private ListView listView;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Must be set before any row is tapped, because the icon and delete handlers call it directly.
	 */
	private onDeviceItemClickListener monDeviceItemClick;
	/**
	 * -1 keeps the check mark following the address match; updateChecked sets it to 0, which ends
	 * that.
	 */
	private int count = -1;
	/**
	 * This starts at -1, so no row shows checked until an address match or updateChecked moves it.
	 */
	private int checkPosition = -1;

	public DeviceAdapter(Context mContext,List<BleDevice> lists,ListView listView) {
		this.mContext = mContext;
		this.lists = lists;
		this.listView = listView;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Clears and refills the list passed to the constructor in place, so the caller's reference
	 * sees the new rows, and repeated calls replace the rows rather than append to them.
	 */
	public void setData(List<BleDevice> data) {
		lists.clear();
		lists.addAll(data);
		notifyDataSetChanged();
	}

	public void setOnDeviceItemClick(onDeviceItemClickListener monDeviceItemClick) {
		this.monDeviceItemClick = monDeviceItemClick;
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
		private TextView tv_status;
		private Button btn_delete;
		private ImageView iv_select;
	}

	/**
	 * Moves the check mark to position and sets count to 0, so later getView calls no longer move
	 * it by address match. notifyDataSetChanged then redraws every row against the new
	 * checkPosition.
	 */
	public void updateChecked(int position,int count){
		checkPosition = position;
		this.count = 0;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; its child views are cached in
		// a ViewHolder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_device_list,
					null);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.device_select);
			holder.tv_name = (TextView) convertView.findViewById(R.id.device_name);
			holder.tv_status = (TextView) convertView.findViewById(R.id.device_status);
			holder.btn_delete = (Button) convertView.findViewById(R.id.im_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BleDevice device = lists.get(position);
		if (device != null) {
			if(!TextUtils.isEmpty(device.getBluetoothCode())){
				holder.tv_name.setText(device.getBluetoothCode());
			}else{
				holder.tv_name.setText("");
			}
			// A status of 1 shows a green "在线" (online); any other value shows a gray "离线"
			// (offline).
			if(device.getStatus() == 1){
				holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.green_text));
				holder.tv_status.setText("在线");
			}else{
				holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color999));
				holder.tv_status.setText("离线");
			}

			// Example: if row 2 matches the address, checkPosition becomes 2 while row 2 is drawn,
			// and the comparison below checks it in the same call. Rows drawn earlier in that pass
			// keep the icon they already got.
			if(count == -1){
				if(!TextUtils.isEmpty(device.getBluetoothCode())&& BaseService.mBluetoothDeviceAddress.equals(device.getBluetoothCode())){
					checkPosition = position;
				}
			}

			// Listeners are set again on every bind, so a recycled view reports its current
			// position and not the one it was first built for.
			holder.iv_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					monDeviceItemClick.check(position);
				}
			});

			holder.btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					monDeviceItemClick.delete(position);
				}
			});
		}

		//对点击后的条目进行勾选显示
		if(checkPosition == position){
			holder.iv_select.setImageResource(R.drawable.x_100);
		}else{
			holder.iv_select.setImageResource(R.drawable.x);
		}
		return convertView;
	}

	/**
	 * Positions passed to both callbacks are adapter positions, which index the list given to the
	 * constructor.
	 */
	public interface onDeviceItemClickListener{
		void check(int position);
		void delete(int posotion);
	}
}
