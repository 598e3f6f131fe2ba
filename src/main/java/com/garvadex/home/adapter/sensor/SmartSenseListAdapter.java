/*
 * Shows one row per sensor reading, with an icon, a label and a value or time that depend on the
 * reading's type code. Each row is a list of integers: index 0 is the type code, index 1 is the
 * raw value, and for motion and door sensors index 2 is a battery level. getView reuses the row's
 * views through a ViewHolder and then picks the display by type code. Readings 1 to 6 are scaled
 * measurements, and the event sensors show the value as a timestamp.
 */
package com.garvadex.home.adapter.sensor;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

import java.util.ArrayList;

public class SmartSenseListAdapter extends BaseAdapter {

    /**
     * Rows are read by position and are not copied, so changes to this list show up after the
     * adapter is told to refresh.
     */
    private ArrayList<ArrayList<Integer>> arrayList;
    private Context context;
    private Handler handler;
    /**
     * Holds the holder of the row that getView is filling right now; writeTime reads it, so
     * writeTime only works from inside getView.
     */
    private ViewHolder holder;

    public SmartSenseListAdapter(Context context, ArrayList<ArrayList<Integer>> arrayList, Handler handler){
        this.context=context;
        this.handler=handler;
        this.arrayList=arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the layout and looks up its views only for a new row; a recycled row gets its
        // views back from the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_smart_sense, null);
            holder = new ViewHolder();
            holder.iconIv = (ImageView) convertView.findViewById(R.id.item_sense_icon);
            holder.valueTv = (TextView) convertView.findViewById(R.id.item_sense_value);
            holder.noteTv = (TextView) convertView.findViewById(R.id.item_sense_note);
            holder.electricIv = (ImageView) convertView.findViewById(R.id.item_sense_electric);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Type codes without a case below leave the row's icon and text as they were. The battery
        // icon is hidden here and shown again below only for a low battery.
        holder.electricIv.setVisibility(View.GONE);
        // Throws if a row has no element at index 0, or no element at index 1 for the cases that
        // read a value.
        switch (arrayList.get(position).get(0).intValue()){
            case 1:
                holder.iconIv.setImageResource(R.drawable.ic_temp);
                holder.noteTv.setText(R.string.temperature_sensor);
                // The raw value is tenths of a degree offset by 100, for example 1253 / 10 - 100
                // gives "25.3℃".
                holder.valueTv.setText(StaticUtil.changeFontSize(50, String.format("%.01f",getValue(position)/10.0f-100)+"℃", 1));
                break;
            case 2:
                holder.iconIv.setImageResource(R.drawable.ic_humidity);
                holder.noteTv.setText(R.string.humidity_sensor);
                // Humidity, light, noise and pressure are plain tenths, for example 456 gives
                // "45.6%".
                holder.valueTv.setText(StaticUtil.changeFontSize(50, String.format("%.01f",getValue(position)/10.0f)+"%", 1));
                break;
            case 3:
                holder.iconIv.setImageResource(R.drawable.ic_light);
                holder.noteTv.setText(R.string.light_sensor);
                holder.valueTv.setText(StaticUtil.changeFontSize(50, String.format("%.01f",getValue(position)/10.0f)+"lux", 3));
                break;
            case 4:
                holder.iconIv.setImageResource(R.drawable.ic_noise);
                holder.noteTv.setText(R.string.noise_sensor);
                holder.valueTv.setText(StaticUtil.changeFontSize(50, String.format("%.01f",getValue(position)/10.0f)+"db", 2));
                break;
            case 5:
                holder.iconIv.setImageResource(R.drawable.ic_air);
                holder.noteTv.setText(R.string.air_quality_sensor);
                int air= getValue(position);
                // The value is a code, not a number to show: 1 shows excellent, 2 shows good, and
                // any other value shows bad.
                holder.valueTv.setText(air == 1 ? R.string.excellent : (air == 2 ? R.string.good : R.string.bad));
                break;
            case 6:
                holder.iconIv.setImageResource(R.drawable.ic_pressure);
                holder.noteTv.setText(R.string.pressure_sensor);
                holder.valueTv.setText(StaticUtil.changeFontSize(50, String.format("%.01f",getValue(position)/10.0f)+"mbar", 4));
                break;
            case 20:
                holder.iconIv.setImageResource(R.drawable.ic_motion);
                holder.noteTv.setText(R.string.montion_sensor);
                // The battery icon is shown at 15 or below.
                if(arrayList.get(position).get(2) <= 15)
                	holder.electricIv.setVisibility(View.VISIBLE);
                // For event sensors the value slot holds a time, which is shown as a date instead
                // of a measurement.
                writeTime(position);
                break;
            case 21:
                holder.iconIv.setImageResource(R.drawable.ic_door);
                holder.noteTv.setText(R.string.door_sensor);
                if(arrayList.get(position).get(2) <= 15)
                	holder.electricIv.setVisibility(View.VISIBLE);
                writeTime(position);
                break;
            case 25:
                holder.iconIv.setImageResource(R.drawable.ic_door_bell);
                holder.noteTv.setText(R.string.door_bell);
                writeTime(position);
                break;
        }
        return convertView;
    }

    /**
     * Formats the row's value through StaticUtil.timesDate with the pattern "yyyy-MM-dd  HH:mm"
     * and writes it into the current holder's value text.
     */
    private void writeTime(int position) {
        holder.valueTv.setText(StaticUtil.timesDate(getValue(position), "yyyy-MM-dd  HH:mm"));
    }

    /**
     * Returns index 1 of the row; the result is auto-unboxed where an int is needed.
     */
    private Integer getValue(int position){
     return    arrayList.get(position).get(1);
    }

    private class ViewHolder {
        private ImageView iconIv, electricIv;
        private TextView noteTv, valueTv;
    }
}
