/*
 * Lists the languages from the R.array.languageArray string resource and ticks the row whose index
 * equals the shared Config.flaglanguageItem. getCount, getItem and getView each read the array
 * from resources again, so the rows always follow the current resource array.
 */
package com.garvadex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.mywatt.home.R;

/**
 * @description 语言选择列表
 * @Encoding UTF-8
 */
public class LanguageListAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder;

	public LanguageListAdapter(Context context, String[] language) {
		this.context = context;

	}

	@Override
	public int getCount() {
		return context.getResources().getStringArray(
				R.array.languageArray).length;
	}

	@Override
	public Object getItem(int position) {
		return context.getResources().getStringArray(
				R.array.languageArray)[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_language, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_language_name_tv);
			holder.tickIv = (ImageView) convertView
					.findViewById(R.id.item_language_tick_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameTv.setText(context.getResources().getStringArray(
				R.array.languageArray)[position]);
		// Clearing the tick before the check removes any tick left on a recycled row. Only the row
		// at Config.flaglanguageItem, for example 1, gets the tick back, and a value outside the
		// array ticks no row.
		holder.tickIv.setVisibility(View.INVISIBLE);
		System.out.println("LanguageListAdapter==" + Config.flaglanguageItem);
		if (Config.flaglanguageItem == position)
			holder.tickIv.setVisibility(View.VISIBLE);
		return convertView;
	}

	private class ViewHolder {
		private TextView nameTv;
		private ImageView tickIv;
	}
}
