package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.mywatt.home.R;
import com.revogi.home.view.pickerView.PickerViewPrice;

public class AppSettingsActivity extends BaseActivity
{

	private RelativeLayout languageRl;

	private RelativeLayout priceRl;

	private RelativeLayout helpRl;

	private RelativeLayout aboutRl;

	private RelativeLayout showRl;

	private RelativeLayout exitRl;

	private TextView languageTv;

	private TextView priceTv;

	private CustomDialog.Builder builder;

	private NumberPicker data1Np;

	private NumberPicker data2Np;

	private int data1;

	private int data2;

	private PickerViewPrice pricePv;

	private String symbol;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.activity_settings_language_rl:
			startActivity(LanguageActivity.class);
			break;
		case R.id.activity_settings_show_rl:
			startActivity(ShowBuddyTheAppActivity.class);
			break;
		case R.id.activity_settings_help_rl:
			startActivity(Intent.ACTION_SENDTO, "mailto:" + getString(R.string.email_support_msg));
			break;
		case R.id.activity_settings_price_rl:
			pricePv.show();
			break;
		case R.id.activity_settings_about_rl:
			startActivity(AboutActivity.class);
			break;
		case R.id.activity_settings_exit_rl:
			eventExit();
			break;
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("saveLanguage"))
			{
				defaultFinish();
			}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("saveLanguage");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@SuppressLint("NewApi")
	private void eventPrice()
	{
		View view = getLayoutInflater().inflate(R.layout.dialog_choose_two_num, null);
		data1Np = (NumberPicker) view.findViewById(R.id.num_one);
		data2Np = (NumberPicker) view.findViewById(R.id.num_two);
		int i;
		String[] data1Str = new String[1000];
		for (i = 0; i < 1000; i++)
		{
			data1Str[i] = String.format("%d", i);
		}

		data1Np.setDisplayedValues(data1Str);
		data1Np.setMinValue(0);
		data1Np.setMaxValue(999);
		data1Np.setValue(data1);

		String[] data2Str = new String[100];
		for (i = 0; i < 100; i++)
		{
			data2Str[i] = String.format("%02d", i);
		}

		data2Np.setDisplayedValues(data2Str);
		data2Np.setMinValue(0);
		data2Np.setMaxValue(99);
		data2Np.setValue(data2);
		builder = new CustomDialog.Builder(this);
		builder.setContentView(view);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				data1 = data1Np.getValue();
				data2 = data2Np.getValue();
				priceTv.setText(symbol + data1 + "." + String.format("%02d", data2));
				SharedPreferencesUtil.setData(AppSettingsActivity.this, "price_for_electricity", data1 + "." + String.format("%02d", data2));
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void getLayout()
	{
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_app_settings);
	}

	@Override
	protected void initViews()
	{
		initTitleLayout();
		languageTv = (TextView) findViewById(R.id.activity_settings_language);
		languageRl = (RelativeLayout) findViewById(R.id.activity_settings_language_rl);
		priceTv = (TextView) findViewById(R.id.activity_settings_price);
		priceRl = (RelativeLayout) findViewById(R.id.activity_settings_price_rl);
		helpRl = (RelativeLayout) findViewById(R.id.activity_settings_help_rl);
		aboutRl = (RelativeLayout) findViewById(R.id.activity_settings_about_rl);
		showRl = (RelativeLayout) findViewById(R.id.activity_settings_show_rl);
		exitRl = (RelativeLayout) findViewById(R.id.activity_settings_exit_rl);
	}

	@Override
	protected void initEvents()
	{
		languageRl.setOnClickListener(this);
		priceRl.setOnClickListener(this);
		helpRl.setOnClickListener(this);
		aboutRl.setOnClickListener(this);
		showRl.setOnClickListener(this);
		exitRl.setOnClickListener(this);

		pricePv = new PickerViewPrice(this);
		pricePv.setOnPriceSelectListener(new PickerViewPrice.OnPriceSelectListener()
		{
			@Override
			public void onPriceSelect(String string)
			{
				priceTv.setText(symbol + string);
				data1 = Integer.parseInt(string.split("\\.")[0]);
				data2 = Integer.parseInt(string.split("\\.")[1]);
				SharedPreferencesUtil.setData(AppSettingsActivity.this, "price_for_electricity", string); 
				Config.perElectricityPrice = string;
			}
		});
		pricePv.setOnCancelListener(new PickerViewPrice.OnCancelListener()
		{
			@Override
			public void onCancelSelect(boolean onCancelSelect)
			{
				getPrice();
			}
		});
	}

	private void getPrice()
	{
		pricePv.setPrice(data1, data2);
	}

	@Override
	protected void inits()
	{
		initperElectricityPrice();
		titleNameTv.setText(R.string.app_settings);
		Config.flaglanguageItem = (Integer) SharedPreferencesUtil.getData(AppSettingsActivity.this, "language", 0);
		languageTv.setText(getResources().getStringArray(R.array.languageArray)[Config.flaglanguageItem]);

		// 币符
		if (Config.flaglanguageItem == 0)
		{
			symbol = "$";
		}
		else if (Config.flaglanguageItem == 1)
		{
			symbol = "¥";
		}
		else if (Config.flaglanguageItem == 2)
		{
			symbol = "€";
		}
		else if (Config.flaglanguageItem == 3)
		{
			symbol = "€";
		}
		else if (Config.flaglanguageItem == 4)
		{
			symbol = "€";
		}
		else if (Config.flaglanguageItem == 5)
		{
			symbol = "₩";
		}

		Config.perElectricityPrice = (String) SharedPreferencesUtil.getData(this, "price_for_electricity", "1.00");
		data1 = Integer.parseInt(Config.perElectricityPrice.split("\\.")[0]);
		data2 = Integer.parseInt(Config.perElectricityPrice.split("\\.")[1]);
		priceTv.setText(symbol + Config.perElectricityPrice);
		getPrice();
	}

	/**
	 * 退出账号
	 */
	private void eventExit()
	{
		builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.hint);
		builder.setMessage(R.string.exit_account);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				Config.hswitchs.clear();
				// 发送退出登录广播
				Intent intent = new Intent("exit_account");
				sendBroadcast(intent);
				startActivity(RevogiHomeActivity.class);
				MyApplication.getInstance().isInMantivity = false;// 主页面可跳
				SharedPreferencesUtil.setData(AppSettingsActivity.this, "accountFlag", -1);

				defaultFinish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void doing()
	{
	}

}
