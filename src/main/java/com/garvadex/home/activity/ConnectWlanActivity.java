/*
 * Collects the Wi-Fi name and password for the next setup screen and remembers passwords per
 * network name in shared preferences. inits loads the saved list, then, depending on
 * Config.addNetWrok_type, either fills in the name from Config.getSSid or asks for an access-point
 * list over Volley. The Volley callbacks pass the reply to handler on the main thread, and
 * parseApList fills Config.apSignalList and preselects the entry that matches Config.currentSsId.
 * Choosing a network or ticking the checkbox updates mWifiList through checkWifiName and
 * removeWifiInfo, onPause writes the list back, and the next button checks the password length
 * before starting SearchRevogiPlugActivity.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.smartlinklib.SmartLinkManipulator;
import com.garvadex.home.actions.Config;
import com.garvadex.home.adapter.WifiOptionsAdapter;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.bean.WifiInfo;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.CustomAnimation;
import com.garvadex.home.utils.JsonObjectDefaultGetRequest;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.ProgressDialog;
import com.mywatt.home.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ConnectWlanActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView mWifi_Name_Tv;

	private EditText mWifi_Pwd_et;

	private CheckBox mNextRecordPwd_Tv;

	private ImageButton mSelectWifi_ib;

	private ImageButton mDisplayPwd_ib;

	private Button mButtomPicBt;

	// Remembered networks, each a WifiInfo with a name and password; read in inits and written
	// back on every pause.
	public List<WifiInfo> mWifiList;

	private PopupWindow mSelectPopupWindow;

	private ListView mWifiListView;

	private View mparentView;

	// Entry for the name currently shown; saveData copies the typed password into it before
	// storing.
	private WifiInfo wifiInfo;

	private Context mContext;

	public final String TAG = "ConnectWlanActivity";

	private JsonObjectDefaultGetRequest req;

	// GET_APWIFI and ERROR are the message codes the Volley callbacks post to handler.
	public final int GET_APWIFI = 0x05;

	public final int ERROR = 0x08;

	// Set only inside the parse loop, so it stays false when the reply holds no entries, and the
	// picker stays closed.
	private boolean hasApList = false;

	int mSelectWifiWidth = 0;

	private InputMethodManager manager;

	private RelativeLayout mWifiName_Rl;

	// Copy of Config.addNetWrok_type; "1" skips both the access-point list and the password
	// checks.
	private String scannResult;

	// Index of the chosen entry in Config.apSignalList, or -1 while none is chosen; the next
	// button refuses to go on at -1 unless scannResult is "1".
	int mPosition = -1;

	// Chosen access point; its security string selects the password-length rule.
	private Config.ApSignal mApSignal;

	boolean isConncting = false;

	SmartLinkManipulator sm;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 弹出WiFi列表
			case R.id.wifi_name_rl:
				// The list is only opened after an access-point list has loaded with at least one
				// entry, because hasApList is set inside that loop.
				if (hasApList) {
					CustomAnimation.rotateAnimation(mSelectWifi_ib);
					initPopuWindow();
				}
				break;

			case R.id.wlan_display_ib: // 显示/隐藏
				if (!isDisPlayPwd) { // 显示密码
					mWifi_Pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else { // 隐藏密码
					mWifi_Pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				if (mWifi_Pwd_et.getText().length() > 0) {
					mWifi_Pwd_et.setSelection(mWifi_Pwd_et.getText().length()); // 光标放到EditText最后
				}
				isDisPlayPwd = !isDisPlayPwd;
				mWifi_Pwd_et.postInvalidate();
				break;

			case R.id.next_record_pwd_rb:
				String passWord = mWifi_Pwd_et.getText().toString().trim();
				String name = mWifi_Name_Tv.getText().toString();
				// Ticking needs a non-empty trimmed password and a name; for example name "Home"
				// with an empty password gives a toast and leaves isKeepPwd false.
				if (!isKeepPwd) {
					if (passWord.length() > 0 && !"".equals(name)) {
						isKeepPwd = true;
						wifiInfo = new WifiInfo(mWifi_Name_Tv.getText().toString(), mWifi_Pwd_et.getText().toString().trim());
						mWifiList.add(wifiInfo);
						checkWifiName(wifiInfo);
					} else {
						Toast.makeText(mContext, R.string.wifi_not_null, Toast.LENGTH_LONG).show();
					}
				} else {
					// Unticking drops the saved entry for this SSID from the in-memory list; the
					// stored list is rewritten without it when the screen pauses.
					removeWifiInfo(wifiInfo);
					isKeepPwd = false;
				}
				// The box is set from isKeepPwd afterwards, so a rejected tick does not stay
				// shown.
				mNextRecordPwd_Tv.setChecked(isKeepPwd);
				break;

			case R.id.buttom_pic_bt:
				String pwd = mWifi_Pwd_et.getText().toString().trim();
		 
				if("1".equals(scannResult)) {
					startActity();
				} else {
					if (mPosition == -1) {
						Toast.makeText(mContext, R.string.please_pwd, Toast.LENGTH_LONG).show();
					} else {
						// The code must be numeric or parseInt throws. 0 needs no password, 1
						// needs at least 5 characters, any other value needs 8 to 63; for example
						// security "3" with a 7-character password only shows the eight_pwd toast.
						int security = Integer.parseInt(mApSignal.security);
						switch (security) {
							case 0: // 不需要密码
								startActity();
								break;
							case 1:
								if (pwd.length() < 5)
									Toast.makeText(mContext, R.string.wep_way, Toast.LENGTH_LONG).show();
								else {
									startActity();
								}
								break;
							default:
								if (pwd.length() < 8 || pwd.length() > 63) {
									Toast.makeText(mContext, R.string.eight_pwd, Toast.LENGTH_LONG).show();
								} else {
									startActity();
								}
								break;
						}
					}
				}
				break;

			case R.id.title_right: // 获取当前wifi信息
				getAPWifiSignal();
				break;
			case R.id.title_left:
				onBackPressed();
				break;
		}
	}

	// Sends the untrimmed password text, and an empty security string when no access point was
	// chosen, as on the "1" path.
	public void startActity() {
		Intent intent = new Intent();
		intent.setClass(mContext, SearchRevogiPlugActivity.class);
		intent.putExtra("scannResult", scannResult);
		intent.putExtra("SSID", mWifi_Name_Tv.getText().toString());
		intent.putExtra("PWD", mWifi_Pwd_et.getText().toString());
		intent.putExtra("security", mApSignal == null ? "" : mApSignal.security);
		startActivity(intent);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The list is written on every pause, so an unticked password is forgotten too.
		saveData();
	}
	// Passes the same activity that getAPWifiSignal gave to addToRequestQueue, so its request is
	// dropped with the screen.
	@Override
	protected void onDestroy() {
		 super.onDestroy();
		 MyApplication.getInstance().cancelPendingRequests(this);
	}
	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.edit_text);
		setContentView(R.layout.activity_conntect_wlan);
		mContext = this;
		initTitleLayout();
	}

	@Override
	protected void initViews() {
		mWifi_Name_Tv = (TextView) findViewById(R.id.wifi_name_ed); // 输入SSID
		mWifi_Pwd_et = (EditText) findViewById(R.id.wifi_pwd_ed); // 输入密码
		mNextRecordPwd_Tv = (CheckBox) findViewById(R.id.next_record_pwd_rb); // 记住密码
		mSelectWifi_ib = (ImageButton) findViewById(R.id.select_wifi_ib); // 选择WiFi按钮
		mDisplayPwd_ib = (ImageButton) findViewById(R.id.wlan_display_ib); // 显示隐藏密码
		mparentView = findViewById(R.id.parent_view); // 根视图
		mButtomPicBt = (Button) findViewById(R.id.buttom_pic_bt); // 下一步
		titleLeftTv.setBackgroundResource(R.drawable.signup_arrow_select);
		mWifiName_Rl = (RelativeLayout) findViewById(R.id.wifi_name_rl);
	}

	@Override
	protected void initEvents() {
		mDisplayPwd_ib.setOnClickListener(this);
		mNextRecordPwd_Tv.setOnClickListener(this);
		mButtomPicBt.setOnClickListener(this);
		mWifiName_Rl.setOnClickListener(this);
	}

	@Override
	protected void inits() {
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		titleRl.setBackgroundColor(getResources().getColor(R.color.background));
		titleNameTv.setVisibility(View.INVISIBLE);
		mButtomPicBt.setText(R.string.next);
		// readWifiInfo calls mWifiList.clear() before reading, so the list must exist first; the
		// returned list then replaces it.
		mWifiList = new ArrayList<WifiInfo>();
		mWifiList = readWifiInfo();  
		scannResult = Config.addNetWrok_type;
		// With a null type neither branch runs, and the only change is that the name field is
		// disabled.
		if (scannResult != null) {
			mWifi_Name_Tv.setEnabled(false);
			if("1".equals(scannResult)) {
				String ssid = Config.getSSid(mContext);
				mWifi_Name_Tv.setText(ssid);
				mSelectWifi_ib.setVisibility(View.GONE);
				// Starts with an empty password; checkWifiName fills in a saved one and sets
				// isKeepPwd when the name is known.
				wifiInfo = new WifiInfo(ssid, "");
				checkWifiName(wifiInfo);
				mNextRecordPwd_Tv.setChecked(isKeepPwd);
			}  else if ("0".equals(scannResult)) {
				mSelectWifi_ib.setClickable(false);
				mSelectWifi_ib.setFocusable(false);
				titleRightTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.refresh));
				// On the "0" path the list is fetched at once; the title's right button calls
				// getAPWifiSignal again to refresh it.
				getAPWifiSignal();
			}
		}
	}

	private boolean isKeepPwd = false;

	private boolean isDisPlayPwd = false;

	// When keeping, the stored entry with the same name is removed and the current one appended,
	// then the whole list is written.
	private void saveData() {
		if (isKeepPwd) {
			// The password as typed now replaces the one saved for this SSID.
			wifiInfo.setPwd(mWifi_Pwd_et.getText().toString().trim());
			removeWifiInfo(wifiInfo);
			mWifiList.add(wifiInfo);
		}
		SaveWifiInfo();
	}

	// Removes only the first entry whose name matches; a null argument does nothing.
	public void removeWifiInfo(WifiInfo wifiInfo) {
		if (wifiInfo != null)
			for (int i = 0; i < mWifiList.size(); i++) {
				if (wifiInfo.name.equals(mWifiList.get(i).name)) {
					mWifiList.remove(i);
					break;
				}
			}
	}

	// On the first name match it copies the stored password into the given object, puts that
	// object in the list in place of the old entry, sets isKeepPwd and shows the password. With no
	// match nothing changes, isKeepPwd included, which is why setWifi_SSid clears it first.
	public void checkWifiName(WifiInfo wifiInfo) {
		for (int i = 0; i < mWifiList.size(); i++) {
			if (wifiInfo.name.equals(mWifiList.get(i).name)) {
				String pwd = mWifiList.get(i).pwd;
				wifiInfo.setPwd(pwd);
				mWifiList.remove(i);
				isKeepPwd = true;
				mWifiList.add(wifiInfo);
				mWifi_Pwd_et.setText(wifiInfo.pwd);
				break;
			}
		}
	}

	// clear() empties the whole "scenelist" file before the single wifiList key is written; commit
	// writes synchronously.
	public void SaveWifiInfo() {
		SharedPreferences mySharedPreferences = getSharedPreferences("scenelist", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mySharedPreferences.edit();
		edit.clear();
		String liststr = SceneList2String(mWifiList);
		edit.putString("wifiList", liststr);
		edit.commit();
	}

	// If decoding fails, String2SceneList returns null and an empty list is used instead, so the
	// caller always gets a list.
	public List<WifiInfo> readWifiInfo() {
		mWifiList.clear();
		SharedPreferences sharedPreferences = getSharedPreferences("scenelist", Context.MODE_PRIVATE);
		String liststr = sharedPreferences.getString("wifiList", "");
		List list = String2SceneList(liststr);
		if (list == null) {
			list = new ArrayList<WifiInfo>();
		}
		return list;
	}

	// Base64-decodes the text, then reads one serialized List with Java serialization; any listed
	// exception is printed and null is returned.
	public List String2SceneList(String SceneListString) {
		List SceneList = null;
		try {
			byte[] mobileBytes = Base64.decode(SceneListString.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
			SceneList = (List) objectInputStream.readObject();

			objectInputStream.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return SceneList;
	}

	// Java-serializes the list and Base64-encodes the bytes; on IOException the empty string is
	// returned and stored.
	public String SceneList2String(List SceneList) {
		String SceneListString = "";
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(SceneList);
			SceneListString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return SceneListString;
	}

	// Shows the progress dialog, which both handler branches dismiss; the command goes out with an
	// empty JSON object as its parameters.
	public void getAPWifiSignal() {
		ProgressDialog.show(mContext);

		String url = UrlCombin.combinUrl(UrlCombin.CMD_GET_APWIFI, new JSONObject().toString());
		req = new JsonObjectDefaultGetRequest(Method.GET, url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i(getClass().getName(), response.toString());
				Message msg = Message.obtain();
				msg.obj = response;
				msg.what = GET_APWIFI;
				handler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(ERROR);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, this);
	}

	// Created with the no-argument constructor while the activity is built, so it runs on the main
	// thread and may touch views. Message 273 opens SearchRevogiPlugActivity without extras and
	// finishes this screen.
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_APWIFI:
					ProgressDialog.dismiss(mContext);
					parseApList(msg);
					break;
				case ERROR:
					ProgressDialog.dismiss(mContext);
					Toast.makeText(getApplication(), R.string.get_wifiInfo_failure, Toast.LENGTH_LONG).show();
					break;
				case 273:
					startActivity(SearchRevogiPlugActivity.class);
					defaultFinish();
					StaticUtil.enterAnimation(ConnectWlanActivity.this);
					break;
			}
		}
	};

	// "data" holds a JSON object as a string, and its "signal" holds the array as a string, so
	// each is parsed again. The shared list is cleared before refilling. If "data" cannot be
	// parsed, the list is left untouched and ERROR is posted; a failure inside the loop keeps the
	// entries read so far.
	private void parseApList(Message msg) {
		JSONObject dataObj;
		try {
			dataObj = new JSONObject(((JSONObject) msg.obj).getString("data"));
			JSONArray array = new JSONArray(dataObj.getString("signal"));
			Config.apSignalList.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject signalObject = array.getJSONObject(i);
				Config.ApSignal apSignal = new Config.ApSignal();
				apSignal.ssid = signalObject.getString("ssid");
				// The match is tested before range and security are read, but mApSignal refers to
				// the same object, so it has security once this pass ends; for example a match at
				// index 2 sets mPosition to 2.
				if (Config.currentSsId.equals(apSignal.ssid)) { // 当前连接上的Wifi
					mApSignal = apSignal; // 默认选上
					mPosition = i;
					mWifi_Name_Tv.setText(apSignal.ssid); // 当前连接上的SSid
					setWifi_SSid(apSignal);
				}
				apSignal.range = signalObject.getString("range");
				apSignal.security = signalObject.getString("security");
				Config.apSignalList.add(apSignal);
				hasApList = true;
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(ERROR);
			e.printStackTrace();
		}

	}

	// A new popup and adapter are built on each open; focusable with a background drawable, so a
	// touch outside closes it and the arrow turns back.
	private void initPopuWindow() {
		View optionsView = this.getLayoutInflater().inflate(R.layout.wifi_options, null);
		mWifiListView = (ListView) optionsView.findViewById(R.id.wifi_list_lv);
		WifiOptionsAdapter optionsAdapter = new WifiOptionsAdapter(this, Config.apSignalList);
		mWifiListView.setAdapter(optionsAdapter);
		mSelectPopupWindow = new PopupWindow(optionsView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mWifiListView.setOnItemClickListener(this);
		mSelectPopupWindow.setOutsideTouchable(true);
		mSelectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mSelectPopupWindow.showAsDropDown(mparentView, 0, 0);
		mSelectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				CustomAnimation.rotateBackAnimation(mSelectWifi_ib);
			}

		});

	}

	// The password is cleared only when a different position is chosen; setWifi_SSid may then fill
	// in a saved one.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mSelectPopupWindow.dismiss();
		mApSignal = Config.apSignalList.get(position);
		mWifi_Name_Tv.setText(mApSignal.ssid);
		if (mPosition != position) {
			mPosition = position;
			mWifi_Pwd_et.setText("");
		}
		setWifi_SSid(mApSignal);
	}

	// Clears isKeepPwd before the lookup so the box shows unticked for a name with no saved entry.
	private void setWifi_SSid(Config.ApSignal mApSignal) {
		isKeepPwd = false;
		wifiInfo = new WifiInfo(mApSignal.ssid, "");
		checkWifiName(wifiInfo);
		mNextRecordPwd_Tv.setChecked(isKeepPwd);
	}

	@Override
	public void doing() {
		
	}

	// A touch-down that no child view consumes hides the soft keyboard from the focused view.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
		return super.onTouchEvent(event);
	}
}
