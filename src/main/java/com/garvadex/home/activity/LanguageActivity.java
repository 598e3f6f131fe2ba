/*
 * Shows the language list from R.array.languageArray and tracks the tapped row in
 * Config.flaglanguageItem. Tapping ok saves that index under the preference key language,
 * broadcasts saveLanguage, reopens MainActivity with the user's avatar and account, and closes
 * this screen.
 */
package com.garvadex.home.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.adapter.LanguageListAdapter;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

public class LanguageActivity extends BaseActivity {
	
	private LanguageListAdapter languageListAdapter;
	private ListView languageLv;
	
	private int flag;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_right:
				SharedPreferencesUtil.setData(this, "language", Config.flaglanguageItem);
				// The broadcast goes out while the intent holds only its action; the extras and
				// target class are added afterwards for starting MainActivity.
				Intent intent = new Intent("saveLanguage");
				sendBroadcast(intent);
				intent.putExtra("avatar", Config.globalUserInfo.getUserIcon());
				intent.putExtra("account", Config.globalUserInfo.getUserAccount());
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				defaultFinish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_language);
	}

	@Override
	protected void initViews() {
		initTitleLayout();
		languageLv = (ListView) findViewById(R.id.language_lv);
	}

	@Override
	protected void initEvents() {}

	@Override
	protected void inits() {
		// Reloaded from preferences on each visit, defaulting to 0, so a tap left without pressing
		// ok is not carried over.
		Config.flaglanguageItem = (Integer) SharedPreferencesUtil.getData(this, "language", 0);
		titleNameTv.setText(R.string.language);
		titleRightTv.setText(R.string.ok);
		titleRightTv.setTextColor(getResources().getColor(R.color.revogihome_select));
		initList();
	}

	@Override
	public void doing() {}
	
	private void initList() {
		languageListAdapter = new LanguageListAdapter(this, getResources().getStringArray(R.array.languageArray));
		languageLv.setAdapter(languageListAdapter);
		languageLv.setDivider(null);
		languageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the shared index changes here; notifyDataSetChanged() redraws the rows
				// after it.
				Config.flaglanguageItem = position;
				languageListAdapter.notifyDataSetChanged();
			}
		});
	}

}
