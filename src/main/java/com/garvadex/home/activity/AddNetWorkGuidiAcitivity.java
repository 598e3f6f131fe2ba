/*
 * Guides the user through putting a chosen device into network-add mode. It picks the device
 * record, shows a flashing animation chosen from the serial, and the next button branches on
 * Config.addNetWrok_type to a Wi-Fi setup screen, a switch-connect screen or a local UDP search.
 * The search runs through the handler: SEACHER_PLC_DEVICE broadcasts, SEARCH_DEVICE brings a
 * number back, and TIME_OUT retries. A non-negative number moves on to the device search screen. A
 * negative number offers the update screen, and when that returns result 1 the device is reset
 * over HTTP; success and error both continue to the search screen.
 */
package com.garvadex.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.bean.DeviceInfo;
import com.garvadex.home.lib.GetHttpAsyncTask;
import com.garvadex.home.lib.ICallback;
import com.garvadex.home.lib.UdpBroadcast2;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.CustomPopupWindow;
import com.garvadex.home.view.ProgressDialog;
import com.mywatt.home.R;

import java.util.List;
import java.util.concurrent.Executors;

public class AddNetWorkGuidiAcitivity extends BaseActivity {
	private Button mButtomPic;
	private ImageView mDeviceIcon_iv;
	private TextView maddNetWorkPrompt;
	private TextView mAddPlcPrompt;
	private TextView mShowMeHow_Tv;
	private AnimationDrawable animDrawable;
	/**
	 * Chosen in inits from the serial and started in onResume.
	 */
	private int anim;
	/**
	 * The character at index 3 of the serial; it selects the popup variant and goes with each UDP
	 * search.
	 */
	private String snModel;
	CustomPopupWindow popupWindow;
	private UdpBroadcast2 udpBroadcast;
	private int mSearchDeviceCount = 0;
	/**
	 * Counts TIME_OUT messages for one search; reset on each button press.
	 */
	private int mTimeOutCount = 0;
	private final int SEACHER_PLC_DEVICE =1;
	private final int START_NEXT_ACTIVITY =2;
	private Class<R.drawable> drawableClass;
	String sn="";
	/**
	 * Focus state from the previous focus callback.
	 */
	private boolean mHasFoucs = true;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_me_tv:
			
			// Model "6" gets its own popup variant. The background is dimmed to 0.5 while it shows
			// and set back to 1.0 on dismiss.
			popupWindow = new CustomPopupWindow(this, snModel.equals("6"));
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			popupWindow.mOkGoItTv.setOnClickListener(this);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					backgroundAlpha(1.0f);
				}
			});
			backgroundAlpha(0.5f);

			break;
		case R.id.buttom_pic_bt:
			
			// Types "1" and "3" share the Wi-Fi path and "2" searches locally; any other value
			// does nothing.
			if("1".equals(Config.addNetWrok_type)||"3".equals(Config.addNetWrok_type)){
				startActivity(ConnectWlanActivity.class);
			}else if("0".equals(Config.addNetWrok_type)){
				Bundle request = new Bundle();
				request.putString("RevogiName", "Mywatt");
				startActivity(SwitchConnectActivity.class, request);
			}else if("2".equals(Config.addNetWrok_type)){
				// Reset on each press, so every search gets the full set of retries.
				mTimeOutCount = 0;
				mSearchDeviceCount = 0;
				ProgressDialog.show(AddNetWorkGuidiAcitivity.this);
				handler.sendEmptyMessage(SEACHER_PLC_DEVICE);
			}
			break;
		case R.id.ok_go_it_tv:

			popupWindow.dismiss();

			break;
		}

	}

	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.edit_text);
		setContentView(R.layout.activity_plc_add_network);
		initTitleLayout();
	}

	@Override
	protected void initViews() {
		
		findViewById(R.id.plc_add_network_title).setBackgroundColor(0);
		mButtomPic = (Button) findViewById(R.id.buttom_pic_bt);
		mDeviceIcon_iv = (ImageView) findViewById(R.id.device_icon_iv);
		maddNetWorkPrompt = (TextView) findViewById(R.id.add_network_prompt);
		mAddPlcPrompt = (TextView) findViewById(R.id.add_plc_title);
		drawableClass = R.drawable.class;
		
	}

	@Override
	protected void initEvents() {
		mButtomPic.setOnClickListener(this);
	}

	@Override
	protected void inits() {
		titleLeftTv.setBackgroundResource(R.drawable.signup_arrow_select);
		mButtomPic.setText(R.string.next);
		// The first nine characters of Config.sn are matched against mMarkSn, and the first match
		// wins. If nothing matches and no record was set, the first entry is used, so Config.sn
		// needs at least nine characters and the list must not be empty.
		if (Config.IntentMark > 0) {
			String markSn = Config.sn.substring(0, 9);
			List<DeviceInfo> data = MyApplication.getInstance().getData();
			for (DeviceInfo deviceInfo : data) {
				if (markSn.equals(deviceInfo.mMarkSn)) {
					Config.mDeviceInfo = deviceInfo;
					break;
				}
			}
			if (Config.mDeviceInfo == null) {
				Config.mDeviceInfo = data.get(0);
			}
		}
		sn = Config.mDeviceInfo.mMarkSn;
		// For example, a serial "AWP6…" gives "WP" at indices 1–2 and snModel "6".
		snModel = sn.substring(3, 4);
		
		if ("WP".equals(sn.substring(1, 3))) {
			anim = R.anim.plc_flashing;
			maddNetWorkPrompt.setText(R.string.add_network_prompt);
			mAddPlcPrompt.setText(R.string.add_plc_title);

			mShowMeHow_Tv = (TextView) findViewById(R.id.show_me_tv);
			mShowMeHow_Tv.setVisibility(View.VISIBLE);
			mShowMeHow_Tv.setOnClickListener(this);
		}else if(sn.substring(sn.length()-1).equals("0"))
		{
			// Needs at least seven characters; the character at index 6 being "2" together with
			// model "1" picks the blue animation, anything else the green one.
			if(sn.substring(6,7).equals("2")&&snModel.equals("1")) anim = R.anim.ap_blue_flashing;
			else anim = R.anim.ap_green_flashing;
		}
		else {
		    Config.scannSnDeviceResult(sn);
			anim = R.anim.smart_link_flashing;
		} 
			
		// The drawable name is imagePath plus "b"; for example, "plug" looks up R.drawable.plugb.
		int resId=getDrawableId(Config.mDeviceInfo.imagePath+"b");
		mDeviceIcon_iv.setImageDrawable(getResources().getDrawable(resId));
		
	}
	
	/**
	 * Reads the static int field of R.drawable by reflection; a missing name falls back to
	 * wifi_more.
	 */
	public int getDrawableId(String imagePath) {
		try {
			return drawableClass.getDeclaredField(imagePath).getInt(null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return R.drawable.wifi_more;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set and started on every resume, so coming back to the screen restarts the flashing.
		mDeviceIcon_iv.setBackgroundResource(anim);
		animDrawable = (AnimationDrawable) mDeviceIcon_iv.getBackground();
		animDrawable.start();
	}

	Handler handler =  new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEACHER_PLC_DEVICE:
				if (udpBroadcast == null) {
					udpBroadcast = new UdpBroadcast2(AddNetWorkGuidiAcitivity.this);
				}
				udpBroadcast.SearchDev(handler, Config.BROADCAST_ADDRESS, "",snModel);
				break;
			case Config.SEARCH_DEVICE:
				ProgressDialog.dismiss(AddNetWorkGuidiAcitivity.this);
				
				// The search reports its result as a String parsed as a float; for example, "1.2"
				// continues and "-1" opens the update prompt.
				if (Float.parseFloat((String)msg.obj) >= 0) {
					handler.sendEmptyMessage(START_NEXT_ACTIVITY);
				}else {
					updatePropmt();
				}
				
				break;
				
			case START_NEXT_ACTIVITY:
				// Clears the saved names under Config.sn+"name" and Config.sn+"1name" through
				// Config.sn+"6name" before moving on.
				SharedPreferencesUtil.removeData(AddNetWorkGuidiAcitivity.this, Config.sn + "name");
				for (int i = 0; i < 6; i++) {
					SharedPreferencesUtil.removeData(AddNetWorkGuidiAcitivity.this, Config.sn +(i + 1)+ "name");
				}
				startActivity(SearchRevogiPlugActivity.class);
				defaultFinish();
				StaticUtil.enterAnimation(AddNetWorkGuidiAcitivity.this);
				break;
			case Config.TIME_OUT:
				mTimeOutCount++;
				// The counter is 1, 2 and 3 on the first three timeouts, each of which retries
				// after one second; the fourth stops the search and shows the time-out toast.
				if (mTimeOutCount > 3) {
					ProgressDialog.dismiss(AddNetWorkGuidiAcitivity.this);
					Toast.makeText(getApplication(), R.string.tiem_out, Toast.LENGTH_LONG).show();
				}else {
					handler.sendEmptyMessageDelayed(SEACHER_PLC_DEVICE, 1000);
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The socket closes on the callback that follows a loss of focus, which is when focus
		// comes back.
		if(!mHasFoucs){
			if (udpBroadcast != null) {
				udpBroadcast.closeUdpSocket();
			}
		}
		mHasFoucs = hasFocus ;
	}
	
	/**
	 * OK opens the update screen with request code 1, which onActivityResult reads.
	 */
	public void updatePropmt() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.update_Propmt);
		builder.setMessage(R.string.update_message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(AddNetWorkGuidiAcitivity.this,
						UpdateRevogiPlugActivity.class);
				startActivityForResult(intent, 1);

			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1 from the update screen triggers a reset; other results are ignored.
		if (requestCode == 1)
			switch (resultCode) {
			case 1:
				resetDevice(Config.sn);
				break;

			default:
				break;
			}
	}
	
	/**
	 * The reset URL is built from the serial and then wrapped with the restart command. Success
	 * and error both send START_NEXT_ACTIVITY, and the task runs on a new cached thread pool.
	 */
	public void resetDevice(String sn) {
		String url = null;
		url = UrlCombin.plcResetDevice(sn);
		url = UrlCombin.combinUrl(UrlCombin.CMD_RESTART_DEVICE, url);
		GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(this, url, new ICallback() {

			@Override
			public void onFinished(Object obj) {
				Message msg = Message.obtain();
				msg.obj = obj;
				msg.what = START_NEXT_ACTIVITY;
				handler.sendMessage(msg);
				
			}

			@Override
			public void onError(Object obj) {
				handler.sendEmptyMessage(START_NEXT_ACTIVITY);
				
			}
		});
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	public void doing() {
	}

}
