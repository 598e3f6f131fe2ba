/*
 * Lists the ports of one device, the entry at Config.flagItem in the list passed in, with each
 * port's name, icon and a tick. The constructor takes the name and icon-name arrays once, so
 * Config.flagItem must point at the wanted device before construction, and later changes to it do
 * not affect this adapter. The caller owns the port array and marks the ticked ports with 1.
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
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

import java.util.ArrayList;

/**
 * @description 重启插座选择列表
 * @Encoding UTF-8
 */
public class RebootListAdapter extends BaseAdapter {
    private Context context;
    private String[] pnames;
    private String[] icons;
    private ViewHolder holder;
    private int[] port;

    public RebootListAdapter(Context context, ArrayList<Config.hswitch> hswitch, int[] port) {
        this.context = context;
        pnames = hswitch.get(Config.flagItem).pname;
        icons = hswitch.get(Config.flagItem).pIconName;
        this.port = port;
    }

    @Override
    public int getCount() {

        // The row count comes from pnames alone, so icons and port must each have at least as many
        // entries as pnames.
        return pnames.length;
    }

    @Override
    public Object getItem(int position) {

        return pnames[position];
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_reboot, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView
                    .findViewById(R.id.item_reboot_name);
            holder.iconIv = (ImageView) convertView
                    .findViewById(R.id.item_reboot_icon);
            holder.tickIv = (ImageView) convertView
                    .findViewById(R.id.item_reboot_tick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTv.setText(pnames[position]);
        holder.iconIv.setImageResource(StaticUtil.getIdByName(context, "drawable", icons[position]));
        // A value of 1 ticks the port. Any other value, such as 0, hides the tick with INVISIBLE,
        // so the tick keeps its space.
        if (port[position] == 1) {
            holder.tickIv.setVisibility(View.VISIBLE);
        } else {
            holder.tickIv.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView iconIv;
        private TextView nameTv;
        private ImageView tickIv;
    }
}
