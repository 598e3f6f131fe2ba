/*
 * Shows the latest door or window sensor readings for the device chosen by Config.flagItem. inits
 * publishes the handler as Config.doorSensorHandler, empties the device's
 * touchingSensorHistoricalData, shows a progress dialog and sends GET_DOOR_SENSOR_HISTORY. The
 * GET_DOOR_SENSOR_HISTORY_DATA reply makes parseStatus draw the first two history entries as a
 * large icon, a date and two time rows. onDestroy clears the published handler, so it stays
 * published only while the screen exists.
 */
package com.garvadex.home.activity.sensor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.DeviceSettingActivity;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.ProgressDialog;
import com.mywatt.home.R;

import java.util.ArrayList;

/**
 * 门窗传感器
 */

public class DoorSensorActivity extends BaseActivity {

    private static final String TAG = "DoorSensorActivity";
    private ImageView openIv;
    private TextView dateTv;
    private View includeTopVw, includeBottomVw;
    /**
     * Index 0 holds the views of the top included row and index 1 those of the bottom row;
     * parseStatus fills slot i from history entry i.
     */
    private TextView[] timeTv = new TextView[2];
    private TextView[] statusTv = new TextView[2];
    private ImageView[] statusIv = new ImageView[2];

    /**
     * Replaced in inits by the Config.hswitchs entry at Config.flagItem; parseStatus reads that
     * object's touchingSensorHistoricalData.
     */
    private Config.hswitch hswitch = new Config.hswitch();
    private ImageView arrawIv;

    /**
     * Receives replies once published as Config.doorSensorHandler. Both NOTNET and
     * GET_DOOR_SENSOR_HISTORY_DATA close the progress dialog opened in inits, and only the latter
     * renders the status.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Config.NOTNET:
                    ProgressDialog.dismiss(DoorSensorActivity.this);
                    StaticUtil.notNet(DoorSensorActivity.this);
                    break;
                case Config.GET_DOOR_SENSOR_HISTORY_DATA:
                    ProgressDialog.dismiss(DoorSensorActivity.this);
                    parseStatus();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right:
            // The settings title button and the down arrow lead to the same DeviceSettingActivity
            // screen.
            case R.id.door_sense_arrow_down:
                startActivity(DeviceSettingActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replies arriving after this screen closes no longer reach its handler.
        Config.doorSensorHandler = null;
    }

    @Override
    protected void getLayout() {
        StaticUtil.setTint(this, R.color.maincolor_normal);
        setContentView(R.layout.activity_door_sensor);
    }

    @Override
    protected void initViews() {
        initTitleLayout();

        openIv = (ImageView) findViewById(R.id.door_sense_open);
        dateTv = (TextView) findViewById(R.id.door_sense_status_date);
        includeTopVw = findViewById(R.id.door_sense_status_top);
        includeBottomVw = findViewById(R.id.door_sense_status_bottom);
        timeTv[0] = (TextView) includeTopVw.findViewById(R.id.door_sensor_time);
        timeTv[1] = (TextView) includeBottomVw.findViewById(R.id.door_sensor_time);
        statusTv[0] = (TextView) includeTopVw.findViewById(R.id.door_sensor_status);
        statusTv[1] = (TextView) includeBottomVw.findViewById(R.id.door_sensor_status);
        statusIv[0] = (ImageView) includeTopVw.findViewById(R.id.door_sensor_icon);
        statusIv[1] = (ImageView) includeBottomVw.findViewById(R.id.door_sensor_icon);
        arrawIv = (ImageView) findViewById(R.id.door_sense_arrow_down);

    }

    @Override
    protected void initEvents() {
        arrawIv.setOnClickListener(this);
    }

    @Override
    protected void inits() {
        titleNameTv.setText(R.string.door_sensor);
        titleRightTv.setBackgroundResource(R.drawable.devices_setting_select);

        // Published before the request goes out, so a reply that comes back quickly already finds
        // a handler.
        Config.doorSensorHandler = handler;
        hswitch = Config.hswitchs.get(Config.flagItem);
        // Clearing before the request means parseStatus cannot read entries left over from an
        // earlier visit.
        hswitch.touchingSensorHistoricalData.clear();
        ProgressDialog.show(this);

        Config.sendMsg(Config.GET_DOOR_SENSOR_HISTORY, 21,
                1, 2,
                DoorSensorActivity.this);

    }

    /**
     * Expects at least two history entries, each a list with the state at index 0 (0 means closed,
     * anything else open) and a time value at index 1 that StaticUtil.timesDate formats. Fewer
     * entries or elements throw IndexOutOfBoundsException. Entry 0 sets the large icon, the date
     * and the top row, and entry 1 sets the bottom row. For example, entries [0, t0] and [1, t1]
     * show the closed large icon, t0's date, t0's time with the close text on top, and t1's time
     * with the open text below.
     */
    private void parseStatus() {
        ArrayList<ArrayList<Integer>> touchingData = hswitch.touchingSensorHistoricalData;
        for (int i = 0; i < 2; i++) {

            if (i == 0) {
                openIv.setImageResource(touchingData.get(i).get(0) == 0 ? R.drawable.ic_door_sensor_close
                        : R.drawable.ic_door_sensor_open);

                timeTv[i].setText(StaticUtil.timesDate(
                        touchingData.get(i).get(1), "HH:mm"));
                dateTv.setText(StaticUtil.timesDate(
                        touchingData.get(i).get(1), "yyyy-MM-dd"));
            } else {
                // Index 1 here is the same as i, because this branch only runs when i is 1.
                timeTv[i].setText(StaticUtil.timesDate(
                        touchingData.get(1).get(1), "HH:mm"));
            }
            statusTv[i].setText(touchingData.get(i).get(0) == 0 ? R.string.close_door
                    : R.string.open_door);

            statusIv[i]
                    .setImageResource(touchingData.get(i).get(0) == 0 ? R.drawable.ic_door_close
                            : R.drawable.ic_door_open);
        }
    }

    @Override
    public void doing() {
    }
}
