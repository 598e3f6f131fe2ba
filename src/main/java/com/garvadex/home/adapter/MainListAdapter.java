/*
 * Binds the main device list to the shared Config.hswitchs list and picks each row's icon from
 * deviceType and its look from isLine. An online row shows the summed power and a switch that is
 * on when any port is on. Tapping the switch sends SETSTATUS, flips every port in the shared
 * status array locally, redraws, and schedules a delayed UPDATENOWWATT on Config.mainHandler. Row
 * taps, long presses and the update button first set Config.flagItem to the row position, so the
 * receiver reads that device from Config.hswitchs.
 */
package com.garvadex.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.view.CheckableImageView;
import com.mywatt.home.R;

import java.util.ArrayList;

/**
 * @description 主界面设备列表adapter
 * @Encoding UTF-8
 */
public class MainListAdapter extends BaseAdapter {
    /**
     * Message code 1 is posted to Config.mainHandler, and the same code is used to remove a
     * pending copy before each new post.
     */
    private static final int UPDATENOWWATT = 1;
    private Context context;
    private ViewHolder holder;
    private Handler handler;
    /**
     * 5 * 1000 = 5000 ms before UPDATENOWWATT reaches Config.mainHandler after a switch tap.
     */
    private static final int STATUS_DELAY_MILLIS = 5 * 1000;

    /**
     * Rows come from the shared Config.hswitchs list. Before each message, Config.flagItem is set
     * to the tapped position, so the receiver knows which device is meant. handler gets MAINONCLICKITEM on a
     * row tap and MAINONLONGCLICKITEM on a long press.
     */
    public MainListAdapter(Context context, ArrayList<Config.hswitch> hswitch, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public int getCount() {

        // Rows are read from Config.hswitchs on every call, so notifyDataSetChanged must follow
        // any change to that list.
        return Config.hswitchs.size();
    }

    @Override
    public Object getItem(int position) {

        return Config.hswitchs.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Config.hswitch hsw = Config.hswitchs.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main, null);
            holder = new ViewHolder();
            holder.iconIv = (ImageView) convertView.findViewById(R.id.item_main_appliance_icon);
            holder.nameTv = (TextView) convertView.findViewById(R.id.item_main_appliance_name);
            holder.updateBt = (Button) convertView.findViewById(R.id.main_item_update);
            holder.powerTv = (TextView) convertView.findViewById(R.id.main_item_power);
            holder.powerTb = (CheckableImageView) convertView.findViewById(R.id.main_item_switch);
            holder.itemLy = (LinearLayout) convertView.findViewById(R.id.item_main_ly);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Types 1 and 6 get their own icons and show the power text, the update button and the
        // switch. Type 2 gets its icon and hides all three. Any other type leaves the icon and
        // these visibilities as the recycled row had them.
        if (hsw.deviceType == 1){
            holder.iconIv.setImageResource(R.drawable.ic_plug);
        }else if (hsw.deviceType == 6)
            holder.iconIv.setImageResource(R.drawable.ic_strip);
        if (hsw.deviceType != 1 && hsw.deviceType != 6){
            if (hsw.deviceType == 2){
                holder.iconIv.setImageResource(R.drawable.ic_sense);
                holder.powerTv.setVisibility(View.GONE);
                holder.updateBt.setVisibility(View.GONE);
                holder.powerTb.setVisibility(View.GONE);
            }
        }else {
            holder.powerTv.setVisibility(View.VISIBLE);
            holder.updateBt.setVisibility(View.VISIBLE);
            holder.powerTb.setVisibility(View.VISIBLE);

        }
        holder.nameTv.setText(Config.hswitchs.get(position).name);
        if (Config.hswitchs.get(position).isLine) {
            holder.nameTv.setTextColor(0xff000000);
            holder.itemLy.setEnabled(true);
            holder.itemLy.setBackgroundResource(R.drawable.main_item_select);
            // The switch is checked as soon as one port has status 1, and then the loop stops. For
            // status {0, 1, 0} the loop ends at index 1 with the switch checked and the power text
            // shown. An all-zero array leaves the switch unchecked and the power text hidden.
            // These settings override the visibilities chosen by device type.
            for (int i = 0; i < Config.hswitchs.get(position).status.length; i++) {
                if (Config.hswitchs.get(position).status[i] == 1) {
                    holder.powerTb.setChecked(true);
                    holder.powerTv.setVisibility(View.VISIBLE);
                    break;
                } else {
                    holder.powerTb.setChecked(false);
                    holder.powerTv.setVisibility(View.GONE);
                }
            }
            int total = 0;
            for (int i = 0; i < Config.hswitchs.get(position).watt.length; i++) {
                total = total + Config.hswitchs.get(position).watt[i];
            }
            // The watt values are summed and divided by 1000.0. For example, watt {1500, 2340}
            // gives a total of 3840 and the text reads 3.8W.
            holder.powerTv.setText(String.format("%.1f", total / 1000.0) + "W");
            holder.powerTb.setBackgroundResource(R.drawable.main_switch_select);
            holder.powerTb.setEnabled(true);
            if (Config.hswitchs.get(position).isRound && Config.hswitchs.get(position).isNewVer) {
                holder.updateBt.setVisibility(View.VISIBLE);
            } else {
                holder.updateBt.setVisibility(View.GONE);
            }
        } else {
            // An offline row disables the switch and shows the not-clickable drawable. The row
            // layout itself is never disabled, so taps and long presses still reach the handler.
            holder.itemLy.setBackgroundColor(context.getResources().getColor(R.color.background));
            holder.nameTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
            holder.powerTb.setEnabled(false);
            holder.powerTb.setBackgroundResource(R.drawable.ic_main_switch_notclick);
            holder.powerTv.setVisibility(View.GONE);
            holder.updateBt.setVisibility(View.GONE);
        }
        // The listeners are created again on every bind, so each one captures the position this
        // view now shows rather than its old position.
        holder.powerTb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.flagItem = position;
                // data is true when any port is on. It is sent with SETSTATUS as the current state, and
                // then every port is set to the opposite.
                boolean data = false;
                // With an empty status array this loop never runs and data stays false.
                for (int i = 0; i < Config.hswitchs.get(position).status.length; i++) {
                    if (Config.hswitchs.get(position).status[i] == 1) {
                        data = true;
                        break;
                    } else {
                        data = false;
                    }
                }
                Config.sendMsg(Config.SETSTATUS, 0, data, context);
                // Removing any pending UPDATENOWWATT first means repeated taps leave a single delayed
                // message, 5 s after the last tap.
                Config.mainHandler.removeMessages(UPDATENOWWATT);
                Config.mainHandler.sendEmptyMessageDelayed(UPDATENOWWATT,
                        STATUS_DELAY_MILLIS);
                // Optimistically toggle all ports until the device reports back
                for (int i = 0; i < Config.hswitchs.get(position).status.length; i++) {
                    if (data) {
                        Config.hswitchs.get(position).status[i] = 0;
                    } else {
                        Config.hswitchs.get(position).status[i] = 1;
                    }
                }
                // Redrawing at once shows the flipped switch before the delayed UPDATENOWWATT
                // arrives.
                notifyDataSetChanged();
            }
        });
        holder.itemLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The empty message carries no position, so flagItem must be written before the
                // message is sent.
                Config.flagItem = position;
                handler.sendEmptyMessage(Config.MAINONCLICKITEM);
            }
        });
        holder.itemLy.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                Config.flagItem = position;
                handler.sendEmptyMessage(Config.MAINONLONGCLICKITEM);
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
        holder.updateBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Config.flagItem = position;
                // Unlike row taps, the upgrade request goes to Config.mainHandler and not to the
                // handler passed to the constructor.
                Config.mainHandler.sendEmptyMessage(Config.UPGRADE_FIRMWARE);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageView iconIv;
        private TextView nameTv;
        private CheckableImageView powerTb;
        private TextView powerTv;
        private Button updateBt;
        private LinearLayout itemLy;
    }
}
