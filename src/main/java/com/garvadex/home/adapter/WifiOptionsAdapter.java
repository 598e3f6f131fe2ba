/*
 * Fills the Wi-Fi list with one row per Config.ApSignal in list order: the network name, a
 * coloured bar for its signal, and a lock icon when the network is secured. Rows are recycled
 * through a ViewHolder kept in each row's tag. getRange turns the range text into a percentage,
 * and getView scales it to a drawable level.
 */
package com.garvadex.home.adapter;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.mywatt.home.R;

import java.util.List;

/**
 * 插座扫描到的Wi-Fi列表：名称、信号强度、是否加密
 */
public class WifiOptionsAdapter extends BaseAdapter {
	private Context context;
	private List<Config.ApSignal> list;
	private ViewHolder holder;

	public WifiOptionsAdapter(Context context, List<Config.ApSignal> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Config.ApSignal getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_wifi_options, null);
			holder = new ViewHolder();
			holder.ssidTv = (TextView) convertView
					.findViewById(R.id.item_wifi_options_ssid);
			holder.signalIv = (ImageView) convertView
					.findViewById(R.id.item_wifi_options_signal);
			holder.lockIv = (ImageView) convertView
					.findViewById(R.id.item_wifi_options_lock);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Config.ApSignal apSignal = list.get(position);
		holder.ssidTv.setText(apSignal.ssid);
		// The signal is a bar whose filled width is the range in percent (0-100).
		ClipDrawable signal = new ClipDrawable(new ColorDrawable(context.getResources()
				.getColor(R.color.maincolor_normal)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		// ClipDrawable levels run from 0 to 10000, so a range of 65 becomes level 6500 and fills
		// 65% of the bar's width.
		signal.setLevel(getRange(apSignal) * 100);
		holder.signalIv.setImageDrawable(signal);
		// Security "0" is an open network; any other value needs a password.
		holder.lockIv.setImageResource(android.R.drawable.ic_lock_lock);
		holder.lockIv.setVisibility("0".equals(apSignal.security) ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	/**
	 * Trims the range text, parses it and clamps it into 0..100: " 120" gives 100, "-5" gives 0,
	 * and text that isn't a whole number, such as "4.5" or "abc", gives 0.
	 */
	private int getRange(Config.ApSignal apSignal) {
		try {
			return Math.max(0, Math.min(100, Integer.parseInt(apSignal.range.trim())));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private class ViewHolder {
		private TextView ssidTv;
		private ImageView signalIv;
		private ImageView lockIv;
	}
}
