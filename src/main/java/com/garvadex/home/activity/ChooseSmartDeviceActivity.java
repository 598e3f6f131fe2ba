/*
 * Lists device models in a grid for the user to pick one to add. inits sets the title from the
 * "deviceType" extra and fills the grid with the models from MyApplication data whose country
 * equals Config.getCountry. The "more models" link swaps the grid to every model. It relies on
 * getLayout running first, because initTitleLayout there sets up titleLeftTv and titleNameTv.
 * Tapping a model stores it in static Config fields and opens AddNetWorkGuidiAcitivity.
 */
package com.garvadex.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.adapter.DeviceInfoAdapter;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.bean.DeviceInfo;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备activity
 *
 */
public class ChooseSmartDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private GridView mDeviceListGv;/*设备列表的父布局*/ 
	private Button mButtomPic; /*取消按钮*/
	private Context mContext;
	private Resources resources;
	private TextView mMoreModelTv;/*更多型号*/
	private DeviceInfoAdapter adapter;
	/**
	 * 0 or 1 shows the smart-device title; any other value keeps the sensor title.
	 */
	private int mDeviceType; /*设备类型*/
	private int mCountry; /*当前国家*/
	
	/*当前的设备型号*/
	List<DeviceInfo> mList = new ArrayList<DeviceInfo>();
	
	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_choose_smart_device);
		initTitleLayout();
	}

	@Override
	protected void initViews() {
		mButtomPic = (Button) findViewById(R.id.buttom_pic_bt);
		mMoreModelTv = (TextView) findViewById(R.id.other_model_tv);
		mDeviceListGv = (GridView) findViewById(R.id.device_list_gv);

	}
	
	@Override
	protected void initEvents() {
		mButtomPic.setOnClickListener(this);
		mMoreModelTv.setOnClickListener(this);
		mDeviceListGv.setOnItemClickListener(this);
	}

	@Override
	protected void inits() {

		View view = findViewById(R.id.choose_smart_title);
		view.setBackgroundColor(getResources().getColor(R.color.background));
		
		mDeviceType = getIntent().getIntExtra("deviceType", 0);
		/*设置左侧图标*/
		titleLeftTv.setBackgroundResource(R.drawable.signup_arrow_select);
		/**设置标题*/
		titleNameTv.setTextColor(0xff000000);
		// The sensor title is the default, so a deviceType of 2 keeps it.
		int title=R.string.cloose_sensor ;
		if(mDeviceType == 0 || mDeviceType == 1){
			title=R.string.choose_smart_device;
		}
		titleNameTv.setText(title);
		
        mButtomPic.setText(R.string.cancel);
        
        mContext = this;
        resources = this.getResources();
        
        //设置设备列表: the models of the phone's country, until "more models" shows them all
        for (DeviceInfo deviceInfo : MyApplication.getInstance().getData()) {
            // If no model matches the country, the grid starts empty until "more models" is
            // tapped.
            if (deviceInfo.country == Config.getCountry(resources)) {
                mList.add(deviceInfo);
            }
        }
        adapter = new DeviceInfoAdapter(this, mList);
        mDeviceListGv.setAdapter(adapter);
        
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCountry = Config.getCountry(resources);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttom_pic_bt:/*点击取消*/
			finish();
			break;
		case R.id.other_model_tv:/*更多型号*/
			mMoreModelTv.setVisibility(View.GONE);//隐藏更多型号
			// The list is cleared before the full data is added so the country matches are not
			// listed twice. The link is hidden because the list is now complete.
			mList.clear();
			mList.addAll(MyApplication.getInstance().getData());
			adapter.notifyDataSetChanged();/*刷新列表*/
			break;
		default:
			break;
		}
	}
	

	/**
	 * 当点击所选的产品后，跳到下一页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();							
		// The grid position indexes the adapter, which is backed by mList.
		DeviceInfo mDeviceInfo  = adapter.getItem(position);//当前点击项目
		intent.setClass(mContext, AddNetWorkGuidiAcitivity.class);
		// The chosen model reaches the next screen through static Config fields, not intent
		// extras, so they must be set before startActivity.
		Config.IntentMark = 0;/*智能设备的mark*/
		Config.mDeviceInfo = mDeviceInfo;/*某一项的信息*/
		startActivity(intent);
	}

	@Override
	public void doing() {
		
	}

}
