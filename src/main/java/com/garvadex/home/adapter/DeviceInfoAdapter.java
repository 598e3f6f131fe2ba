/*
 * Lists the device models that can be added, one row per DeviceInfo with its picture and name, in
 * the order of the given list. Rows are recycled: a row is inflated only when the list passes no
 * convertView, and its ViewHolder is kept in the row's tag, so later binds skip the view lookups.
 */
package com.garvadex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvadex.home.bean.DeviceInfo;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

import java.util.List;

/**
 * 可添加的设备型号列表：图片和型号名称
 */
public class DeviceInfoAdapter extends BaseAdapter {
	private Context context;
	private List<DeviceInfo> list;
	/**
	 * Holds only the holder of the row being bound; each row keeps its own in its tag.
	 */
	private ViewHolder holder;

	public DeviceInfoAdapter(Context context, List<DeviceInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DeviceInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_device_info, null);
			holder = new ViewHolder();
			holder.imageIv = (ImageView) convertView
					.findViewById(R.id.item_device_info_iv);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_device_info_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeviceInfo deviceInfo = list.get(position);
		// imagePath names a drawable, for example "eu_sow512_d06".
		holder.imageIv.setImageResource(StaticUtil.getIdByName(context,
				"drawable", deviceInfo.imagePath));
		holder.nameTv.setText(deviceInfo.deviceName);
		return convertView;
	}

	private class ViewHolder {
		private ImageView imageIv;
		private TextView nameTv;
	}
}
