/*
 * Shows the schedule rules held in the shared Config.rules list as a pull-to-refresh list, and
 * lets the user add, edit or delete them. A refresh does not fetch anything itself. It only asks
 * Config.updateThread's handler to post message 1004. The results come back through this
 * fragment's handler, which is published as Config.schedulleHandler while the fragment is shown.
 * The list adapter sends click and long-click messages to the same handler, which opens the editor
 * or a delete sheet. Edit and delete act on the rule at Config.flagruleItem of the device at
 * Config.flagItem, so those indexes must be set first.
 */
package com.garvadex.home.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.EditRulesActivity;
import com.garvadex.home.adapter.RuleListAdapter;
import com.garvadex.home.interfaces.OnObtainActivityListener;
import com.garvadex.home.lib.GetHttpAsyncTask;
import com.garvadex.home.lib.ICallback;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.ActionSheetDialog;
import com.garvadex.home.view.ProgressDialog;
import com.garvadex.home.view.pullrefresh.PullToRefreshBase;
import com.garvadex.home.view.pullrefresh.PullToRefreshListView;
import com.mywatt.home.R;

import java.util.Calendar;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "NewApi", "SimpleDateFormat" })
public class ScheduleFragment extends Fragment implements View.OnClickListener{
	private TextView titleLeftTv;
	private TextView titleRightTv;
	private TextView titleNameTv;
	private ListView mListView;
	private LinearLayout hintLy;
	OnObtainActivityListener mListener;
	// Local message code for the delete reply; it shares one switch with the Config constants, so
	// its value must differ from theirs or the switch won't compile.
	private static final int DELRULE = 1;
	private static final String TAG = "SchedulleFragment";
	private PullToRefreshListView mPullListView ;
	private RuleListAdapter ruleListAdapter;
	// Single receiver for adapter clicks, the delete request's callback and shared update
	// messages; each branch that ends a network wait dismisses the progress dialog first.
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Rules were refreshed: redraw the list, stop the pull spinner, and show the hint
			// layout only when no rules remain.
			case Config.UPDATERULE:
				ProgressDialog.dismiss(getActivity());
				ruleListAdapter.notifyDataSetChanged();
				mPullListView.onPullDownRefreshComplete();
				if(Config.rules.size()==0){
					hintLy.setVisibility(View.VISIBLE);
				}else {
					hintLy.setVisibility(View.GONE);
				}
				break;
			// Network failure: same cleanup as UPDATERULE, but the adapter is not redrawn and a
			// no-network notice is shown instead.
			case Config.NOTNET:
				ProgressDialog.dismiss(getActivity());
				mPullListView.onPullDownRefreshComplete();
				StaticUtil.notNet(getActivity());
				if(Config.rules.size()==0){
					hintLy.setVisibility(View.VISIBLE);
				}else {
					hintLy.setVisibility(View.GONE);
				}
				break;
			case DELRULE:
				ProgressDialog.dismiss(getActivity());
				// msg.obj is whatever GetHttpAsyncTask passed to onFinished, cast here to
				// JSONObject.
				parseResopnseDel((JSONObject) msg.obj);
				break;
			case Config.SCHEDULEONCLICKITEM:
				editRule();
				break;
			case Config.SCHEDULEONLONGCLICKITEM:
				eventOnLongClick();
				break;
			case Config.PLEASE_LOGIN_IN:
				mListener.callActivityMethods();
				// After the host activity is called, the rule reload is retried one second later
				// with the same 1004 message that a pull refresh sends.
				Config.updateThread.getHandler(getActivity()).sendEmptyMessageDelayed(1004, 1000);
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schedule, container,false);
		initViews(view);
		initEvents();
		inits();
		initsPullRefresh();
		return view;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		
		super.onHiddenChanged(false);
		// While hidden, detaching Config.schedulleHandler stops update messages from reaching this
		// fragment, and clearing the shared list drops stale rules; on showing again, the handler
		// is reattached and a refresh reloads the list.
		if(hidden){
			Config.schedulleHandler = null;
			Config.rules.clear();
			mPullListView.onPullDownRefreshComplete();
		}else {
			Config.updateThread.getHandler(getActivity()).sendEmptyMessage(Config.STOPUPDATE);
			Config.schedulleHandler = handler;
			mPullListView.doPullRefreshing(true, 0);
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.out.println("isVisibleToUser=="+isVisibleToUser);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Updates are stopped only when the fragment is visible, but the refresh below runs in
		// either case.
		if (!isHidden()) Config.updateThread.getHandler(getActivity()).sendEmptyMessage(Config.STOPUPDATE);
		mPullListView.doPullRefreshing(true, 0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			getActivity().finish();
			StaticUtil.exitAnimation(getActivity());
			Config.rules.clear();
			break;
		case R.id.title_right:
			// Caps the list at 12 rules. A new rule is stamped with the current date and time;
			// Calendar.MONTH is zero-based, so March gives 2+1=3.
			if(Config.rules.size()>=12){
				StaticUtil.showCustomDialog(getActivity(), R.string.add_twelve_rule);
			}else {
				Config.newRule = new Config.rule();
				Calendar mCalendar = Calendar.getInstance();
				Config.newRule.date[0] = mCalendar.get(Calendar.YEAR);
				Config.newRule.date[1] = mCalendar.get(Calendar.MONTH)+1;
				Config.newRule.date[2] = mCalendar.get(Calendar.DAY_OF_MONTH);
				Config.newRule.time[0] = mCalendar.get(Calendar.HOUR_OF_DAY);
				Config.newRule.time[1] = mCalendar.get(Calendar.MINUTE);
				// EditRulesActivity starts without the ISEDIT extra and works on Config.newRule.
				startActivity(new Intent(getActivity(), EditRulesActivity.class));
				StaticUtil.enterAnimation(getActivity());
			}
			break;

		default:
			break;
		}
	}
	// Must run after initViews, since it uses the title views, and it registers the handler so
	// updates can arrive.
	private void inits() {
		Config.rules.clear();
		titleLeftTv.setBackgroundResource(R.drawable.revogi_home_select);
		titleRightTv.setBackgroundResource(R.drawable.add_rule_select);
		titleNameTv.setText(R.string.schedulle);
		Config.schedulleHandler = handler;
	}

	private void initEvents() {
		titleLeftTv.setOnClickListener(this);
		titleRightTv.setOnClickListener(this);
	}

	private void initViews(View view) {
		titleLeftTv = (TextView)view.findViewById(R.id.title_left);
		titleRightTv = (TextView)view.findViewById(R.id.title_right);
		titleNameTv = (TextView)view.findViewById(R.id.title_name);
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.schedule_listview);
		hintLy = (LinearLayout)view.findViewById(R.id.schedule_hint_ly);
	}
	private void initsPullRefresh() {
		// The adapter holds Config.rules itself, so in-place changes to that list show after
		// notifyDataSetChanged.
		ruleListAdapter = new RuleListAdapter(getActivity(),Config.rules, handler);
		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(ruleListAdapter);
		mListView.setDivider(null);
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 0);
		//Set a listener to be invoked when the list should be refreshed.
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute();
				hintLy.setVisibility(View.GONE);
			}
		});
		setLastUpdateTime();
	}
	// Only schedules message 1004 on the update thread 500 ms later and returns at once, so
	// onPostExecute updates the label before any rule data arrives.
	private class GetDataTask extends AsyncTask<String, String, String> {
		// 后台处理部分
		@Override
		protected String doInBackground(String... params) {
			Config.updateThread.getHandler(getActivity()).sendEmptyMessageDelayed(1004, 500);
			return "";
		}
		// 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
		@Override
		protected void onPostExecute(String result) {
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
	// Stamps the pull header with the current time; the loop over Config.hswitchs has an empty
	// body.
	private void setLastUpdateTime() {
		String text = StaticUtil.formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
		for (int i = 0; i < Config.hswitchs.size(); i++) {
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("..............................");
		try {
			// The host must implement OnObtainActivityListener, because PLEASE_LOGIN_IN calls it;
			// otherwise attaching fails with a descriptive ClassCastException.
			mListener = (OnObtainActivityListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnObtainActivityListener");
		}
	}
	// For device type 1, only the rule's first port is sent, in a one-element array; other device
	// types send the rule's whole port array.
	private void delRule(){
		String urlDel = "";
		int[] ports = new int[1];
		if(Config.hswitchs.get(Config.flagItem).deviceType==1){
			ports[0] = Config.rules.get(Config.flagruleItem).port[0];
		}
		urlDel = UrlCombin.combinUrl(UrlCombin.CMD_EDIT_RULE, UrlCombin.editRule(Config.hswitchs.get(Config.flagItem).sn,
				2, Config.rules.get(Config.flagruleItem).id,
				Config.rules.get(Config.flagruleItem).isEnable?1:0,Config.hswitchs.get(Config.flagItem).deviceType==1?ports:Config.rules.get(Config.flagruleItem).port,
				1, Config.rules.get(Config.flagruleItem).distanceTime, Config.rules.get(Config.flagruleItem).weekday));
		GetHttpAsyncTask delTask = new GetHttpAsyncTask(getActivity(), urlDel, new ICallback() {
			
			@Override
			public void onFinished(Object obj) {
				Message msg = new Message();
				msg.obj = obj;
				msg.what = DELRULE;
				handler.sendMessage(msg);
			}
			@Override
			public void onError(Object obj) {
				handler.sendEmptyMessage(Config.NOTNET);
			}
		});
		// Each delete runs on a newly created cached thread pool, and the reply reaches the
		// handler as DELRULE or NOTNET.
		delTask.executeOnExecutor(Executors.newCachedThreadPool());
	}
	private void editRule(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), EditRulesActivity.class);
		intent.putExtra("ISEDIT", true);
		// Config.newRule points to the same rule object that is in the list, so edits made through
		// it change Config.rules directly.
		Config.newRule = Config.rules.get(Config.flagruleItem);
		startActivity(intent);
		StaticUtil.enterAnimation(getActivity());
	}
	private void eventOnLongClick(){
		new ActionSheetDialog(getActivity()).builder().setCanceledOnTouchOutside(true).setCancelable(true)
		.addSheetItem(getResources().getString(R.string.setting), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				editRule();
			}
		}).addSheetItem(getResources().getString(R.string.delete), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				// The progress dialog shown here stays up until the handler gets DELRULE or
				// NOTNET.
				ProgressDialog.show(getActivity());
				delRule();
			}
		}).show();
	}
	// If the reply lacks an integer "code", code stays 0 and nothing is removed. On 200, the rule
	// is removed by index, so Config.flagruleItem must still point at the rule that was deleted.
	private void parseResopnseDel(JSONObject obj){
		int code = 0;
		try {
			code = obj.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(code==200){
			Config.rules.remove(Config.flagruleItem);
			ruleListAdapter.notifyDataSetChanged();
			if(Config.rules.size()==0){
				hintLy.setVisibility(View.VISIBLE);
			}else {
				hintLy.setVisibility(View.GONE);
			}
		}
	}
}
