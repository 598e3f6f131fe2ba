/*
 * Lists one row per port of the device at Config.flagItem, showing its name and, when it has time
 * left, its on/off action and an HH:MM:SS time read from the static Config.timer. Tapping a row
 * sends message 1036 to the caller's Handler with the port index in arg1.
 */
package com.garvadex.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.mywatt.home.R;

@SuppressLint("DefaultLocale")
public class SixPortTimerListAdapter extends BaseAdapter {

	private Context context;
	private ViewHolder holder;
	private Handler handler;

	public SixPortTimerListAdapter(Context context, Config.timer timer, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// The row count comes from the device's status array; pname and the Config.timer arrays
		// are read by the same index, so they must be at least that long.
		return Config.hswitchs.get(Config.flagItem).status.length;
	}

	@Override
	public Object getItem(int position) {
		return Config.hswitchs.get(Config.flagItem).status[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_six_port_timer, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.timer_port_name);
			holder.statusTv = (TextView) convertView
					.findViewById(R.id.timer_port_status);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.timer_port_time);
			holder.itemRl = (RelativeLayout) convertView
					.findViewById(R.id.item_timer_ly);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameTv.setText(Config.hswitchs.get(Config.flagItem).pname[position]);
		// A surplusTime of 0 means the port has no timer, so the status and time are hidden and
		// the plain background is used.
		if (Config.timer.surplusTime[position] == 0) {
			holder.statusTv.setVisibility(View.INVISIBLE);
			holder.timeTv.setVisibility(View.INVISIBLE);
			holder.itemRl.setBackgroundResource(R.color.background);
		} else {
			holder.itemRl.setBackgroundResource(R.drawable.main_item_select);
			holder.statusTv.setVisibility(View.VISIBLE);
			holder.timeTv.setVisibility(View.VISIBLE);
			holder.statusTv
					.setText((Config.timer.switc[position] == 1 ? context
							.getResources().getString(R.string.on) : context
							.getResources().getString(R.string.off)));
			// time[position] holds three parts, each padded to two digits, e.g. {1, 5, 9} shows
			// "01:05:09".
			holder.timeTv.setText(String.format("%02d:%02d:%02d",Config.timer.time[position][0],Config.timer.time[position][1],Config.timer.time[position][2]));

		}

		holder.itemRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				// arg1 carries the tapped port's index so the handler knows which port's timer to
				// act on.
				msg.arg1 = position;
				msg.what = 1036;
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private TextView nameTv, timeTv, statusTv;
		private RelativeLayout itemRl;
	}
}
