/*
 * Lists the sensors of the device chosen by Config.flagItem and keeps the list current through a
 * pull-to-refresh view. Each resume starts a refresh whose listener runs GetDataTask, which
 * schedules GET_SENSE_NOW for the device's sn. The REFRESHSENSE message on the handler, published
 * as Config.smartSenseHandler, redraws the adapter that shares hswitch.senseData. onPause sends
 * STOP_GET_SENSE_NOW to Config.updateThread's handler, and tapping a row opens a screen chosen by
 * the type stored at index 0 of that row's entry.
 */
package com.garvadex.home.activity.sensor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.DeviceSettingActivity;
import com.garvadex.home.adapter.sensor.SmartSenseListAdapter;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.ProgressDialog;
import com.garvadex.home.view.pullrefresh.PullToRefreshBase;
import com.garvadex.home.view.pullrefresh.PullToRefreshListView;
import com.mywatt.home.R;

/**
 * 智能传感器
 */
public class SmartSensorActivity extends BaseActivity {

    private static final String TAG = "SmartSensorActivity";

    private ListView mListView;
    private PullToRefreshListView mPullListView;
    private SmartSenseListAdapter listAdapter;

    /**
     * Replaced in inits by the Config.hswitchs entry; its senseData list backs both the adapter
     * and the click routing by position.
     */
    private Config.hswitch hswitch=new Config.hswitch();
    /**
     * Set after the first NOTNET hint and cleared when each refresh starts, so repeated NOTNET
     * messages during one refresh show the hint and stop the spinner only once.
     */
    private boolean isHintNotNet;
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Config.NOTNET:
                    if(!isHintNotNet){
                        ProgressDialog.dismiss(SmartSensorActivity.this);
                        mPullListView.onPullDownRefreshComplete();
                        StaticUtil.notNet(SmartSensorActivity.this);
                        isHintNotNet=true;
                    }
                    break;
                case Config.REFRESHSENSE:
                    ProgressDialog.dismiss(SmartSensorActivity.this);
                    listAdapter.notifyDataSetChanged();
                    mPullListView.onPullDownRefreshComplete();
                    break;

            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Sends STOP_GET_SENSE_NOW to the update thread while the screen is hidden; onResume then
        // starts a new refresh, so each resume pairs with a fresh request.
        Config.updateThread.getHandler(SmartSensorActivity.this).sendEmptyMessage(Config.STOP_GET_SENSE_NOW);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the refresh sequence every time the screen comes forward, including right after
        // inits, which shows the progress dialog but sends no request itself.
        mPullListView.doPullRefreshing(true, 500);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Config.smartSenseHandler=null;
        // Pairs with the registration in inits; Android throws when unregistering a receiver that
        // was never registered.
        unregisterReceiver(broadcastReceiver);
    }

    /** A "remove_device" broadcast (the hub was reset) closes this screen. */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            defaultFinish();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right:
                startActivity(DeviceSettingActivity.class);
                break;
        }
    }

    @Override
    protected void getLayout() {
        StaticUtil.setTint(this, R.color.maincolor_normal);
        setContentView(R.layout.activity_smart_sense);
    }

    @Override
    protected void initViews() {
        initTitleLayout();
        mPullListView = (PullToRefreshListView) findViewById(R.id.sense_listview);
    }

    @Override
    protected void initEvents() {
        
    }

    @Override
    protected void inits() {
        titleNameTv.setText(R.string.sense);
        titleRightTv.setBackgroundResource(R.drawable.devices_setting_select);
        hswitch = Config.hswitchs.get(Config.flagItem);
        ProgressDialog.show(this);
        initsPullRefresh();
        Config.smartSenseHandler = handler;
        registerReceiver(broadcastReceiver, new IntentFilter("remove_device"));

        // Set only after initsPullRefresh, because mListView is assigned there.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes senseData directly. Types 1 to 6 open TemperatureSensorActivity
                // with the type passed along, so a row starting with 3 opens it with 3. Type 21
                // opens DoorSensorActivity, which picks its device from Config.flagItem rather
                // than the tapped row. Any other type does nothing.
                int sensorType=hswitch.senseData.get(position).get(0);
                switch (sensorType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        startActivity(TemperatureSensorActivity.class,sensorType);
                        break;
                    case 21:
                        startActivity(DoorSensorActivity.class);
                        break;
                }
            }
        });

    }

    /**
     * 初始化与设置刷新列表
     */
    private void initsPullRefresh() {
        
        // The adapter holds the same senseData list, so in-place updates appear on
        // notifyDataSetChanged after REFRESHSENSE. hswitch must already be set from Config.hswitchs.
        listAdapter = new SmartSenseListAdapter(this, hswitch.senseData,handler);
        
        mListView = mPullListView.getRefreshableView();

        mListView.setAdapter(listAdapter);
        mListView.setDivider(null);
        // 设置更新时间
        setLastUpdateTime();
        // 刷新事件监听器
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Runs on each refresh the view reports, whether pulled by hand or started from
                // onResume.
                new GetDataTask().execute();
            }

        });

        setLastUpdateTime();
    
    }
    
    /**
     * 设置最后更新时间
     */
    private void setLastUpdateTime() {
        String text = StaticUtil.formatDateTime(System.currentTimeMillis());

        mPullListView.setLastUpdatedLabel(text);
    }

    /**
     * 新建一个任务类,向服务器请求刷新数据
     */
    private class GetDataTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Cleared before scheduling, so a NOTNET during this refresh shows its hint again.
            isHintNotNet=false;
            // Only schedules the request after 500 ms and returns at once; the list updates later
            // when the handler gets REFRESHSENSE.
            Config.sendEmptyMessageDelayed(Config.GET_SENSE_NOW, hswitch.sn, SmartSensorActivity.this, 500);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread right after the request is scheduled, so the label holds the
            // request time, not the time REFRESHSENSE arrives.
            setLastUpdateTime();
            super.onPostExecute(result);
        }

    }

    @Override
    public void doing() {
    }
}
