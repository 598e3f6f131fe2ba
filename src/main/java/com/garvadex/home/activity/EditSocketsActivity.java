/*
 * Lets the user rename the six ports of the entry at Config.flagItem in Config.hswitchs and change
 * their icons. inits() fills six rows from that entry's pname and pIconName and registers the
 * handler in Config.editSocketsHandler, which onDestroy() clears. Tapping a name row runs
 * eventName(), which sends an EDITNAME request through Config.sendMsg; the reply reaches the
 * handler, which commits the name and redraws the label. Tapping an icon runs intent(), which
 * opens ChooseIconActivity, and onActivityResult() stores the chosen icon name locally.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.ProgressDialog;
import com.mywatt.home.R;

import java.io.UnsupportedEncodingException;

@SuppressLint("HandlerLeak")
public class EditSocketsActivity extends BaseActivity {

	/**
	 * All four arrays hold six entries, one per layout row, and are indexed by port minus one, so
	 * index 0 is port 1.
	 */
	private ImageView[] iconIv = new ImageView[6];
	private TextView[] nameTv = new TextView[6];
	private RelativeLayout[] nameRl = new RelativeLayout[6];
	/**
	 * Cached drawable ids per port, looked up from each icon name with _white appended.
	 */
	private int[] resId = new int[6];
	/**
	 * renamedPort holds the 1-based port number; iconIndex holds the 0-based array index. Mixing them
	 * up shifts every lookup by one.
	 */
	private int renamedPort, iconIndex;
	
	private String name;
	
	/**
	 * Shared by the rename dialog and the offline notice in disposeResopnseEditName; each builds a
	 * new Builder into this field.
	 */
	private CustomDialog.Builder builder;

	@Override
	public void onClick(View v) {
		// Each icon view opens the icon chooser and each name row opens the rename dialog, both
		// with the 1-based port; other ids are ignored.
		switch (v.getId()) {
			case R.id.edit_sockets_icon_1:
				intent(1);
				break;
			case R.id.edit_sockets_name_rl_1:
				eventName(1);
				break;
			case R.id.edit_sockets_icon_2:
				intent(2);
				break;
			case R.id.edit_sockets_name_rl_2:
				eventName(2);
				break;
			case R.id.edit_sockets_icon_3:
				intent(3);
				break;
			case R.id.edit_sockets_name_rl_3:
				eventName(3);
				break;
			case R.id.edit_sockets_icon_4:
				intent(4);
				break;
			case R.id.edit_sockets_name_rl_4:
				eventName(4);
				break;
			case R.id.edit_sockets_icon_5:
				intent(5);
				break;
			case R.id.edit_sockets_name_rl_5:
				eventName(5);
				break;
			case R.id.edit_sockets_icon_6:
				intent(6);
				break;
			case R.id.edit_sockets_name_rl_6:
				eventName(6);
				break;
			default:
				break;
		}
	}

	/**
	 * Registered in Config by inits(). Message NOTNET reports no network. Message EDITNAMEDATA carries the
	 * rename result code in arg1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case Config.NOTNET:
					ProgressDialog.dismiss(EditSocketsActivity.this);
					StaticUtil.notNet(EditSocketsActivity.this);
					// No reply arrived, so the name was never committed and the label is restored
					// from the unchanged pname.
					nameTv[renamedPort-1].setText(Config.hswitchs.get(Config.flagItem).pname[renamedPort-1]);
					break;
				case Config.EDITNAMEDATA: // 编辑名称
					ProgressDialog.dismiss(EditSocketsActivity.this);
					// Must run before the label reset below: on code 200 it writes the new name
					// into pname, so the label then shows it; on any other code pname keeps the
					// old name.
					disposeResopnseEditName(msg.arg1);
					nameTv[renamedPort-1].setText(Config.hswitchs.get(Config.flagItem).pname[renamedPort-1]);
					break;
			}
		}
	};

	@Override
	protected void onDestroy () {
		super.onDestroy();
		// Undoes the registration made in inits(), so Config no longer holds this activity's
		// handler.
		Config.editSocketsHandler = null;
	}

	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_edit_sockets);
		initTitleLayout();
	}

	@Override
	protected void initViews() {
		iconIv[0] = (ImageView) findViewById(R.id.edit_sockets_icon_1);
		iconIv[1] = (ImageView) findViewById(R.id.edit_sockets_icon_2);
		iconIv[2] = (ImageView) findViewById(R.id.edit_sockets_icon_3);
		iconIv[3] = (ImageView) findViewById(R.id.edit_sockets_icon_4);
		iconIv[4] = (ImageView) findViewById(R.id.edit_sockets_icon_5);
		iconIv[5] = (ImageView) findViewById(R.id.edit_sockets_icon_6);
		
		nameTv[0] = (TextView) findViewById(R.id.edit_sockets_name_1);
		nameTv[1] = (TextView) findViewById(R.id.edit_sockets_name_2);
		nameTv[2] = (TextView) findViewById(R.id.edit_sockets_name_3);
		nameTv[3] = (TextView) findViewById(R.id.edit_sockets_name_4);
		nameTv[4] = (TextView) findViewById(R.id.edit_sockets_name_5);
		nameTv[5] = (TextView) findViewById(R.id.edit_sockets_name_6);
		
		nameRl[0] = (RelativeLayout) findViewById(R.id.edit_sockets_name_rl_1);
		nameRl[1] = (RelativeLayout) findViewById(R.id.edit_sockets_name_rl_2);
		nameRl[2] = (RelativeLayout) findViewById(R.id.edit_sockets_name_rl_3);
		nameRl[3] = (RelativeLayout) findViewById(R.id.edit_sockets_name_rl_4);
		nameRl[4] = (RelativeLayout) findViewById(R.id.edit_sockets_name_rl_5);
		nameRl[5] = (RelativeLayout) findViewById(R.id.edit_sockets_name_rl_6);
	}

	@Override
	protected void initEvents() {
		for (int i = 0; i < iconIv.length; i++) {
			iconIv[i].setOnClickListener(this);
			nameRl[i].setOnClickListener(this);
		}
	}

	@Override
	protected void inits() {
		// Registered before any request can be sent, since EDITNAMEDATA and NOTNET replies are
		// handled here.
		Config.editSocketsHandler = handler;
		titleNameTv.setText(R.string.edit_sockets);
		for (int i = 0; i < iconIv.length; i++) {
			nameTv[i].setText(Config.hswitchs.get(Config.flagItem).pname[i]);
			// The icon name plus _white gives the drawable name passed to getIdByName;
			// onActivityResult() repeats the same lookup for a single port.
			resId[i] = StaticUtil.getIdByName(this, "drawable",Config.hswitchs.get(Config.flagItem).pIconName[i] + "_white");
			iconIv[i].setImageResource(resId[i]);
		}
	}

	@Override
	public void doing() {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 789 carries a chosen icon in "resName". iconIndex was set by intent()
		// before launch. The stored icon name changes locally, with no request sent.
		if (resultCode == 789) {
			Config.hswitchs.get(Config.flagItem).pIconName[iconIndex] = data.getStringExtra("resName");
			resId[iconIndex] = StaticUtil.getIdByName(this, "drawable", Config.hswitchs.get(Config.flagItem).pIconName[iconIndex] + "_white");
			iconIv[iconIndex].setImageResource(resId[iconIndex]);
		}
	}
	
	/**
	 * port is the 1-based port number.
	 */
	private void eventName(int port) {
		renamedPort = port;
		View view = getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
		final EditText nameEt = (EditText) view.findViewById(R.id.dialog_edit_text_name);
		builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.edit_name);
		builder.setContentView(view);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Read at confirm time and kept in the field so disposeResopnseEditName can store
				// it when the reply arrives.
				name = nameEt.getText().toString();
				// The label stays blank until the NOTNET or EDITNAMEDATA message rebuilds it from pname.
				nameTv[renamedPort-1].setText("");
				ProgressDialog.show(EditSocketsActivity.this);
				// Request EDITNAME sends the port number and the new name. The name is written to
				// pname only when the response code is 200.
				Config.sendMsg(Config.EDITNAME, renamedPort, name, EditSocketsActivity.this);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		// The current name is filled in before the watcher is attached, so it is not checked
		// against the 32-byte cap; the cursor is placed at its end.
		nameEt.setText(Config.hswitchs.get(Config.flagItem).pname[renamedPort-1]);
		nameEt.setSelection(Config.hswitchs.get(Config.flagItem).pname[renamedPort-1].length());
		nameEt.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;
 
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				editStart = nameEt.getSelectionStart();
				editEnd = nameEt.getSelectionEnd();
				try {
					// The cap is 32 bytes of UTF-8, not 32 characters: ten 3-byte characters take
					// 30 bytes, so an eleventh makes 33 and the character before the cursor is
					// deleted.
					if (temp.toString().getBytes("UTF-8").length > 32) {
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						nameEt.setText(s);
						nameEt.setSelection(tempSelection);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void disposeResopnseEditName (int code) {
		// Only codes 500 and 200 are handled: 500 shows a device-offline notice, 200 commits the
		// name, and any other code leaves pname as it was.
		if (code == 500) {
			builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.hint);
			builder.setMessage(R.string.device_off_line);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else if (code == 200) {
			Config.hswitchs.get(Config.flagItem).pname[renamedPort-1] = name;
		}
	}
	
	private void intent (int port) {
		Intent intent = new Intent();
		intent.putExtra("port", port);
		// Stored before launch because onActivityResult() gets no port back and writes to this
		// index.
		iconIndex = port - 1;
		intent.setClass(this, ChooseIconActivity.class);
		// Request code 1001 is not checked in onActivityResult(); only the result code 789
		// decides.
		startActivityForResult(intent, 1001);
		StaticUtil.enterAnimation(this);
	}
	
}
