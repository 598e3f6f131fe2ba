/*
 * Adapts a list of UserInfo accounts for a ListView and reuses row views through a ViewHolder
 * stored as each view's tag. getView shows the account name for each row whose getIsThirdLogin()
 * is false, ticks only the row at selectedPosition, and collapses the rows of third-party logins.
 * Positions index straight into the list the caller passed.
 */
package com.garvadex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvadex.home.bean.UserInfo;
import com.mywatt.home.R;

import java.util.List;

/**
 * @description 账号选择列表
 * @Encoding UTF-8
 */
public class AccountListAdapter extends BaseAdapter {
    /**
     * Shows account names with a tick on the row at selectedPosition, and
     * isChangeTextColor applies the main colour to every row's text.
     */
    private Context context;
    private List<UserInfo> list;
    /**
     * This field is set on every getView call to the holder of the row being bound, and it carries
     * no state from one call to the next.
     */
    private ViewHolder holder;
    private boolean isChangeTextColor;
    private int selectedPosition;

    public AccountListAdapter(Context context, List<UserInfo> list, boolean isChangeTextColor,
                              int selectedPosition) {
        this.context = context;
        this.list = list;
        this.isChangeTextColor = isChangeTextColor;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {

        // The count includes the hidden third-party accounts, so positions stay equal to list
        // indexes and selectedPosition refers to the full list.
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

        // A row is inflated only when there is no view to recycle. A recycled view keeps its
        // holder in its tag, so the findViewById lookups run once per row view.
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
        // Third-party login accounts are hidden from the list
        if (!list.get(position).getIsThirdLogin()) {
            convertView.setVisibility(View.VISIBLE);
            // The tick is hidden first so that a recycled row which was ticked before loses its
            // tick. For example, with selectedPosition 2, row 2 gets the tick back a few lines
            // down and row 0 stays clear.
            holder.tickIv.setVisibility(View.GONE);
            holder.protNameTv.setVisibility(View.VISIBLE);
            holder.protNameTv.setText(list.get(position).getUserAccount());
            if (selectedPosition == position) {
                holder.tickIv.setVisibility(View.VISIBLE);
            }
        } else {
            convertView.setVisibility(View.GONE);
            holder.protNameTv.setVisibility(View.GONE);
            holder.tickIv.setVisibility(View.GONE);
        }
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
