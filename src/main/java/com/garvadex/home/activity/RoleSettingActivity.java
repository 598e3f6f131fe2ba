/*
 * Lets the user set each of six ports on the selected switch as master, neutral or slave, pick a
 * permission level, and send the choice to the update thread. inits loads port names, roles and
 * the level from Config.hswitchs at Config.flagItem. The radio listeners keep the master array in
 * step with the UI and show the level row only while some port is master. Tapping the level row
 * opens LimitActivity for a result, and saving posts a SETMASTERSLAVE message only when at most
 * one port is master. The server's answer comes back through the handler published in
 * Config.roleSettingHandler, set in inits and cleared in onDestroy.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.ProgressDialog;
import com.mywatt.home.R;

/**
 * 权力分配
 * 
 */
@SuppressLint("HandlerLeak")
public class RoleSettingActivity extends BaseActivity {
	private TextView[] portNameTv = new TextView[6]; // 端口名称
	private RadioGroup[] portRg = new RadioGroup[6]; // 端口身份单选
	private RadioButton[] masterRb = new RadioButton[6]; // 主
	private RadioButton[] neutralRb = new RadioButton[6]; // 中立
	private RadioButton[] slaveRb = new RadioButton[6]; // 从
	private View[] includeVw = new View[6];
	private TextView limitTv; // 权限设置
	private Button saveBt; // 保存

	private CustomDialog.Builder builder;

	/**
	 * Role code per port, in the order of the six radio groups: 1 master, 2 neutral, 0 slave.
	 */
	private int[] master = new int[6];
	/**
	 * 0 low, 1 medium, 2 high, any other value peak, as shown in limitTv.
	 */
	private int limit; // 权限限制

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.role_setting_save:
			eventSave();
			break;
		case R.id.role_setting_limit:
			Intent intent = new Intent();
			// The current level goes out under "flag" and comes back under the same key; request
			// code 1 is what onActivityResult checks.
			intent.putExtra("flag", limit);
			intent.setClass(this, LimitActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// A missing extra falls back to 0 (low); cancelling leaves limit unchanged because
			// resultCode is then not RESULT_OK.
			limit = data.getIntExtra("flag", 0);
			// Maps the level to text, e.g. 2 -> high_role and any value other than 0, 1 or 2, such
			// as 3, -> peak_role.
			limitTv.setText(limit == 0 ? getResources().getString(R.string.low_role)
					: (limit == 1 ? getResources().getString(R.string.medium_role)
							: (limit == 2 ? getResources().getString(R.string.high_role) : getResources()
									.getString(R.string.peak_role))));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared reference set in inits so Config no longer holds this destroyed
		// activity's handler.
		Config.roleSettingHandler = null;
	}

	@Override
	protected void getLayout() {
		// 改变状态栏颜色
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_role_setting);
	}

	@Override
	protected void initViews() {
		initTitleLayout();
		for (int i = 0; i < portNameTv.length; i++) {
			// Relies on the six include ids being consecutive, so role_setting_includepn + i
			// reaches port i. The child views are looked up inside each include because all six
			// includes share the same inner ids.
			includeVw[i] = findViewById(R.id.role_setting_includepn + i);
			portNameTv[i] = (TextView) includeVw[i].findViewById(R.id.radio_group_name);
			portRg[i] = (RadioGroup) includeVw[i].findViewById(R.id.radio_group_rg);
			masterRb[i] = (RadioButton) includeVw[i].findViewById(R.id.radio_group_one);
			neutralRb[i] = (RadioButton) includeVw[i].findViewById(R.id.radio_group_two);
			slaveRb[i] = (RadioButton) includeVw[i].findViewById(R.id.radio_group_three);
		}
		saveBt = (Button) findViewById(R.id.role_setting_save);
		limitTv = (TextView) findViewById(R.id.role_setting_limit);
	}

	@Override
	protected void initEvents() {
		saveBt.setOnClickListener(this);
		limitTv.setOnClickListener(this);
		// All six listeners use the same mapping, though some list the cases in another order:
		// radio_group_one -> 1, two -> 2, three -> 0. Each then recomputes the level row's
		// visibility from the whole array.
		portRg[0].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_group_one:
					master[0] = 1;
					break;
				case R.id.radio_group_two:
					master[0] = 2;
					break;
				case R.id.radio_group_three:
					master[0] = 0;
					break;
				default:
					break;
				}
				isVisibleLimit(limitTv);
			}
		});
		portRg[1].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_group_one:
					master[1] = 1;
					break;
				case R.id.radio_group_two:
					master[1] = 2;
					break;
				case R.id.radio_group_three:
					master[1] = 0;
					break;
				default:
					break;
				}
				isVisibleLimit(limitTv);
			}
		});
		portRg[2].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_group_one:
					master[2] = 1;
					break;
				case R.id.radio_group_three:
					master[2] = 0;
					break;
				case R.id.radio_group_two:
					master[2] = 2;
					break;
				default:
					break;
				}
				isVisibleLimit(limitTv);
			}
		});
		portRg[3].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_group_one:
					master[3] = 1;
					break;
				case R.id.radio_group_three:
					master[3] = 0;
					break;
				case R.id.radio_group_two:
					master[3] = 2;
					break;
				default:
					break;
				}
				isVisibleLimit(limitTv);
			}
		});
		portRg[4].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_group_one:
					master[4] = 1;
					break;
				case R.id.radio_group_three:
					master[4] = 0;
					break;
				case R.id.radio_group_two:
					master[4] = 2;
					break;
				default:
					break;
				}
				isVisibleLimit(limitTv);
			}
		});
		portRg[5].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_group_one:
					master[5] = 1;
					break;
				case R.id.radio_group_three:
					master[5] = 0;
					break;
				case R.id.radio_group_two:
					master[5] = 2;
					break;
				default:
					break;
				}
				isVisibleLimit(limitTv);
			}
		});
	}

	@Override
	protected void inits() {
		Config.roleSettingHandler = handler;
		titleNameTv.setText(R.string.role_setting);
		for (int i = 0; i < portNameTv.length; i++) {
			portNameTv[i].setText(Config.hswitchs.get(Config.flagItem).pname[i]);
			// check() also fires the listener attached in initEvents when the selection changes,
			// so master[i] and the level row's visibility are updated here as well. The assignment
			// below then copies the stored code, which also covers codes outside 0–2 that check no
			// button.
			switch (Config.hswitchs.get(Config.flagItem).master[i]) {
			case 0:
				portRg[i].check(R.id.radio_group_three);
				break;
			case 1:
				portRg[i].check(R.id.radio_group_one);
				limitTv.setVisibility(View.VISIBLE);
				break;
			case 2:
				portRg[i].check(R.id.radio_group_two);
				break;
			default:
				break;
			}
			master[i] = Config.hswitchs.get(Config.flagItem).master[i];
		}

		limit = Config.hswitchs.get(Config.flagItem).limit;
		limitTv.setText(limit == 0 ? getResources().getString(R.string.low_role)
				: (limit == 1 ? getResources().getString(R.string.medium_role) : (limit == 2 ? getResources().getString(
						R.string.high_role) : getResources().getString(R.string.peak_role))));
	}

	/**
	 * 点击保存
	 */
	private void eventSave() {
		// Example: master {1,0,2,1,0,0} has two masters, so nothing is sent and the
		// only_one_master_port dialog appears; zero masters is allowed.
		if (hasAtMostOneMaster()) {
			ProgressDialog.show(this);
			Message msg = new Message();
			msg.what = Config.SETMASTERSLAVE;
			// The level is sent even when no port is master and the level row is hidden.
			msg.arg1 = limit;
			Bundle bundle = new Bundle();
			bundle.putIntArray("intArray", master);
			msg.setData(bundle);
			Config.updateThread.getHandler(this).sendMessage(msg);

		} else {
			builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.hint);
			builder.setMessage(R.string.only_one_master_port);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 处理服务器响应的主从设置
	 * 
	 * @param responseCode
	 *            设置主从成功与否
	 */
	private void disposeResopnseSetMasterSlave(int responseCode) {
		if (responseCode == 200) {
			defaultFinish();
		} else {
			// Codes other than 200, 500 and 400 still show the dialog, but with only a title
			// because no message is set.
			builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.hint);
			if (responseCode == 500) {
				builder.setMessage(R.string.device_off_line);
			} else if (responseCode == 400) {
				builder.setMessage(R.string.master_slave_error);
			}
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 设置为主时是否多个
	 */
	private boolean hasAtMostOneMaster() {
		boolean isTrue = true;
		int masterCount = 0;
		for (int i = 0; i < master.length; i++) {
			if (master[i] == 1) {
				masterCount++;
			}
		}
		if (masterCount >= 2) {
			isTrue = false;
		}
		return isTrue;
	}

	/**
	 * 是否有主
	 */
	private void isVisibleLimit(View view) {
		int masterCount = 0;
		for (int i = 0; i < master.length; i++) {
			if (master[i] == 1) {
				masterCount++;
			}
		}
		// INVISIBLE keeps the row's space in the layout.
		if (masterCount == 0) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void doing() {
		startIntenteService();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Config.NOTNET:
				ProgressDialog.dismiss(RoleSettingActivity.this);
				StaticUtil.notNet(RoleSettingActivity.this);
				break;
			// arg1 carries the server's response code.
			case Config.SETMASTERSLAVEDATA:
				ProgressDialog.dismiss(RoleSettingActivity.this);
				disposeResopnseSetMasterSlave(msg.arg1);
				break;
			}
		};
	};

}
