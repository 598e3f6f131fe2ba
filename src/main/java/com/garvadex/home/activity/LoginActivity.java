/*
 * Runs the email-and-password login screen: eventLogin checks the form, hashes the password and
 * picks a server URL, then sends a chain of requests through Config.sendMsg. The handler,
 * published as Config.loginHandler while the screen is resumed, receives each result and starts
 * the next step: the slave-server lookup sets UrlCombin.SERVER_URL and asks for a login key, the
 * key response sends the login, and a successful login saves the user and opens MainActivity. The
 * shared state across these steps is userInfo, the static UrlCombin.SERVER_URL, and the
 * usedSavedServer flag, which allows one retry with the default server after a network failure.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.adapter.AccountListAdapter;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.bean.UserInfo;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.CustomAnimation;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.ProgressDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.mywatt.home.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener {

	private EditText accountEt, passwordEt;
	private Button accountCleanBt, passwordCleanBt;
	private TextView forgetPasswordTv;
	private Button loginBt;
	private ImageView facebookIv, twitterIv, googleIv, sinaIv, qqIv, wechatIv;
	private CheckBox mAutomaticLogCb;
	private View lineVw;
	
	private ImageButton loginAccountSelectIb;
	
	protected String picturePath = "";
	private String prefix = "";
	private UserInfo userInfo = new UserInfo();

	private InputMethodManager manager;
	
	private int accountFlag;
	private String key;

	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	// Sends each result code to its handler, passing the HTTP-style status in arg1 and the
	// response JSON in obj.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Config.LOGINDATA: // 登录的返回结果
				disposeResopnseLogin(msg.arg1, (JSONObject) msg.obj);
				break;

			case Config.GET_LOGIN_KEY_DATA: // 获取登录key的返回结果
				disposeResopnseGetLoginKey(msg.arg1, (JSONObject) msg.obj);
				break;
				
			case Config.SLAVESERVERDATA: // 获取服务器地址的返回结果
				disposeResopnseSlaveServer(msg.arg1, (JSONObject) msg.obj);
				break;
				
			case Config.NOTNET: // 请求失败
				ProgressDialog.dismiss(LoginActivity.this);
				SharedPreferencesUtil.removeData(LoginActivity.this, userInfo.getUserAccount());
				// When a server URL saved for this account fails, the flag is turned off and the
				// default URL is tried through a new slave-server lookup. This retry happens only
				// once, because a second failure finds the flag false and shows the no-network
				// notice.
				if (usedSavedServer) {
					usedSavedServer = !usedSavedServer;
					UrlCombin.SERVER_URL="http://en.homeserver.example:80//services/ajax.html";
					Config.sendMsg(Config.SLAVESERVER, userInfo.getUserAccount(), "", LoginActivity.this);
				} else {
					StaticUtil.notNet(LoginActivity.this);
				}
				break;
			}
		}

	};
	// Set to true only when the current attempt uses the server URL stored for this account, and
	// cleared on fallback or on success.
	boolean usedSavedServer = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and clearing in onDestroy means responses are delivered only to a live
		// screen.
		Config.loginHandler = handler;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Config.loginHandler = null;
	}

	@Override
	protected void getLayout() {
		StaticUtil.setTint(LoginActivity.this, R.color.line);
		this.setContentView(R.layout.activity_login);
	}

	@Override
	protected void initViews() {
		accountEt = (EditText) findViewById(R.id.login_account);
		passwordEt = (EditText) findViewById(R.id.login_password);
		passwordEt.addTextChangedListener(new MyTextWatcher(passwordEt));
		accountEt.addTextChangedListener(new MyTextWatcher(accountEt));

		accountCleanBt = (Button) findViewById(R.id.login_account_clean);
		passwordCleanBt = (Button) findViewById(R.id.login_password_clean);
		forgetPasswordTv = (TextView) findViewById(R.id.login_forget_password);
		loginBt = (Button) findViewById(R.id.login_login);

		facebookIv = (ImageView) findViewById(R.id.login_facebook);
		twitterIv = (ImageView) findViewById(R.id.login_twitter);
		googleIv = (ImageView) findViewById(R.id.login_google);
		sinaIv = (ImageView) findViewById(R.id.login_sina);
		qqIv = (ImageView) findViewById(R.id.login_qq);
		wechatIv = (ImageView) findViewById(R.id.login_wechat);

		mAutomaticLogCb = (CheckBox) findViewById(R.id.automaticLogin_cb);
		
		loginAccountSelectIb = (ImageButton) findViewById(R.id.login_account_select);
		
		lineVw = findViewById(R.id.login_line);
	}

	@Override
	protected void initEvents() {
		forgetPasswordTv.setOnClickListener(this);
		loginBt.setOnClickListener(this);

		accountCleanBt.setOnClickListener(this);
		passwordCleanBt.setOnClickListener(this);

		facebookIv.setOnClickListener(this);
		twitterIv.setOnClickListener(this);
		googleIv.setOnClickListener(this);
		sinaIv.setOnClickListener(this);
		qqIv.setOnClickListener(this);
		wechatIv.setOnClickListener(this);

		loginAccountSelectIb.setOnClickListener(this);
		
		mAutomaticLogCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton v, boolean isClicked) {
				// Keeps userInfo in step with the checkbox so the auto-login choice reaches the
				// saved record.
				userInfo.setAutomaticLogin(isClicked);
			}
		});
	}

	@Override
	protected void inits() {
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The account drop-down button is shown only when at least one stored account is not a
		// third-party login.
		if (getCount(Config.accountInfos) > 0)
			loginAccountSelectIb.setVisibility(View.VISIBLE);
	}
	
	// Counts the accounts whose isThirdLogin flag is false. For example, a list with two email
	// accounts and one third-party account returns 2.
	public int getCount(List<UserInfo> users) {
		int count = 0;
		for (UserInfo userInfo : users) {
			if (!userInfo.getIsThirdLogin())
				count++;
		}

		return count;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.login_forget_password: // 忘记密码
			// Unhooks the handler so no login result arrives while the password screen is in
			// front; onResume registers it again on return.
			Config.loginHandler = null;
			startActivity(PasswordActivity.class);
			break;

		case R.id.login_account_clean: // 清除用户名的点击事件
			accountEt.setText("");
			break;

		case R.id.login_account_select: // 账户选择
			CustomAnimation.rotateAnimation(loginAccountSelectIb);
			eventAccountSelect();
			break;

		case R.id.login_password_clean: // 清除密码的点击事件
			passwordEt.setText("");
			break;

		case R.id.login_login: // 登录的点击事件
			eventLogin();
			break;
		}
	}

	// Rebuilds userInfo from the form for a plain account, so the third-party flag is false and
	// the icon starts empty.
	private void eventLogin() {// 初始化用户信息
		userInfo.setUserAccount(accountEt.getText().toString());
		// Only the MD5 hash of the password is kept and sent.
		userInfo.setPassWord(StaticUtil.getMD5Str(passwordEt.getText()
				.toString()));
		userInfo.setAutomaticLogin(mAutomaticLogCb.isChecked());
		userInfo.setIsThirdLogin(false);
		userInfo.setUserIcon("");

		// The account must be non-empty and pass the email pattern check before any request is
		// made.
		if (!TextUtils.isEmpty(userInfo.getUserAccount())
				&& StaticUtil.matchEmail(userInfo.getUserAccount())) {
			if (userInfo.getPassWord().isEmpty()) {
				StaticUtil.showCustomDialog(this, R.string.signup_password_empty);
			} else {
				ProgressDialog.show(LoginActivity.this); // 转圈提示异步线程
				// The server URL saved under the account email after an earlier successful login;
				// an empty string means none was saved.
				String serverUrl = (String) SharedPreferencesUtil.getData(LoginActivity.this, userInfo.getUserAccount(), "");
				if (!"".equals(serverUrl)&&serverUrl.length()>0) {
					UrlCombin.SERVER_URL = serverUrl;
					usedSavedServer = true;
					// A saved server skips the lookup and goes straight to the login-key request.
					Config.sendMsg(Config.GET_LOGIN_KEY, userInfo.getUserAccount(), "", LoginActivity.this);
				} else {
					UrlCombin.SERVER_URL = "http://en.homeserver.example:80//services/ajax.html";
					Config.sendMsg(Config.SLAVESERVER, userInfo.getUserAccount(), "", LoginActivity.this);
				}
			}

		} else {
			StaticUtil.showCustomDialog(this, R.string.please_email_right);
		}
	}

	// Handles the slave-server lookup. On 200 it parses the nested "data" JSON string, points
	// SERVER_URL at the returned "url" and requests a login key. A 402 shows the email error, and
	// any other code or a parse failure ends the attempt with an error dialog.
	private void disposeResopnseSlaveServer(int code, JSONObject obj) {
		if (code == 200) {
			try {
				JSONObject json = new JSONObject(obj.getString("data"));
				UrlCombin.SERVER_URL = json.getString("url");
				Config.sendMsg(Config.GET_LOGIN_KEY, userInfo.getUserAccount(), "", LoginActivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
				ProgressDialog.dismiss(LoginActivity.this);
				StaticUtil.showCustomDialog(LoginActivity.this, R.string.account_password_error);
			}
		} else if (code == 402) {
			ProgressDialog.dismiss(LoginActivity.this);
			StaticUtil.showCustomDialog(LoginActivity.this,
					R.string.email_error);
		} else {
			ProgressDialog.dismiss(LoginActivity.this);
			StaticUtil.showCustomDialog(LoginActivity.this, R.string.login_error);
		}
	}

	// On 200 it reads "key" from the nested "data" JSON and sends the login with the account, the
	// hashed password, that key and the third-party flag.
	private void disposeResopnseGetLoginKey(int code, JSONObject obj) {
		if (code == 200) {
			try {
				JSONObject json = new JSONObject(obj.getString("data"));
				key = json.getString("key");
				Config.sendMsg(Config.LOGIN, userInfo.getUserAccount(),
						userInfo.getPassWord(), key, userInfo.getIsThirdLogin(), LoginActivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
				ProgressDialog.dismiss(LoginActivity.this);
				StaticUtil.showCustomDialog(LoginActivity.this,R.string.account_password_error);
			}
		} else {
			ProgressDialog.dismiss(LoginActivity.this);
			StaticUtil.showCustomDialog(LoginActivity.this, R.string.login_error);
		}
	}

	// Handles the final login reply. On success it records regid, the display name and the server
	// URL the reply assigns, then continues in startMainActivity. A 402 means wrong credentials,
	// and a 400 also drops the saved server URL for the account so the next attempt starts with a
	// fresh lookup.
	private void disposeResopnseLogin(int code, JSONObject json) {
		if (code == 200) {
			try {
				Config.regId = json.getString("regid");
				String showName = json.getString("name");
				if (showName.isEmpty()) {
					showName = userInfo.getUserAccount().substring(0,userInfo.getUserAccount().indexOf("@"));
				}
				userInfo.setShowName(showName);
				UrlCombin.SERVER_URL = json.getString("url");
				startMainActivity(json.getString("avatar"));
			} catch (JSONException e) {
				e.printStackTrace();
				ProgressDialog.dismiss(LoginActivity.this);
				StaticUtil.showCustomDialog(LoginActivity.this, R.string.login_error);
			}
		} else if (code == 402) {
			ProgressDialog.dismiss(LoginActivity.this);
			StaticUtil.showCustomDialog(LoginActivity.this,R.string.account_password_error);
		} else if (code == 400){
			SharedPreferencesUtil.removeData(LoginActivity.this, userInfo.getUserAccount());
			ProgressDialog.dismiss(LoginActivity.this);
			StaticUtil.showCustomDialog(LoginActivity.this, R.string.login_error);
		} else {
			ProgressDialog.dismiss(LoginActivity.this);
			StaticUtil.showCustomDialog(LoginActivity.this, R.string.login_error);
		}
	}

	// Finishes the login. It clears the retry flag and the handler, writes the user to the local
	// database, records which stored account is current under "accountFlag", saves the server URL
	// per account, and then replaces this screen with MainActivity.
	private void startMainActivity(String userIcon) {
		usedSavedServer = false;
		Config.loginHandler = null;
		ProgressDialog.dismiss(LoginActivity.this); // 隐藏进度条
		// 保存用户信息
		DbUtils db = DbUtils.create(LoginActivity.this);
		try {
			if (!"".equals(userIcon))
				userInfo.setUserIcon(parseUrl(userIcon));

			// Matches an existing row by account email, so logging in again updates that row
			// instead of adding a duplicate.
			UserInfo savedUser = db.findFirst(Selector.from(UserInfo.class).where("userAccount", "=",
					userInfo.getUserAccount()));
			if (savedUser != null) {
				// accountFlag is -1 for a third-party row. Otherwise it is the index in
				// Config.accountInfos of the entry with the same id, and it keeps its previous
				// value if no entry matches.
				if (savedUser.getIsThirdLogin())
					accountFlag = -1;
				else
					for (int i = 0; i < Config.accountInfos.size(); i++)
						if (Config.accountInfos.get(i).getId() == savedUser.getId())
							accountFlag = i;
				SharedPreferencesUtil.setData(LoginActivity.this, "accountFlag", accountFlag);
				// Copying the stored id onto userInfo makes update write to the existing row.
				userInfo.setId(savedUser.getId());
				db.update(userInfo);
			} else {
				db.save(userInfo);
				// A new account is appended, so its index is the old size. For example, with three
				// accounts already stored the flag becomes 3.
				Config.accountInfos.add(userInfo);
				SharedPreferencesUtil.setData(LoginActivity.this, "accountFlag", Config.accountInfos.size()-1);
			}
		} catch (DbException e) {
			Log.e("LoginActivity", "数据库错误");
			e.printStackTrace();
		}
		// Stores the server URL from the login reply under the account email, which eventLogin
		// reads back on the next login.
		SharedPreferencesUtil.setData(LoginActivity.this, userInfo.getUserAccount(), UrlCombin.SERVER_URL);
		Intent intent = new Intent();
		intent.putExtra("avatar", userIcon);
		intent.putExtra("account", userInfo.getUserAccount());
		intent.setClass(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		defaultFinish();
		StaticUtil.enterAnimation(LoginActivity.this);
	}

	@Override
	@SuppressLint("NewApi")
	public void onFocusChange(View v, boolean hasFocus) {
		// Shows a field's clear button only while that field has focus and contains text.
		switch (v.getId()) {
		case R.id.login_account:
			if (!hasFocus || accountEt.getText().toString().isEmpty())
				accountCleanBt.setVisibility(View.INVISIBLE);
			else
				accountCleanBt.setVisibility(View.VISIBLE);
			break;
		case R.id.login_password:
			if (!hasFocus || passwordEt.getText().toString().isEmpty())
				passwordCleanBt.setVisibility(View.INVISIBLE);
			else
				passwordCleanBt.setVisibility(View.VISIBLE);
			break;
		}

	}

	// Toggles the clear button of the field it watches. The field is identified by reference
	// against accountEt or passwordEt.
	public class MyTextWatcher implements TextWatcher {

		private EditText editText;

		public MyTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (editText == accountEt) {
				if (s.length() == 0) {
					accountCleanBt.setVisibility(View.INVISIBLE);
				} else {
					accountCleanBt.setVisibility(View.VISIBLE);
				}
			} else if (editText == passwordEt) {
				if (s.length() == 0) {
					passwordCleanBt.setVisibility(View.INVISIBLE);
				} else {
					passwordCleanBt.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	// A press on the screen that no view consumes closes the soft keyboard of the focused field.
	public boolean onTouchEvent(MotionEvent event) { // 点击屏幕时隐藏软键盘
		if ((event.getAction() == MotionEvent.ACTION_DOWN)
				&& (getCurrentFocus() != null)
				&& (getCurrentFocus().getWindowToken() != null))
			this.manager
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}
	 
	/**
	 * @Title: eventAccountSelect 
	 * @Description: 账户选择
	 * @return void
	 */
	private void eventAccountSelect() {

		// Shows the stored accounts in a drop-down the width of the account field, anchored below
		// the divider line. The adapter receives accountFlag so it can mark the current entry.
		View customBar = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_window_energy, null);

		ListView listView = (ListView) customBar.findViewById(R.id.energy_listView);
				
		AccountListAdapter adapter = new AccountListAdapter(this,Config.accountInfos, false, accountFlag);
		listView.setAdapter(adapter);

		final PopupWindow mPopupWindow = new PopupWindow(accountEt);
		mPopupWindow.setWidth(accountEt.getWidth());
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the popup dismiss it, together with
		// setOutsideTouchable.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setContentView(customBar);
		mPopupWindow.showAsDropDown(lineVw, 0, 0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped position indexes Config.accountInfos directly. The tapped account
				// fills the field with the cursor at the end, restores its auto-login choice, and
				// clears the password, which must be typed again.
				accountFlag = position;
				accountEt.setText(Config.accountInfos.get(position).getUserAccount());
				
				accountEt.setSelection(Config.accountInfos.get(position).getUserAccount().length());
				mAutomaticLogCb.setChecked(Config.accountInfos.get(position).getIsAutomaticLogin());
				passwordEt.setText("");
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Turns the selector arrow back however the popup closes, whether by a tap on an
				// item or a touch outside.
				CustomAnimation.rotateBackAnimation(loginAccountSelectIb);
			}
		});
	}
	
	@Override
	public void doing() {
	}
}
