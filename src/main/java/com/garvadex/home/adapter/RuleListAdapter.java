/*
 * Renders each schedule rule in the shared Config.rules list as a row, showing either a single
 * on/off status or six port cells depending on the current device's deviceType, and either a
 * repeating HH:MM with weekday labels or a one-shot time and date. Enabled rules get a highlighted
 * background and darker text for their chosen weekdays. The row's toggle builds an edit-rule
 * request from the rule and the device at Config.flagItem and sends it through GetHttpAsyncTask.
 * Row clicks and long clicks store the position in Config.flagruleItem before messaging the
 * caller's Handler, so the receiver can read which rule was picked.
 */
package com.garvadex.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvadex.home.actions.Config;
import com.garvadex.home.lib.GetHttpAsyncTask;
import com.garvadex.home.lib.ICallback;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.ProgressDialog;
import com.mywatt.home.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executors;

@SuppressLint("DefaultLocale")
public class RuleListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * One holder shared by the adapter and reassigned on every getView call, so it only describes
	 * the row currently being bound.
	 */
	private ViewHolder holder;
	private Handler handler;

	/**
	 * Rows are read from Config.rules directly, so getCount, getItem and getView all follow that
	 * shared list.
	 */
	public RuleListAdapter(Context context, ArrayList<Config.rule> rules, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return Config.rules.size();
	}

	@Override
	public Object getItem(int position) {
		return Config.rules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_schedulle, null);
			holder = new ViewHolder();
			holder.idTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_id);
			holder.statusTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_status);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_time);
			holder.sunTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_sun);
			holder.monTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_mon);
			holder.tueTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_tue);
			holder.wedTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_wed);
			holder.thuTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_thu);
			holder.friTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_fri);
			holder.satTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_sat);
			holder.enableTb = (ToggleButton) convertView
					.findViewById(R.id.schedulle_item_enable_switch);
			holder.weekLy = (LinearLayout) convertView
					.findViewById(R.id.schedulle_item_week_ly);
			holder.itemRl = (LinearLayout) convertView
					.findViewById(R.id.schedulle_item_ly);
			holder.portLy = (LinearLayout) convertView
					.findViewById(R.id.schedulle_item_port_ly);
			
			for(int i=0;i<holder.portTv.length;i++){
				// Relies on the six port view ids following R.id.p1 consecutively; portTv has six
				// slots, filled here by offset.
				holder.portTv[i] = (TextView) convertView.findViewById(R.id.p1+i);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Device type 1 shows a single status text; any other type shows the six port cells.
		if (Config.hswitchs.get(Config.flagItem).deviceType == 1) {
			holder.statusTv.setVisibility(View.VISIBLE);
			holder.portLy.setVisibility(View.GONE);
		}else{
			holder.statusTv.setVisibility(View.GONE);
			holder.portLy.setVisibility(View.VISIBLE);
			for(int i=0;i<holder.portTv.length;i++){
				// Port values: 0 draws an off cell, 1 an on cell, 2 a neutral cell labelled with
				// its 1-based port number; any other value leaves the recycled cell as it was.
				switch (Config.rules.get(position).port[i]) {
				case 0:
					holder.portTv[i].setBackgroundResource(R.drawable.ic_rulelist_off);
					holder.portTv[i].setText(context.getResources().getText(R.string.off_lower));
					holder.portTv[i].setTextColor(context.getResources().getColor(R.color.maincolor_normal));
					break;
				case 1:
					holder.portTv[i].setBackgroundResource(R.drawable.ic_rulelist_on);
					holder.portTv[i].setText(context.getResources().getText(R.string.on_lower));
					holder.portTv[i].setTextColor(Color.WHITE);
					break;
				case 2:
					holder.portTv[i].setBackgroundResource(R.drawable.ic_rulelist_neutral);
					holder.portTv[i].setText(String.valueOf(i+1));
					holder.portTv[i].setTextColor(context.getResources().getColor(R.color.graytextcolor));
					break;
				default:
					break;
				}
			}
		}
		// The first weekday set to 1 marks a repeating rule: it shows HH:MM with the week row and
		// stops the loop. Without any set weekday, checked at the last one, a rule with
		// distanceTime 0 is a one-shot timer, and any other shows HH:MM with the week row too.
		for (int i = 0; i < Config.rules.get(position).weekday.length; i++) {
			boolean last = i == Config.rules.get(position).weekday.length - 1;
			if (Config.rules.get(position).weekday[i] == 1
					|| (last && Config.rules.get(position).distanceTime != 0)) {// 有星期
				String time = String.format("%02d:%02d",
						Config.rules.get(position).time[0],
						Config.rules.get(position).time[1]);
				holder.timeTv.setText(time);
				holder.weekLy.setVisibility(View.VISIBLE);
				break;
			} else if (last && Config.rules.get(position).distanceTime == 0) {// 没有星期并且没有倒计时则定时
				String time = String.format("%02d:%02d  %04d/%02d/%02d",
						Config.rules.get(position).time[0],
						Config.rules.get(position).time[1],
						Config.rules.get(position).date[0],
						Config.rules.get(position).date[1],
						Config.rules.get(position).date[2]);
				holder.timeTv.setText(time);
				holder.weekLy.setVisibility(View.GONE);

				// if the rule time has already passed, turn it off
				Calendar nowTime = Calendar.getInstance();
				Calendar ruleTime = Calendar.getInstance();
				// Calendar months are zero-based, so date[1] of 1 becomes month 0 (January);
				// seconds and milliseconds keep the current clock values from getInstance.
				ruleTime.set(Config.rules.get(position).date[0],
						Config.rules.get(position).date[1] - 1,
						Config.rules.get(position).date[2], Config.rules.get(position).time[0],
						Config.rules.get(position).time[1]);
				if (!ruleTime.after(nowTime)) {
					// Changes the shared rule during rendering, so the toggle set just below
					// already shows the expired rule as off.
					Config.rules.get(position).isEnable = false;
				}
			}
		}
		holder.enableTb.setChecked(Config.rules.get(position).isEnable);
		if (holder.enableTb.isChecked()) {
			holder.itemRl.setBackgroundResource(R.drawable.main_item_select);
			holder.statusTv.setTextColor(Color.BLACK);
			holder.timeTv.setTextColor(context.getResources().getColor(
					R.color.maincolor_normal));
			holder.sunTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.monTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.tueTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.friTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.satTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.wedTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.thuTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			// Weekday index 0 is Sunday through 6 Saturday; selected days are drawn black over the
			// gray set above.
			for (int i = 0; i < 7; i++) {
				if (Config.rules.get(position).weekday[i] == 1) {
					switch (i) {
					case 0:
						holder.sunTv.setTextColor(Color.BLACK);
						break;
					case 1:
						holder.monTv.setTextColor(Color.BLACK);
						break;
					case 2:
						holder.tueTv.setTextColor(Color.BLACK);
						break;
					case 3:
						holder.wedTv.setTextColor(Color.BLACK);
						break;
					case 4:
						holder.thuTv.setTextColor(Color.BLACK);
						break;
					case 5:
						holder.friTv.setTextColor(Color.BLACK);
						break;
					case 6:
						holder.satTv.setTextColor(Color.BLACK);
						break;
					}
				}
			}
		} else {
			holder.itemRl.setBackgroundResource(R.color.background);
			holder.statusTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.timeTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.sunTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.monTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.tueTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.friTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.satTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.wedTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
			holder.thuTv.setTextColor(context.getResources().getColor(
					R.color.graytextcolor));
		}

		// Uses port[0] as the rule's single on/off state, which the status text shows for type 1
		// devices.
		holder.statusTv
				.setText((Config.rules.get(position).port[0] == 1 ? R.string.on_lower
						: R.string.off_lower));

		// Pads rows 1 to 9 with spaces so they line up with two-digit numbers: position 8 shows "
		// 9 ", position 9 shows "10".
		if (position <= 8) {
			holder.idTv.setText(" " + Integer.toString(position + 1) + " ");
		} else {
			holder.idTv.setText(Integer.toString(position + 1));
		}

		holder.enableTb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StaticUtil.isFastDoubleClick()) {
					return;
				}

				ProgressDialog.show(context);

				// Kept so the error callback can undo the day adjustments made below.
				final int oldDay = Config.rules.get(position).day;
				if (Config.rules.get(position).distanceTime == 0) {// 定时
					// day is compared in seconds; a timed rule whose day is at or before now is
					// pushed one day (86400 s) ahead, e.g. a day 1000 s in the past becomes 85400
					// s in the future.
					if (Config.rules.get(position).day <= (System
							.currentTimeMillis() / 1000)) {
						Config.rules.get(position).day += 86400;// 加一天，修正
						isAddDay = true;
					}
				}
				int weekday0 = 0;
				for (int i = 0; i < Config.rules.get(position).weekday.length; i++) {
					if (Config.rules.get(position).weekday[i] == 0) {
						weekday0++;
					}
				}
				// All weekdays 0 means no repetition: the default zone's raw offset in seconds is
				// added to day, e.g. 28800 for UTC+8. Repeating rules send day 0 instead.
				if (weekday0 == Config.rules.get(position).weekday.length) {
					Config.rules.get(position).day += (TimeZone.getDefault()
							.getRawOffset() / 1000);
					isAddDay = true;
				} else {
					Config.rules.get(position).day = 0;
				}

				// Type 1 devices get a one-element port array carrying port[0]; other types send
				// the full port array.
				int[] onePort = new int[1];
				if (Config.hswitchs.get(Config.flagItem).deviceType == 1) {
					onePort[0] = Config.rules.get(position).port[0];
				}
				String url = UrlCombin
						.combinUrl(
								UrlCombin.CMD_EDIT_RULE,
								UrlCombin.editRule(
										Config.hswitchs.get(Config.flagItem).sn,
										1,
										Config.rules.get(position).id,
										Config.rules.get(position).isEnable ? 0 : 1,
										Config.hswitchs.get(Config.flagItem).deviceType == 1 ? onePort
												: Config.rules.get(position).port,
										Config.rules.get(position).day,
										Config.rules.get(position).distanceTime,
										Config.rules.get(position).weekday));
				GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(context, url,
						new ICallback() {

							@Override
							public void onFinished(Object result) {
								// Asks the update thread's handler for message 1004 one second
								// later.
								Config.updateThread.getHandler(context)
										.sendEmptyMessageDelayed(
												1004,
												1000);
								isAddDay = false;
							}

							@Override
							public void onError(Object result) {
								ProgressDialog.dismiss(context);
								StaticUtil.notNet(context);
								// Redraws the rows so the toggle goes back to the unchanged
								// isEnable.
								notifyDataSetChanged();

								if (isAddDay) {
									// day is restored only when isAddDay is set; the day of 0
									// written for repeating rules is left as it is.
									Config.rules.get(position).day = oldDay;
									isAddDay = false;
								}
							}
						});
				// Each click starts the request on a newly created cached thread pool.
				asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		});

		holder.itemRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Config.flagruleItem = position;
				handler.sendEmptyMessage(Config.SCHEDULEONCLICKITEM);
			}
		});

		holder.itemRl.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Config.flagruleItem = position;
				handler.sendEmptyMessage(Config.SCHEDULEONLONGCLICKITEM);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		private TextView idTv, statusTv, timeTv, sunTv, monTv, tueTv, wedTv,
				thuTv, friTv, satTv;
		private ToggleButton enableTb;
		private LinearLayout weekLy, itemRl, portLy;
		private TextView[] portTv=new TextView[6];
	}

	/**
	 * A single flag shared by every row and click, set when day was adjusted and cleared by either
	 * callback.
	 */
	private boolean isAddDay;
}
