/*
 * Lets a logged-in user change the account password. eventOk hashes the typed current password
 * with MD5 and checks it against the one held in Config.globalUserInfo. It then requires a
 * non-empty new password that matches the confirmation, shows a progress dialog and sends a
 * CHANGE_PASSWORD request through Config.sendMsg. The reply arrives on handler, which this screen
 * publishes through Config.changePasswordHandler and withdraws in onDestroy. A 200 status saves
 * the new hash to the local database and logs the user out, while codes 402 and 400 show error
 * dialogs. Each field has a clear button whose visibility follows focus and text.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.ProgressDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.mywatt.home.R;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class ChangePasswordActivity extends BaseActivity implements View.OnFocusChangeListener
{

	private RelativeLayout titleRl;

	private TextView titleNameTv;

	private EditText currentPasswordEt;

	private EditText newPasswordEt;

	private EditText confirmPasswordEt;

	private Button currentPasswordCleanBt;

	private Button newPasswordCleanBt;

	private Button confirmPasswordCleanBt;

	private RelativeLayout errorRl;

	private TextView errorTv;

	private Button okBt;

	// Snapshots of the three fields, taken when OK is pressed; newPassword is read again after a
	// successful reply.
	private String currentPassword;

	private String newPassword;

	private String confirmPassword;

	// Set in inits and used by onTouchEvent to hide the soft keyboard.
	private InputMethodManager manager;

	private CustomDialog.Builder builder;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.change_password_current_password_clean:
			// Clearing the text fires MyTextWatcher, which hides this button and the error row.
			currentPasswordEt.setText("");
			break;
		case R.id.change_password_new_password_clean:
			newPasswordEt.setText("");
			break;
		case R.id.change_password_confirm_new_password_clean:
			confirmPasswordEt.setText("");
			break;
		case R.id.change_password_ok:
			eventOk();
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// A field's clear button shows only while that field has focus and holds text; losing
		// focus always hides it.
		switch (v.getId())
		{
		case R.id.change_password_current_password:
			if (hasFocus && !currentPasswordEt.getText().toString().isEmpty())
			{
				currentPasswordCleanBt.setVisibility(View.VISIBLE);
			}
			else
			{
				currentPasswordCleanBt.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.change_password_new_password:
			if (hasFocus && !newPasswordEt.getText().toString().isEmpty())
			{
				newPasswordCleanBt.setVisibility(View.VISIBLE);
			}
			else
			{
				newPasswordCleanBt.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.change_password_confirm_new_password:
			if (hasFocus && !confirmPasswordEt.getText().toString().isEmpty())
			{
				confirmPasswordCleanBt.setVisibility(View.VISIBLE);
			}
			else
			{
				confirmPasswordCleanBt.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Published again on every resume so replies reach this screen's handler; onDestroy sets
		// it back to null.
		Config.changePasswordHandler = handler;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Config.changePasswordHandler = null;
	}

	@Override
	protected void getLayout()
	{
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_change_password);
		initTitleLayout();
	}

	@Override
	protected void initViews()
	{
		titleRl = (RelativeLayout) findViewById(R.id.title_rl);
		titleNameTv = (TextView) findViewById(R.id.title_name);
		currentPasswordEt = (EditText) findViewById(R.id.change_password_current_password);
		newPasswordEt = (EditText) findViewById(R.id.change_password_new_password);
		confirmPasswordEt = (EditText) findViewById(R.id.change_password_confirm_new_password);
		currentPasswordCleanBt = (Button) findViewById(R.id.change_password_current_password_clean);
		newPasswordCleanBt = (Button) findViewById(R.id.change_password_new_password_clean);
		confirmPasswordCleanBt = (Button) findViewById(R.id.change_password_confirm_new_password_clean);
		errorRl = (RelativeLayout) findViewById(R.id.current_password_error_hint_rl);
		errorTv = (TextView) findViewById(R.id.current_password_error_hint);
		okBt = (Button) findViewById(R.id.change_password_ok);
	}

	@Override
	protected void initEvents()
	{
		okBt.setOnClickListener(this);
		newPasswordEt.addTextChangedListener(new MyTextWatcher(newPasswordEt));
		currentPasswordEt.addTextChangedListener(new MyTextWatcher(currentPasswordEt));
		confirmPasswordEt.addTextChangedListener(new MyTextWatcher(confirmPasswordEt));
		newPasswordEt.setOnFocusChangeListener(this);
		confirmPasswordEt.setOnFocusChangeListener(this);
		currentPasswordEt.setOnFocusChangeListener(this);
		currentPasswordCleanBt.setOnClickListener(this);
		newPasswordCleanBt.setOnClickListener(this);
		confirmPasswordCleanBt.setOnClickListener(this);
	}

	@Override
	protected void inits()
	{
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		titleNameTv.setText(R.string.change_password);
		Config.changePasswordHandler = handler;
	}

	/**
	 * 确定
	 */
	private void eventOk()
	{
		currentPassword = currentPasswordEt.getText().toString();
		newPassword = newPasswordEt.getText().toString();
		confirmPassword = confirmPasswordEt.getText().toString();

		// The checks run in order and stop at the first failure: an empty or wrong current
		// password, then an empty new password, then a new password that differs from the
		// confirmation. An empty confirmation with a non-empty new password fails the last check.
		if (currentPassword.isEmpty() || !StaticUtil.getMD5Str(currentPassword).equals(Config.globalUserInfo.getPassWord()))// 输入当前密码错误
		{
			errorRl.setVisibility(View.VISIBLE);
			errorTv.setText(R.string.current_password_error);
			return;
		}

		if (newPassword.isEmpty())
		{
			errorRl.setVisibility(View.VISIBLE);
			errorTv.setText(R.string.new_password_empty);
			return;
		}

		if (!newPassword.equals(confirmPassword))
		{
			errorRl.setVisibility(View.VISIBLE);
			errorTv.setText(R.string.signup_password_different);
			return;
		}

		ProgressDialog.show(this);
		// Sends the account name, the stored password hash as the old password and the new
		// password as typed. The progress dialog stays up until handler sees CHANGE_PASSWORD_DATA
		// or NOTNET.
		Config.sendMsg(Config.CHANGE_PASSWORD, Config.globalUserInfo.getUserAccount(), Config.globalUserInfo.getPassWord(), newPassword, this);
	}

	// Handles results posted to Config.changePasswordHandler. For CHANGE_PASSWORD_DATA, arg1
	// carries the status code and obj the response. NOTNET reports no network, and both cases
	// dismiss the progress dialog first.
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case Config.CHANGE_PASSWORD_DATA:
				ProgressDialog.dismiss(ChangePasswordActivity.this);
				disposeResopnseChangePassword(msg.arg1, msg.obj);
				break;
			case Config.NOTNET:
				ProgressDialog.dismiss(ChangePasswordActivity.this);
				StaticUtil.notNet(ChangePasswordActivity.this);
				break;
			}
		}
	};

	private void disposeResopnseChangePassword(int rescode, Object response)
	{

		// 200 goes on to backLoginActivity, 402 and 400 each show their own error dialog, and any
		// other code shows nothing further.
		if (rescode == 200)// 修改密码成功
		{
			backLoginActivity();
		}
		else if (rescode == 402)
		{
			StaticUtil.showCustomDialog(this, R.string.account_password_error);
		}
		else if (rescode == 400)
		{
			StaticUtil.showCustomDialog(this, R.string.login_error);
		}
	}

	/**
	 * 全局触摸事件
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The activity gets a touch event only when no view consumed it, so a press on empty space
		// hides the keyboard of the focused field. It is skipped when there is no focused view or
		// window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
			{
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);

	}

	/**
	 * 修改密码成功后退出账号
	 */
	private void backLoginActivity()
	{
		// The new MD5 hash is set in memory first, so the update of the passWord column below
		// writes the new hash.
		Config.globalUserInfo.setPassWord(StaticUtil.getMD5Str(newPassword));
		DbUtils db = DbUtils.create(this);
		try
		{
			db.update(Config.globalUserInfo, "passWord");
			// Runs only if the update succeeded; a DbException is printed and the logout below
			// still happens.
			initAccountInfos(); 
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		// Same logout steps as the settings screen's exit dialog, except that RevogiHomeActivity
		// is started with Config.BACKLOGINACTIVITY.
		Config.hswitchs.clear();
		Intent intent = new Intent("exit_account");
		sendBroadcast(intent);
		startActivity(RevogiHomeActivity.class, Config.BACKLOGINACTIVITY);
		SharedPreferencesUtil.setData(this, "accountFlag", -1);
		defaultFinish();
	}

	// Keeps one field's clear button in step with its text; the field passed in decides which
	// button is toggled, by reference comparison.
	public class MyTextWatcher implements TextWatcher
	{

		private EditText editText;

		public MyTextWatcher(EditText editText)
		{
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			// Any edit to any of the three fields hides the error row left by the last OK press.
			errorRl.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (editText == currentPasswordEt)
			{
				if (s.length() == 0)
				{
					currentPasswordCleanBt.setVisibility(View.INVISIBLE);
				}
				else
				{
					currentPasswordCleanBt.setVisibility(View.VISIBLE);
				}
			}
			else if (editText == newPasswordEt)
			{
				if (s.length() == 0)
				{
					newPasswordCleanBt.setVisibility(View.INVISIBLE);
				}
				else
				{
					newPasswordCleanBt.setVisibility(View.VISIBLE);
				}
			}
			else if (editText == confirmPasswordEt)
			{
				if (s.length() == 0)
				{
					confirmPasswordCleanBt.setVisibility(View.INVISIBLE);
				}
				else
				{
					confirmPasswordCleanBt.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void doing()
	{
		startIntenteService();
	}

}
