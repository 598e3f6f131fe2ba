package com.garvadex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mywatt.home.R;

import java.util.ArrayList;

/**
 * @description 插座选择列表
 * @Encoding UTF-8
 */
public class EnergyPopupWindowListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	private ViewHolder holder;
	private boolean isChangeTextColor;
	private int tickPosition;

	/**
	 * tickPosition is the position to tick, or 100 for none. Because of that, a row at position 100 can
	 * never show a tick.
	 */
	public EnergyPopupWindowListAdapter(Context context,
			ArrayList<String> list, boolean isChangeTextColor, int tickPosition) {
		this.context = context;
		this.list = list;
		this.isChangeTextColor = isChangeTextColor;
		this.tickPosition = tickPosition;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_energy_popup_window, null);
			holder = new ViewHolder();
			holder.protNameTv = (TextView) convertView
					.findViewById(R.id.energy_pupup_window_port);
			holder.tickIv = (ImageView) convertView
					.findViewById(R.id.energy_pupup_window_tick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.protNameTv.setText(list.get(position));
		// Clearing the tick first removes any tick left on a recycled row, so only the row at
		// tickPosition shows one.
		holder.tickIv.setVisibility(View.INVISIBLE);
		// tickPosition 100 means no item is selected
		if (tickPosition == 100) {
			holder.tickIv.setVisibility(View.INVISIBLE);
		} else if (tickPosition == position) {
			holder.tickIv.setVisibility(View.VISIBLE);
		}
		// isChangeTextColor never changes after construction, so every row gets the same colour.
		if (isChangeTextColor) {
			holder.protNameTv.setTextColor(context.getResources().getColor(
					R.color.maincolor_normal));
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView protNameTv;
		private ImageView tickIv;
	}
}
