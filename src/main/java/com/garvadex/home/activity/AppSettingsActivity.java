/*
 * Shows the app settings screen, with a row each for language, electricity price, help mail,
 * about, a demo screen and logging out. inits loads the saved language index, which picks the
 * currency symbol. It also loads the saved price string, which it splits into units and cents.
 * Those two fields seed the price picker and are rewritten whenever a price is confirmed, so a
 * cancelled pick can be reset to them. Confirmed prices go back to the price_for_electricity
 * preference, and the picker path also writes Config.perElectricityPrice. A saveLanguage broadcast
 * closes the screen, and the logout dialog clears session state before opening RevogiHomeActivity.
 */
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

	private NumberPicker unitsNp;

	private NumberPicker centsNp;

	/**
	 * Whole-currency part of the current price, kept together with cents so a cancelled pick can
	 * be put back to it.
	 */
	private int units;

	/**
	 * Fraction part held as a count of hundredths, so "1.05" is stored as units 1 and cents 5.
	 */
	private int cents;

	private PickerViewPrice pricePv;

	/**
	 * Currency prefix for the price label, chosen from the language index in inits.
	 */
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
			// Opens a mail composer with ACTION_SENDTO and a mailto URI built from the support
			// address string resource.
			startActivity(Intent.ACTION_SENDTO, "mailto:" + getString(R.string.email_support_msg));
			break;
		case R.id.activity_settings_price_rl:
			// Shows the picker created in initEvents; its listeners either save the choice or
			// reset the wheels.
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

	/**
	 * Closes this screen through defaultFinish when a saveLanguage broadcast arrives.
	 */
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

	/**
	 * Builds a two-wheel dialog: the first wheel lists 0 to 999 and the second lists 00 to 99 with
	 * zero padding, and both start at the current units and cents. Confirm stores the pair as
	 * "units.cc", so units 3 and cents 5 become "3.05" in the label and in the
	 * price_for_electricity preference. Cancel only dismisses.
	 */
	@SuppressLint("NewApi")
	private void eventPrice()
	{
		View view = getLayoutInflater().inflate(R.layout.dialog_choose_two_num, null);
		unitsNp = (NumberPicker) view.findViewById(R.id.num_one);
		centsNp = (NumberPicker) view.findViewById(R.id.num_two);
		int i;
		String[] unitsStr = new String[1000];
		for (i = 0; i < 1000; i++)
		{
			unitsStr[i] = String.format("%d", i);
		}

		unitsNp.setDisplayedValues(unitsStr);
		unitsNp.setMinValue(0);
		unitsNp.setMaxValue(999);
		unitsNp.setValue(units);

		String[] centsStr = new String[100];
		for (i = 0; i < 100; i++)
		{
			centsStr[i] = String.format("%02d", i);
		}

		centsNp.setDisplayedValues(centsStr);
		centsNp.setMinValue(0);
		centsNp.setMaxValue(99);
		centsNp.setValue(cents);
		builder = new CustomDialog.Builder(this);
		builder.setContentView(view);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				units = unitsNp.getValue();
				cents = centsNp.getValue();
				priceTv.setText(symbol + units + "." + String.format("%02d", cents));
				SharedPreferencesUtil.setData(AppSettingsActivity.this, "price_for_electricity", units + "." + String.format("%02d", cents));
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
		// The picker hands back a string such as "0.25", which is split at the dot into units 0
		// and cents 25. The string must therefore hold digits on both sides of a dot. The same
		// string is saved to preferences and to Config.perElectricityPrice.
		pricePv.setOnPriceSelectListener(new PickerViewPrice.OnPriceSelectListener()
		{
			@Override
			public void onPriceSelect(String price)
			{
				priceTv.setText(symbol + price);
				units = Integer.parseInt(price.split("\\.")[0]);
				cents = Integer.parseInt(price.split("\\.")[1]);
				SharedPreferencesUtil.setData(AppSettingsActivity.this, "price_for_electricity", price); 
				Config.perElectricityPrice = price;
			}
		});
		// On cancel the wheels go back to the last confirmed units and cents, so reopening the
		// picker does not show a choice that was never saved.
		pricePv.setOnCancelListener(new PickerViewPrice.OnCancelListener()
		{
			@Override
			public void onCancelSelect(boolean onCancelSelect)
			{
				setPickerPrice();
			}
		});
	}

	/**
	 * Moves the picker wheels to the units and cents fields, so it needs pricePv from initEvents.
	 */
	private void setPickerPrice()
	{
		pricePv.setPrice(units, cents);
	}

	@Override
	protected void inits()
	{
		// Uses languageTv, priceTv and pricePv, so it must run after initViews and initEvents have
		// assigned them. The stored language index picks both the label from languageArray and the
		// currency symbol.
		initperElectricityPrice();
		titleNameTv.setText(R.string.app_settings);
		Config.flaglanguageItem = (Integer) SharedPreferencesUtil.getData(AppSettingsActivity.this, "language", 0);
		languageTv.setText(getResources().getStringArray(R.array.languageArray)[Config.flaglanguageItem]);

		// 币符
		if (Config.flaglanguageItem == 0)
		{
			// Index 0 gives "$", 1 gives "¥", 2 to 4 give "€" and 5 gives "₩"; any other index
			// leaves symbol unchanged.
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

		// Falls back to "1.00" when no price is saved, which parses to units 1 and cents 0.
		Config.perElectricityPrice = (String) SharedPreferencesUtil.getData(this, "price_for_electricity", "1.00");
		units = Integer.parseInt(Config.perElectricityPrice.split("\\.")[0]);
		cents = Integer.parseInt(Config.perElectricityPrice.split("\\.")[1]);
		priceTv.setText(symbol + Config.perElectricityPrice);
		// Starts the picker on the saved price.
		setPickerPrice();
	}

	/**
	 * 退出账号
	 */
	private void eventExit()
	{
		builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.hint);
		builder.setMessage(R.string.exit_account);
		// On confirm it clears Config.hswitchs, broadcasts exit_account and opens
		// RevogiHomeActivity. It then marks the app as not in the main activity, sets accountFlag
		// to -1 and closes this screen.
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
				MyApplication.getInstance().isInMainActivity = false;// 主页面可跳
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
