/*
 * Lets the user create or edit a timed rule that switches the outlets of the device chosen by
 * Config.flagItem, then sends it through GetHttpAsyncTask. inits seeds the port array, the weekday
 * boxes and both pickers from Config.newRule and, when editing, from the rule at
 * Config.flagruleItem. The radio listeners, checkbox clicks and picker callbacks then write the
 * user's choices back into port and Config.newRule. Saving checks that a one-time rule lies in the
 * future, and setRules builds the URL and runs the task, whose callbacks post to handler. handler
 * dismisses the progress dialog and turns the response code into a dialog or a call to
 * defaultFinish.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.lib.GetHttpAsyncTask;
import com.garvadex.home.lib.ICallback;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.ProgressDialog;
import com.mywatt.home.R;
import com.revogi.home.view.pickerView.PickerViewTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

//规则编辑界面
@SuppressLint({ "HandlerLeak", "NewApi", "DefaultLocale", "SimpleDateFormat" })
public class EditRulesActivity extends BaseActivity implements
		PickerViewTime.OnCancelListener {

	// Message what for a finished edit request, which lets handler tell it apart from
	// Config.NOTNET.
	private static final int EDITRULE = 1;
	private static String TAG = "EditRulesActivity";
	/** 必备参数 **/
	private boolean isEdit; // 是否编辑

	/** 组件 **/
	private PickerViewTime datePv, timePv; // 日期
	private TextView[] portNameTv = new TextView[6]; // 名称
	private RadioGroup[] portRg = new RadioGroup[6];
	private RadioButton[] portRb = new RadioButton[6]; // 普通插座
	private RadioButton[] neutralRb = new RadioButton[6]; // 中性插座
	private RadioButton[] slaveRb = new RadioButton[6]; // 副插座
	// Each entry is one included row layout. The name, group and buttons in the same slot are
	// looked up inside it because every row reuses the same child IDs.
	private View[] includeVw = new View[6];
	// Index 0 is Sunday and indexes 1 to 6 are Monday through Saturday, the same order used for
	// Config.newRule.weekday.
	private CheckBox[] weekCb = new CheckBox[7]; // 星期
	private RadioButton onePortOn, onePortOff;
	private RadioGroup onePortRg;
	/********************* 控件 *********************/
	private TextView dateTv, timeTv; // 时间
	// Per-port target state set by the radio listeners: 1 for the first button or on, 2 for the
	// second button, 0 for the third button or off. inits replaces it with a one-element array for
	// deviceType 1.
	private int[] port = new int[6]; // 插座状态

	private NumberPicker yearNp, monthNp, dayNp; // 日期切换的数字控件

	/** 布尔参数 **/
	private boolean isRepeat = false;
	private CustomDialog.Builder builder;

	@Override
	public void onClick(View v) {
		// Every day checkbox goes to eventWeek, which rereads all seven boxes rather than only the
		// one that was clicked.
		switch (v.getId()) {
		case R.id.edit_rules_date: // 日期
			datePv.show();
			break;
		case R.id.edit_rules_time: // 时间
			timePv.show();
			break;
		case R.id.edit_rules_repeat_7: // 星期日
		case R.id.edit_rules_repeat_1: // 星期一
		case R.id.edit_rules_repeat_2: // 星期二
		case R.id.edit_rules_repeat_3: // 星期三
		case R.id.edit_rules_repeat_4: // 星期四
		case R.id.edit_rules_repeat_5: // 星期五
		case R.id.edit_rules_repeat_6: // 星期六
			eventWeek();
			break;
		case R.id.title_right: // 保存
			eventSave();
			break;
		}
	}

	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_edit_rules);
	}

	@Override
	protected void initViews() {
		initTitleLayout(); // 初始化标题栏

		dateTv = (TextView) findViewById(R.id.edit_rules_date);
		timeTv = (TextView) findViewById(R.id.edit_rules_time);

		for (int i = 0; i < portNameTv.length; i++) {
			// Relies on the six row IDs being consecutive integers in R, so that item_1 + i
			// reaches row i.
			includeVw[i] = findViewById(R.id.radio_group_edit_rules_item_1 + i);
			portNameTv[i] = (TextView) includeVw[i]
					.findViewById(R.id.radio_group_edit_rules_name);
			portRg[i] = (RadioGroup) includeVw[i]
					.findViewById(R.id.radio_group_edit_rules_rg);
			portRb[i] = (RadioButton) includeVw[i]
					.findViewById(R.id.radio_group_edit_rules_one);
			neutralRb[i] = (RadioButton) includeVw[i]
					.findViewById(R.id.radio_group_edit_rules_two);
			slaveRb[i] = (RadioButton) includeVw[i]
					.findViewById(R.id.radio_group_edit_rules_three);
		}

		weekCb[0] = (CheckBox) findViewById(R.id.edit_rules_repeat_7);
		weekCb[1] = (CheckBox) findViewById(R.id.edit_rules_repeat_1);
		weekCb[2] = (CheckBox) findViewById(R.id.edit_rules_repeat_2);
		weekCb[3] = (CheckBox) findViewById(R.id.edit_rules_repeat_3);
		weekCb[4] = (CheckBox) findViewById(R.id.edit_rules_repeat_4);
		weekCb[5] = (CheckBox) findViewById(R.id.edit_rules_repeat_5);
		weekCb[6] = (CheckBox) findViewById(R.id.edit_rules_repeat_6);

		onePortRg = (RadioGroup) findViewById(R.id.edit_rules_one_port_rg);
		onePortOn = (RadioButton) findViewById(R.id.edit_rules_one_port_on_rb);
		onePortOff = (RadioButton) findViewById(R.id.edit_rules_one_port_off_rb);
	}

	@Override
	protected void initEvents() {
		dateTv.setOnClickListener(this);
		timeTv.setOnClickListener(this);

		// week
		for (int i = 0; i < weekCb.length; i++) {
			weekCb[i].setOnClickListener(this);
		}

		// Only shown for deviceType 1, where inits hides the six rows. On sets port[0] to 1 and
		// off sets it to 0.
		onePortRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.edit_rules_one_port_on_rb:
					port[0] = 1;
					break;
				case R.id.edit_rules_one_port_off_rb:
					port[0] = 0;
					break;
				}
			}
		});

		// rg
		portRg[0].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The six group listeners differ only in the port index they write.
				switch (checkedId) {
				case R.id.radio_group_edit_rules_one:
					port[0] = 1;
					break;
				case R.id.radio_group_edit_rules_two:
					port[0] = 2;
					break;
				case R.id.radio_group_edit_rules_three:
					port[0] = 0;
					break;
				}
			}
		});

		portRg[1].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_group_edit_rules_one:
					port[1] = 1;
					break;
				case R.id.radio_group_edit_rules_two:
					port[1] = 2;
					break;
				case R.id.radio_group_edit_rules_three:
					port[1] = 0;
					break;
				}
			}
		});

		portRg[2].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_group_edit_rules_one:
					port[2] = 1;
					break;
				case R.id.radio_group_edit_rules_two:
					port[2] = 2;
					break;
				case R.id.radio_group_edit_rules_three:
					port[2] = 0;
					break;
				}
			}
		});

		portRg[3].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_group_edit_rules_one:
					port[3] = 1;
					break;
				case R.id.radio_group_edit_rules_two:
					port[3] = 2;
					break;
				case R.id.radio_group_edit_rules_three:
					port[3] = 0;
					break;
				}
			}
		});

		portRg[4].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_group_edit_rules_one:
					port[4] = 1;
					break;
				case R.id.radio_group_edit_rules_two:
					port[4] = 2;
					break;
				case R.id.radio_group_edit_rules_three:
					port[4] = 0;
					break;
				}
			}
		});

		portRg[5].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_group_edit_rules_one:
					port[5] = 1;
					break;
				case R.id.radio_group_edit_rules_two:
					port[5] = 2;
					break;
				case R.id.radio_group_edit_rules_three:
					port[5] = 0;
					break;
				}
			}
		});

		// The pickers are built here, so initEvents must run before inits, which configures them
		// through setRange, setTime and setCyclic.
		datePv = new PickerViewTime(this, PickerViewTime.Type.YEAR_MONTH_DAY);
		timePv = new PickerViewTime(this, PickerViewTime.Type.HOURS_MINS);

		// 用户选择完时间回调的接口
		datePv.setOnTimeSelectListener(new PickerViewTime.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Only the date slots of Config.newRule change here. The time slots are left to
				// timePv.
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
				dateTv.setText(format.format(date));
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				Config.newRule.date[0] = c.get(Calendar.YEAR); // 年
				// Calendar months count from 0, so a March pick returns 2 and is stored as 3.
				// setTime and eventSave subtract 1 again.
				Config.newRule.date[1] = (c.get(Calendar.MONTH) + 1); // 月
				Config.newRule.date[2] = c.get(Calendar.DAY_OF_MONTH); // 日
			}
		});

		// 用户选择完时间回调的接口
		timePv.setOnTimeSelectListener(new PickerViewTime.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				timeTv.setText(format.format(date));
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				Config.newRule.time[0] = c.get(Calendar.HOUR_OF_DAY); // 时
				Config.newRule.time[1] = c.get(Calendar.MINUTE); // 分
			}
		});

		datePv.setOnCancelListener(this);
		timePv.setOnCancelListener(this);
	}

	@Override
	protected void inits() {

		// 初始化标题栏
		titleNameTv.setText(R.string.edit_rules);
		titleRightTv.setText(R.string.save);
		titleRightTv.setTextColor(getResources().getColor(
				R.color.revogihome_select));

		// deviceType 1 gets the single on/off group, and every other type gets the six port rows.
		if (Config.hswitchs.get(Config.flagItem).deviceType == 1) {
			for (int i = 0; i < portNameTv.length; i++) {
				includeVw[i].setVisibility(View.GONE);
			}
		} else {
			onePortRg.setVisibility(View.GONE);
		}

		isEdit = getIntent().getBooleanExtra("ISEDIT", false); // 是否编辑
		if (isEdit) {
			if (Config.hswitchs.get(Config.flagItem).deviceType == 1) {
				// Shrinks port to one slot, so the request carries a single port state for this
				// device type.
				port = new int[1];
				// A stored value other than 0 or 1 leaves both buttons unchecked, while port[0]
				// still keeps that value.
				port[0] = Config.rules.get(Config.flagruleItem).port[0];
				if (port[0] == 0) {
					onePortRg.check(R.id.edit_rules_one_port_off_rb);
				} else if (port[0] == 1) {
					onePortRg.check(R.id.edit_rules_one_port_on_rb);
				}
			} else {
				for (int i = 0; i < portNameTv.length; i++) {
					port[i] = Config.rules.get(Config.flagruleItem).port[i];
				}
			}
		} else {
			if (Config.hswitchs.get(Config.flagItem).deviceType == 1) {
				port = new int[1];
				// A new single-port rule defaults to on.
				port[0] = 1;
				onePortRg.check(R.id.edit_rules_one_port_on_rb);
			} else {
				for (int i = 0; i < portNameTv.length; i++) {
					// A new multi-port rule defaults every port to 2, which is the second button.
					port[i] = 2;
				}
			}
		}

		// 初始化插座名称及类型
		for (int i = 0; i < portNameTv.length; i++) {
			// pname must hold at least six names, one per row, even for deviceType 1, whose rows
			// are hidden.
			portNameTv[i].setText(Config.hswitchs.get(Config.flagItem).pname[i]);
			if (Config.hswitchs.get(Config.flagItem).deviceType == 1) {
				portNameTv[i].setVisibility(View.INVISIBLE);
				portRg[i].setVisibility(View.INVISIBLE);
				portRg[0].setVisibility(View.VISIBLE);
			}

			// Only deviceType 6 gets its buttons checked from port. For other multi-port types the
			// values are kept, but no button shows as selected until the user picks one.
			if (Config.hswitchs.get(Config.flagItem).deviceType == 6) {
				switch (port[i]) {
				case 0:
					portRg[i].check(R.id.radio_group_edit_rules_three);
					break;
				case 1:
					portRg[i].check(R.id.radio_group_edit_rules_one);
					break;
				case 2:
					portRg[i].check(R.id.radio_group_edit_rules_two);
					break;
				}
			}

		}

		// 长期或一次
		for (int i = 0; i < Config.newRule.weekday.length; i++) {
			// Any nonzero day marks the rule as repeating. The boxes below are ticked only where
			// the value is exactly 1.
			if (Config.newRule.weekday[i] != 0) {
				isRepeat = true;
			}
		}

		if (isRepeat) {
			// A repeating rule is keyed by weekday and time, so the date field is hidden.
			// INVISIBLE keeps the space it takes in the layout.
			dateTv.setVisibility(View.INVISIBLE);
			for (int j = 0; j < Config.newRule.weekday.length; j++) {
				if (Config.newRule.weekday[j] == 1) {
					weekCb[j].setChecked(true);
				}
			}
		} else {
			dateTv.setVisibility(View.VISIBLE);
		}

		dateTv.setText(String.format("%04d/%02d/%02d", Config.newRule.date[0],
				Config.newRule.date[1], Config.newRule.date[2]));
		// Zero padding makes hour 8 and minute 5 read as 08:05.
		timeTv.setText(String.format("%02d:%02d", Config.newRule.time[0],
				Config.newRule.time[1]));
		// Time
		Calendar c = Calendar.getInstance();
		// The date wheel covers ten years on either side of the current year.
		datePv.setRange(c.get(Calendar.YEAR) - 10, c.get(Calendar.YEAR) + 10);

		setTime();
		datePv.setCyclic(true);
		timePv.setCyclic(true);
		datePv.setCancelable(false);
		timePv.setCancelable(false);
	}

	private void setTime() {
		// Both pickers get the full stored date and time, with the month moved back to Calendar's
		// zero-based form.
		datePv.setTime(Config.newRule.date[0], Config.newRule.date[1] - 1,
				Config.newRule.date[2], Config.newRule.time[0],
				Config.newRule.time[1]);
		timePv.setTime(Config.newRule.date[0], Config.newRule.date[1] - 1,
				Config.newRule.date[2], Config.newRule.time[0],
				Config.newRule.time[1]);
	}

	// 重复星期事件
	private void eventWeek() {
		// Starts false, so unticking the last box turns the rule back into a one-time rule and
		// shows the date again.
		isRepeat = false;
		for (int i = 0; i < Config.newRule.weekday.length; i++) {
			if (weekCb[i].isChecked()) {
				Config.newRule.weekday[i] = 1;
				isRepeat = true;
			} else {
				Config.newRule.weekday[i] = 0;
			}

			// isRepeat only ever turns on inside the loop, so the visibility after the last pass shows
			// whether any day is ticked.
			if (isRepeat == false) {
				dateTv.setVisibility(View.VISIBLE);
			} else {
				dateTv.setVisibility(View.INVISIBLE);
			}
		}
	}

	// 保存
	private void eventSave() {
		// The progress dialog is shown first and must be dismissed on every path: here for a
		// rejected time, otherwise in handler.
		ProgressDialog.show(this);
		if (isRepeat == false) {
			Calendar nowTime = Calendar.getInstance(); // 手机时间
			Calendar ruleTime = Calendar.getInstance(); // 规则时间
			// Fields not passed to set keep the values from getInstance, so the seconds come from
			// the clock rather than being zero.
			ruleTime.set(Config.newRule.date[0], Config.newRule.date[1] - 1,
					Config.newRule.date[2], Config.newRule.time[0],
					Config.newRule.time[1]);

			// A rule time equal to or earlier than now shows the time_error dialog, and nothing is
			// sent.
			if (ruleTime.after(nowTime) == false) {
				ProgressDialog.dismiss(this);
				builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.hint);
				builder.setMessage(R.string.time_error);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				setRules();
			}
		} else {
			// Repeating rules skip the check because their request carries no date.
			setRules();
		}
	}

	@Override
	public void doing() {
		startIntenteService(); // 开启IntentService
	}

	// Created in a field initializer on the main thread, so the messages posted by the request
	// callbacks are handled where dialogs may be shown.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			/** 编辑规则结果 **/
			case EDITRULE:
				ProgressDialog.dismiss(EditRulesActivity.this);
				// msg.obj is whatever GetHttpAsyncTask passed to onFinished, and the cast requires
				// it to be a JSONObject.
				parseResopnseEditRules((JSONObject) msg.obj);
				break;

			/** 1014 -->网络异常 **/
			case Config.NOTNET:
				ProgressDialog.dismiss(EditRulesActivity.this);
				StaticUtil.notNet(EditRulesActivity.this);
				break;

			}
		}
	};

	private void parseResopnseEditRules(JSONObject jsonObject) {
		try {
			// A response without an integer code throws JSONException, which is only printed, so
			// no dialog appears. handler has already dismissed the progress dialog.
			int code = jsonObject.getInt("code");
			disposeResopnseEditRules(code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void disposeResopnseEditRules(int code) {
		// Code 500 gets the device_off_line message, and 400 and 401 get the setting_failure
		// message. Any other code goes to defaultFinish.
		if (code == 500) {

			builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.hint);
			builder.setMessage(R.string.device_off_line);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			switch (code) {
			case 401:
			case 400:

				builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.hint);
				builder.setMessage(R.string.setting_failure);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;

			default:
				defaultFinish();
				break;
			}
		}
	}

	// 设置规则
	private void setRules() {
		// 存储时间戳时间
		int day;
		// Seconds are fixed at 0, so a one-time rule at 08:30 gives a string ending in /08/30/00.
		String timeP = String.format("%04d/%02d/%02d/%02d/%02d/%02d",
				Config.newRule.date[0], Config.newRule.date[1],
				Config.newRule.date[2], Config.newRule.time[0],
				Config.newRule.time[1], 0);
		// StaticUtil.timesTamp must return digits that fit in an int, or parseInt throws.
		day = Integer.parseInt(StaticUtil.timesTamp(timeP)); // 时间戳
		// getRawOffset is in milliseconds and ignores daylight saving. At UTC+8 it is 28800000,
		// which adds 28800 seconds.
		day += (TimeZone.getDefault().getRawOffset() / 1000); // 时区

		// The request takes the edit flag 1 or 0, the id and the port array. A one-time rule then
		// sends the timestamp and 0 minutes. A repeating rule sends 0 and the minutes of the day,
		// so 08:30 gives 8 * 60 + 30 = 510.
		int ruleId;
		if (isEdit) {
			// Editing keeps the stored id instead of generating a new one.
			ruleId = Config.newRule.id; // 规则ID
		} else {
			// 时 分 随机数
			int num = (int) (Math.random() * 99);
			// Packs the hour into the top byte, the minute into the next byte and the random
			// number into the low bits. 08:30 with num 5 gives (8 << 24) | (30 << 16) | 5 =
			// 136183813.
			ruleId = (Config.newRule.time[0] << 24)
					| (Config.newRule.time[1] << 16) | num;
		}

		// 规则
		String url = UrlCombin.combinUrl(
				UrlCombin.CMD_EDIT_RULE,
				UrlCombin.editRule(
						Config.hswitchs.get(Config.flagItem).sn,
						isEdit ? 1 : 0,
						ruleId,
						1,
						port,
						isRepeat ? 0 : day,
						isRepeat ? (Config.newRule.time[0] * 60 + Config.newRule.time[1])
								: 0, Config.newRule.weekday));

		// 获取Url信息
		GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(this, url,
				new ICallback() {

					@Override
					public void onFinished(Object data) {
						// Both callbacks hand their result to handler rather than touching views
						// themselves.
						Message msg = new Message();
						msg.obj = data;
						msg.what = EDITRULE;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(Object data) {
						// Any error becomes Config.NOTNET, which dismisses the progress dialog and
						// shows the network notice.
						handler.sendEmptyMessage(Config.NOTNET);
					}
				});

		// 执行
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	public void onCancelSelect(boolean isCancel) {
		// Restores both wheels to the stored values, so a cancelled scroll is not shown the next
		// time a picker opens.
		setTime();
	}

}
