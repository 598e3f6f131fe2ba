/*
 * Collects a feedback title and body and sends them, with Config.appCurrentVersion, as a FEEDBACK
 * request through Config.sendMsg; the handler registered in Config.helpAndFeedbackHandler shows
 * the outcome. Unsent text survives leaving the screen: both exit paths copy the fields into
 * Config.title and Config.content, and inits() restores them.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.ProgressDialog;
import com.mywatt.home.R;

@SuppressLint("HandlerLeak")
public class HelpAndFeedbackActivity extends BaseActivity {
	
	private EditText titleEt;
	private EditText contentEt;
	
	private CustomDialog.Builder builder;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left:
				// Same exit path as onKeyDown(): the fields are copied to Config as a draft that
				// inits() puts back on the next visit.
				defaultFinish();
				Config.title = titleEt.getText().toString();
				Config.content = contentEt.getText().toString();
				break;
			case R.id.title_right:
				eventSend();
				break;
			default:
				break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) {
				case Config.NOTNET:
					ProgressDialog.dismiss(HelpAndFeedbackActivity.this);
					StaticUtil.notNet(HelpAndFeedbackActivity.this);
					break;
				case Config.FEEDBACKDATA:
					ProgressDialog.dismiss(HelpAndFeedbackActivity.this);
					disposeResopnseFeedBack(msg.arg1);
					break;
				}
			}
	};
			
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Config.helpAndFeedbackHandler = null;
	}
			
	private void eventSend() {
		// The title is checked first, then the body, so only one hint shows; the dialog is built
		// up front but shown only when a field is empty.
		builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.hint);
		if (TextUtils.isEmpty(titleEt.getText())) {
			builder.setMessage(R.string.help_hint2);
		} else if (TextUtils.isEmpty(contentEt.getText())) {
			builder.setMessage(R.string.help_hint3);
		} else {
			ProgressDialog.show(this);
			Config.sendMsg(Config.FEEDBACK, titleEt.getText().toString(), contentEt.getText().toString(), Config.appCurrentVersion, this);
			// Returns so no dialog appears here; the result arrives later as FEEDBACKDATA.
			return;
		}
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_help_and_feedback);
	}

	@Override
	protected void initViews() {
		initTitleLayout();
		titleEt = (EditText) findViewById(R.id.help_title);
		contentEt = (EditText) findViewById(R.id.help_content);
	}

	@Override
	protected void initEvents() {}

	@Override
	protected void inits() {
		// Registered so FEEDBACKDATA and NOTNET replies reach this screen; onDestroy() clears it.
		Config.helpAndFeedbackHandler = handler;
		titleNameTv.setText(R.string.help_and_feedback);
		titleRightTv.setText(R.string.submit);
		titleRightTv.setTextColor(getResources().getColor(R.color.revogihome_select));
		titleEt.setText(Config.title);
		contentEt.setText(Config.content);
	}

	@Override
	public void doing() {}
	
	private void disposeResopnseFeedBack(int code) {
		builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.hint);

		// On 200 the fields are cleared, so the next exit stores empty drafts; any other code
		// leaves the text in the fields.
		if (code == 200) {
			builder.setMessage(R.string.help_hint4);
			titleEt.setText("");
			contentEt.setText("");
		} else {
			builder.setMessage(R.string.help_hint5);
		}
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so default handling does not run; the draft
		// is saved just as with the back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			Config.title = titleEt.getText().toString();
			Config.content = contentEt.getText().toString();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
