/*
 * Fills a grid with icon choices from a list of ChooseIconImageInfo, one cell per entry, and finds
 * each drawable by its resName through StaticUtil.getIdByName. A cell shows a tick only when its
 * entry's choosedFlag is 1, so the selection lives in the list items. The caller changes the flags
 * there and then refreshes the grid.
 */
package com.garvadex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvadex.home.actions.ChooseIconImageInfo;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

import java.util.List;

/**
 * @description 设备选择图片列表
 * @Encoding UTF-8
 */
public class ChooseIconGridViewAdapter extends BaseAdapter {
	private List<ChooseIconImageInfo> imageInfo;
	private ViewHolder holder;
	private Context context;

	public ChooseIconGridViewAdapter(Context context,
			List<ChooseIconImageInfo> imageInfo) {
		this.context = context;
		this.imageInfo = imageInfo;
	}

	@Override
	public int getCount() {
		return imageInfo.size();
	}

	@Override
	public Object getItem(int position) {

		return imageInfo.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_choose_icon_gridview, null);
			holder = new ViewHolder();
			holder.iconIv = (ImageView) convertView
					.findViewById(R.id.choose_icon_item_icon_icon);
			holder.tickIv = (ImageView) convertView
					.findViewById(R.id.choose_icon_item_icon_tick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.iconIv.setImageResource(StaticUtil.getIdByName(context,
				"drawable", imageInfo.get(position).resName));
		// Any other flag, such as 0, hides the tick with INVISIBLE rather than GONE. The tick
		// keeps its space, so the cell layout does not shift when the selection changes.
		if (imageInfo.get(position).choosedFlag == 1) {
			holder.tickIv.setVisibility(View.VISIBLE);
		} else {
			holder.tickIv.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView iconIv;
		private ImageView tickIv;
	}
}
