/*
 * Shows a bar chart of one device's energy use or cost by hour, day or month, and loads older data
 * as the user scrolls to the left edge. Requests go out through Config.sendMsg with type 0 (day),
 * 1 (month) or 2 (year). Replies arrive on handler, which sits in Config.energyFragmentHandler
 * while the fragment is shown. Each reply bumps a page counter (days, months, years), sums the
 * per-port lists on the shared device object into a total series, widens the chart by one page and
 * redraws it for the selected port and energy/cost mode. onCreateView must call inits after
 * initViews and initEvents, because inits reads the views and the price picker that those two
 * create.
 */
package com.garvadex.home.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.adapter.EnergyPopupWindowListAdapter;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.CustomScrollView;
import com.garvadex.home.view.EnergyBarChartView;
import com.garvadex.home.view.ProgressDialog;
import com.mywatt.home.R;
import com.revogi.home.view.pickerView.PickerViewPrice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * 能源界面
 */
@SuppressLint({"NewApi","SimpleDateFormat","HandlerLeak"})
public class EnergyFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "EnergyFragment";

	private TextView titleLeftTv, titleRightTv, kwhTv, dateTv, stripTv, NowTv;

	private RadioButton energyRb, costRb, dayRb, monthRb, yearRb;
	// Count of pages received for each granularity, bumped by handler on each reply. 0 means
	// nothing is loaded yet, so clicks send the first request instead of redrawing. The chart
	// width is the count times the page width: 3600 for days, 4500 for months, 1800 for years.
	private int days, months, years;

	// 数据组，天，月，年
	private ArrayList<Float> dayHour = new ArrayList<Float>();
	private ArrayList<Float> monthDay = new ArrayList<Float>();
	private ArrayList<Float> yearMonth = new ArrayList<Float>();
	// 数据组，代表每个端口的统计数据
	private ArrayList<Float> dayHourPort = new ArrayList<Float>();
	private ArrayList<Float> monthDayPort = new ArrayList<Float>();
	private ArrayList<Float> YearMonthPort = new ArrayList<Float>();

	/** 柱状图控件 */
	private EnergyBarChartView chartView;
	private CustomScrollView scroView;
	// Fetched from chartView only in initDayChart, which inits calls first. initMonthChart,
	// initYearChart and the *Back methods only change its width, so they rely on that fetch having
	// run.
	private ViewGroup.LayoutParams layoutParams;
	// Created in initEvents; inits reaches it through getPrice.
	private PickerViewPrice pricePv;
	private EnergyPopupWindowListAdapter adapter;
	private PopupWindow mPopupWindow;
	private ListView listView;
	private ArrayList<String> list;

	public static boolean isFirstGetDay = false, isFirstGetMonth = false, isFirstGetYear = false;

	// 标准时间
	private String time;
	// Integer and fractional parts of a price string such as "0.15", which gives 0 and 15.
	// getPrice pushes them back into the picker.
	private int priceInteger, priceFraction;
	// 记录当前设备
	private Config.hswitch hswitch;
	// 0代表开关总能耗 ， 1-n代表开关的各个端口的能耗
	private int port;

	private CustomDialog.Builder builder;

	private boolean isLeftScroll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_energy, container, false);

		initViews(view);
		initEvents();
		inits();

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.energy_title_left:
			// 点击返回
			getActivity().finish();
			StaticUtil.exitAnimation(getActivity());
			break;
		case R.id.energy_energy_rb:
			// 点击能耗
			eventCost(false);
			kwhTv.setVisibility(View.VISIBLE);
			break;
		case R.id.energy_cost_rb:
			// 点击花费
			eventCost(true);
			kwhTv.setVisibility(View.GONE);
			break;
		case R.id.energy_title_right:
			// 点击修改价格
			pricePv.show();
			break;
		case R.id.energy_day_rb:
			// 点击天
			NowTv.setVisibility(View.INVISIBLE);
			// A nonzero count means cached series can be redrawn without a request; otherwise the
			// first day page is fetched.
			if (days != 0) {
				dayBack();
				if (port == 0) {
					// 为0代表设备能耗总值
					chartView.setCount(dayHour, energyRb.isChecked() ? false : true);
					setKwh(dayHour);
				} else {
					// port 0 shows the summed series; port n reads its own list at n - 1.
					chartView.setCount(hswitch.dayWattList.get(port - 1), energyRb.isChecked() ? false : true);
					setKwh(hswitch.dayWattList.get(port - 1));
				}
				// After the redraw the view jumps to the newest end of the chart.
				StaticUtil.scrollToRight(scroView, chartView, 0);
			} else {
				initDayChart();
			}
			break;
		case R.id.energy_month_rb:
			// 点击月
			NowTv.setVisibility(View.INVISIBLE);
			if (months != 0) {
				monthBack();
				if (port == 0) {
					chartView.setCount(monthDay, energyRb.isChecked() ? false : true);
					setKwh(monthDay);
				} else {
					chartView.setCount(hswitch.monthWattList.get(port - 1), energyRb.isChecked() ? false : true);
					setKwh(hswitch.monthWattList.get(port - 1));
				}
				StaticUtil.scrollToRight(scroView, chartView, 0);
			} else {
				initMonthChart();
			}
			break;
		case R.id.energy_year_rb:
			// 点击年
			NowTv.setVisibility(View.INVISIBLE);
			if (years != 0) {
				yearBack();
				if (port == 0) {
					chartView.setCount(yearMonth, energyRb.isChecked() ? false : true);
					setKwh(yearMonth);
				} else {
					chartView.setCount(hswitch.yearWattList.get(port - 1), energyRb.isChecked() ? false : true);
					setKwh(hswitch.yearWattList.get(port - 1));
				}
				StaticUtil.scrollToRight(scroView, chartView, 0);
			} else {
				initYearChart();
			}
			break;
		case R.id.energy_power_strip:
			showPopupWindow(stripTv);
			break;
		case R.id.energy_now:
			// Hides the jump-to-now button and returns to the newest end; onScrollToRandom shows
			// the button again.
			NowTv.setVisibility(View.INVISIBLE);
			StaticUtil.scrollToRight(scroView, chartView, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the shared reference so Config no longer holds this fragment's handler.
		Config.energyFragmentHandler = null;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(false);
		if (hidden) {
			// 当隐藏该界面的时候
			Config.energyFragmentHandler = null;
		} else {
			// Re-registers on show. If no day page has loaded yet, the first day page is requested
			// again with the time captured in inits.
			Config.energyFragmentHandler = handler;
			StaticUtil.scrollToRight(scroView, chartView, 0);
			if (days == 0) {
				ProgressDialog.show(getActivity());
				Config.sendMsg(Config.GETENERGY, 0, time, getActivity());
			}
		}
	}

	/**
	 * 界面初始化
	 */
	private void inits() {
		isFirstGetYear = true;
		isFirstGetMonth = true;
		isFirstGetDay = true;
		// Picks the device chosen by Config.flagItem. hswitch is shared, so its per-port lists are
		// cleared here before any request is sent.
		hswitch = Config.hswitchs.get(Config.flagItem);
		hswitch.dayWattList.clear();
		hswitch.monthWattList.clear();
		hswitch.yearWattList.clear();
		// Registered before the first request is sent so the reply can reach handler.
		Config.energyFragmentHandler = handler;
		energyRb.setChecked(true);
		dayRb.setChecked(true);
		// Every initial request uses this one timestamp string, in the slash-separated pattern
		// shown.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
		time = format.format(new Date());
		initDayChart();
		stripTv.setText(hswitch.name);
		// Type 1 devices have no port choice, so the total (port 0) is fixed and the selector
		// disabled.
		if (hswitch.deviceType == 1) {
			stripTv.setCompoundDrawables(null, null, null, null);
			port = 0;
			stripTv.setEnabled(false);
		}
		// The price string needs a dot with digits on both sides. Without a dot, index [1] throws
		// ArrayIndexOutOfBoundsException; non-digits throw NumberFormatException.
		priceInteger = Integer.parseInt(Config.perElectricityPrice.split("\\.")[0]);
		priceFraction = Integer.parseInt(Config.perElectricityPrice.split("\\.")[1]);
		getPrice();
	}

	// Resets the picker to the stored integer and fraction parts; the cancel listener calls it
	// too.
	private void getPrice() {
		pricePv.setPrice(priceInteger, priceFraction);
	}
	
	/**
	 * 事件监听设置
	 */
	private void initEvents() {
		titleLeftTv.setOnClickListener(this);
		titleRightTv.setOnClickListener(this);
		dayRb.setOnClickListener(this);
		monthRb.setOnClickListener(this);
		yearRb.setOnClickListener(this);
		energyRb.setOnClickListener(this);
		costRb.setOnClickListener(this);
		stripTv.setOnClickListener(this);
		NowTv.setOnClickListener(this);

		// On finger lift the scroll view starts its scroller task. It gets the page width for the
		// checked granularity (3600, 4500 or 1800) and the number of pages loaded.
		scroView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (dayRb.isChecked()) {
						scroView.startScrollerTask(3600, days);
					} else if (monthRb.isChecked()) {
						scroView.startScrollerTask(4500, months);
					} else {
						scroView.startScrollerTask(1800, years);
					}
				}
				// Returning false leaves the event for the scroll view's own scrolling.
				return false;
			}
		});

		scroView.setOnScrollStopListner(new CustomScrollView.OnScrollStopListner() {

			@Override
			public void onScrollToRightEdge() {
				NowTv.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onScrollToLeftEdge() {
				// Blocks repeat loads while an edge request is pending. It is cleared in dayBack,
				// monthBack and yearBack once data arrive, and by reply NOTNET on network failure so
				// the edge can retry.
				if (!isLeftScroll) {
					ProgressDialog.show(getActivity());
					isLeftScroll = true;
					if (dayRb.isChecked()) {
						// Asks for the day page before those already loaded. With days = 2 the
						// request time is now minus 2 days.
						Calendar ca = Calendar.getInstance();
						ca.add(Calendar.DATE, -days);
						Date cal = ca.getTime();
						SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
						// This local time shadows the field, so the timestamp captured in inits is
						// left unchanged.
						String time = format.format(cal);
						Config.sendMsg(Config.GETENERGY, 0, time, getActivity());
					} else if (monthRb.isChecked()) {
						Calendar ca = Calendar.getInstance();
						// Months are stepped as 30-day blocks. With months = 1 the request time is
						// 30 days before now.
						ca.add(Calendar.DATE, -(months * 30));
						Date cal = ca.getTime();
						SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
						String time = format.format(cal);
						Config.sendMsg(Config.GETENERGY, 1, time, getActivity());
					} else {
						Calendar ca = Calendar.getInstance();
						// years * 12 months steps back whole years. years = 2 gives a time 24
						// months before now.
						ca.add(Calendar.MONTH, -(years * 12));
						Date cal = ca.getTime();
						SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
						String time = format.format(cal);
						Config.sendMsg(Config.GETENERGY, 2, time, getActivity());
					}
				}
			}

			@Override
			public void onScrollToRandom() {
				NowTv.setVisibility(View.VISIBLE);
			}
		});

		pricePv = new PickerViewPrice(getActivity());
		pricePv.setOnPriceSelectListener(new PickerViewPrice.OnPriceSelectListener() {

			@Override
			public void onPriceSelect(String string) {
				// The picked string is split like Config.perElectricityPrice in inits and saved
				// under price_for_electricity. The chart is then redrawn in whichever mode is
				// checked.
				priceInteger = Integer.parseInt(string.split("\\.")[0]);
				priceFraction = Integer.parseInt(string.split("\\.")[1]);
				SharedPreferencesUtil.setData(getActivity(), "price_for_electricity", string);
				Config.perElectricityPrice = string;
				eventCost(!energyRb.isChecked());
			}
		});
		
		pricePv.setOnCancelListener(new PickerViewPrice.OnCancelListener() {
			
			@Override
			public void onCancelSelect(boolean isClick) {
				// Cancelling puts the last saved price parts back into the picker.
				getPrice();
			}
		});

	}

	/**
	 * 控件初始化
	 */
	private void initViews(View view) {
		titleLeftTv = (TextView) view.findViewById(R.id.energy_title_left);
		titleRightTv = (TextView) view.findViewById(R.id.energy_title_right);
		energyRb = (RadioButton) view.findViewById(R.id.energy_energy_rb);
		costRb = (RadioButton) view.findViewById(R.id.energy_cost_rb);
		dayRb = (RadioButton) view.findViewById(R.id.energy_day_rb);
		monthRb = (RadioButton) view.findViewById(R.id.energy_month_rb);
		yearRb = (RadioButton) view.findViewById(R.id.energy_year_rb);
		chartView = (EnergyBarChartView) view.findViewById(R.id.energy_chartview);
		dateTv = (TextView) view.findViewById(R.id.energy_date);
		scroView = (CustomScrollView) view.findViewById(R.id.energy_chartview_sv);
		stripTv = (TextView) view.findViewById(R.id.energy_power_strip);
		NowTv = (TextView) view.findViewById(R.id.energy_now);
		kwhTv = (TextView) view.findViewById(R.id.energy_kwh);

		// 根据手机地区设置，获取对应货币符号
		Currency currency = Currency.getInstance(new Locale("", Locale.getDefault().getCountry()));
		// The symbol comes from a locale built from the device's country alone.
		// Currency.getInstance throws IllegalArgumentException when that country code is empty or
		// unknown.
		String symbol = currency.getSymbol();
		titleRightTv.setText(symbol);
	}

	/**
	 * 获取到天数据之后的处理方法
	 */
	@SuppressWarnings("unused")
	private void disposeDayData() {
		// Each inner list of dayWattList holds one port's values, all read to the length of the
		// first, so at least one port list must exist. Example: ports [1,2] and [3,4] give dayHour
		// [4,6] and dayHourPort [3,7].
		dayHourPort.clear();
		dayHour.clear();

		// The per-slot total across all ports is the series drawn for port 0.
		for (int i = 0; i < hswitch.dayWattList.get(0).size(); i++) {
			float sumHour = 0;
			for (int j = 0; j < hswitch.dayWattList.size(); j++) {
				sumHour += hswitch.dayWattList.get(j).get(i);
			}
			dayHour.add(sumHour);
		}

		// Sums each port over all of its slots.
		for (int i = 0; i < hswitch.dayWattList.size(); i++) {
			float sumPort = 0;
			for (int j = 0; j < hswitch.dayWattList.get(0).size(); j++) {
				sumPort += hswitch.dayWattList.get(i).get(j);
			}
			dayHourPort.add(i, sumPort);
		}

		// dayBack resizes the chart for the new page count and clears the left-edge guard before
		// the view scrolls and the series is redrawn.
		dayBack();
		StaticUtil.scrollToLeft(scroView, chartView, 3600);

		if (port == 0) {
			// 为0代表设备能耗总值
			chartView.setCount(dayHour, energyRb.isChecked() ? false : true);
			setKwh(dayHour);
		} else {

			chartView.setCount(hswitch.dayWattList.get(port - 1), energyRb.isChecked() ? false : true);
			setKwh(hswitch.dayWattList.get(port - 1));
		}
	}

	/**
	 * 获取月数据之后的处理方法
	 */
	@SuppressWarnings("unused")
	private void disposeMonthData() {
		// Same two sums as disposeDayData, over monthWattList: a per-day total across ports, then
		// per-port totals.
		monthDayPort.clear();
		monthDay.clear();

		for (int i = 0; i < hswitch.monthWattList.get(0).size(); i++) {
			float sumDay = 0;
			for (int j = 0; j < hswitch.monthWattList.size(); j++) {
				sumDay += hswitch.monthWattList.get(j).get(i);
			}
			monthDay.add(sumDay);
		}

		for (int i = 0; i < hswitch.monthWattList.size(); i++) {
			float sumPort = 0;
			for (int j = 0; j < hswitch.monthWattList.get(0).size(); j++) {
				sumPort += hswitch.monthWattList.get(i).get(j);
			}
			monthDayPort.add(i, sumPort);
		}

		monthBack();
		StaticUtil.scrollToLeft(scroView, chartView, 4500);

		if (port == 0) {
			chartView.setCount(monthDay, energyRb.isChecked() ? false : true);
			setKwh(monthDay);
		} else {
			chartView.setCount(hswitch.monthWattList.get(port - 1), energyRb.isChecked() ? false : true);
			setKwh(hswitch.monthWattList.get(port - 1));
		}
	}

	/**
	 * 获取年数据之后的处理方法
	 */
	@SuppressWarnings("unused")
	private void disposeYearData() {
		// Same two sums over yearWattList, with 1800 as the page width passed to the scroll.
		YearMonthPort.clear();
		yearMonth.clear();

		for (int i = 0; i < hswitch.yearWattList.get(0).size(); i++) {
			float sumMonth = 0;
			for (int j = 0; j < hswitch.yearWattList.size(); j++) {
				sumMonth += hswitch.yearWattList.get(j).get(i);
			}
			yearMonth.add(sumMonth);
		}

		for (int i = 0; i < hswitch.yearWattList.size(); i++) {
			float sumPort = 0;
			for (int j = 0; j < hswitch.yearWattList.get(0).size(); j++) {
				sumPort += hswitch.yearWattList.get(i).get(j);
			}
			YearMonthPort.add(i, sumPort);
		}

		yearBack();
		StaticUtil.scrollToLeft(scroView, chartView, 1800);

		if (port == 0) {
			chartView.setCount(yearMonth, energyRb.isChecked() ? false : true);
			setKwh(yearMonth);
		} else {
			chartView.setCount(hswitch.yearWattList.get(port - 1), energyRb.isChecked() ? false : true);
			setKwh(hswitch.yearWattList.get(port - 1));
		}
	}

	/**
	 * 当端口切换，需要切换对应的数据
	 */
	private void changePortOrDate() {
		if (dayRb.isChecked()) {
			// Cached sums are reused when pages exist. A selected port n above 0 reads its own
			// list at index n - 1.
			if (days != 0) {
				dayBack();
				if (port == 0) {
					chartView.setCount(dayHour, energyRb.isChecked() ? false : true);
					setKwh(dayHour);
				} else {
					chartView.setCount(hswitch.dayWattList.get(port - 1), energyRb.isChecked() ? false : true);
					setKwh(hswitch.dayWattList.get(port - 1));
				}
			} else {
				initDayChart();
			}
		} else if (monthRb.isChecked()) {
			if (months != 0) {
				monthBack();
				if (port == 0) {
					// 为0代表设备能耗总值
					chartView.setCount(monthDay, energyRb.isChecked() ? false : true);
					setKwh(monthDay);
				} else {
					chartView.setCount(hswitch.monthWattList.get(port - 1), energyRb.isChecked() ? false : true);
					setKwh(hswitch.monthWattList.get(port - 1));
				}
			} else {
				initMonthChart();
			}
		} else if (yearRb.isChecked()) {
			if (years != 0) {
				yearBack();
				if (port == 0) {
					// 为0代表设备能耗总值
					chartView.setCount(yearMonth, energyRb.isChecked() ? false : true);
					setKwh(yearMonth);
				} else {
					chartView.setCount(hswitch.yearWattList.get(port - 1), energyRb.isChecked() ? false : true);
					setKwh(hswitch.yearWattList.get(port - 1));
				}
			} else {
				initYearChart();
			}
		}
	}

	private void initDayChart() {
		// The range and unit labels stay blank until a reply fills them.
		dateTv.setText("");
		kwhTv.setText("");

		ProgressDialog.show(getActivity());

		layoutParams = chartView.getLayoutParams();
		StaticUtil.scrollToRight(scroView, chartView, 0);
		// 设置xy轴宽高
		layoutParams.width = 3600;
		chartView.requestLayout();
		chartView.setDate("day", 1);
		// 24 zero bars, one per hour, draw an empty chart while the request runs; disposeDayData
		// clears dayHour before refilling it.
		for (int i = 0; i < 24; i++) {
			dayHour.add((float) 0);
		}
		chartView.setCount(dayHour, energyRb.isChecked() ? false : true);

		// Request type 0 is day, 1 is month and 2 is year. Replies come back to handler as ENERGYDAYDATA,
		// ENERGYMONTHDATA and ENERGYYEARDATA. The time is the one captured in inits, not the current time.
		Config.sendMsg(Config.GETENERGY, 0, time, getActivity());
	}

	private void initMonthChart() {
		dateTv.setText("");
		kwhTv.setText("");

		ProgressDialog.show(getActivity());

		StaticUtil.scrollToRight(scroView, chartView, 0);
		// 设置xy轴宽高
		layoutParams.width = 4500;
		chartView.requestLayout();
		chartView.setDate("month", 1);
		// 30 zero bars, one per day, matching the 30-day step used when paging back.
		for (int i = 0; i < 30; i++) {
			monthDay.add((float) 0);
		}
		chartView.setCount(monthDay, energyRb.isChecked() ? false : true);

		Config.sendMsg(Config.GETENERGY, 1, time, getActivity());
	}

	private void initYearChart() {
		dateTv.setText("");
		kwhTv.setText("");

		ProgressDialog.show(getActivity());

		StaticUtil.scrollToRight(scroView, chartView, 0);
		// 设置xy轴宽高
		layoutParams.width = 1800;
		chartView.requestLayout();
		chartView.setDate("year", 1);
		// 12 zero bars, one per month.
		for (int i = 0; i < 12; i++) {
			yearMonth.add((float) 0);
		}
		chartView.setCount(yearMonth, energyRb.isChecked() ? false : true);

		Config.sendMsg(Config.GETENERGY, 2, time, getActivity());
	}

	/**
	 * 0为当前日期
	 */
	private void dayBack() {
		isLeftScroll = false;
		// The width grows by 3600 per loaded page; days = 2 gives 7200.
		layoutParams.width = days * 3600;
		Calendar cal = Calendar.getInstance();
		Calendar calnow = Calendar.getInstance();
		// The start is now minus (days * 24 - 1) hours. For days = 1 that is 23 hours back, so the
		// label spans 24 hourly slots ending at the current hour.
		cal.add(Calendar.HOUR_OF_DAY, -(days * 24) + 1);			// 1天24小时
		dateTv.setText(String.format("%02d-%02d %02d:00  " + getResources().getString(R.string.to) + "  %02d-%02d %02d:00", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), calnow.get(Calendar.MONTH) + 1, calnow.get(Calendar.DAY_OF_MONTH), calnow.get(Calendar.HOUR_OF_DAY)));
		chartView.requestLayout();
		chartView.setDate("day", days);
	}

	private void monthBack() {
		isLeftScroll = false;
		// 设置宽高
		layoutParams.width = months * 4500;
		Calendar cal = Calendar.getInstance();
		Calendar calnow = Calendar.getInstance();
		
		cal.add(Calendar.DATE, -(months * 30));
		calnow.add(Calendar.DATE, -1);
		dateTv.setText(String.format("%02d-%02d  " + getResources().getString(R.string.to) + "  %02d-%02d", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), calnow.get(Calendar.MONTH) + 1, calnow.get(Calendar.DAY_OF_MONTH)));
		chartView.requestLayout();

		chartView.setDate("month", months);
	}

	private void yearBack() {
		isLeftScroll = false;
		// 设置宽高
		layoutParams.width = years * 1800;
		Calendar cal = Calendar.getInstance();
		Calendar calnow = Calendar.getInstance();
		
		cal.add(Calendar.MONTH, -(years * 12));
		calnow.add(Calendar.MONTH, -1);
		dateTv.setText(String.format("%02d-%02d  " + getResources().getString(R.string.to) + "  %02d-%02d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), calnow.get(Calendar.YEAR), (calnow.get(Calendar.MONTH) + 1)));
		chartView.requestLayout();
		chartView.setDate("year", years);
	}

	/**
	 * 显示设备及端口选择弹框
	 */
	private void showPopupWindow(View view) {
		// 一个自定义的布局，作为显示的内容
		View contentView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_window_energy, null);
		// Entry 0 is the device name and the port names follow in pname order, so a list position
		// equals a port number.
		list = new ArrayList<String>();
		list.add(hswitch.name);
		for (int i = 0; i < hswitch.pname.length; i++) {
			list.add(hswitch.pname[i]);
		}
		listView = (ListView) contentView.findViewById(R.id.energy_listView);
		// The adapter is given the current port along with the names.
		adapter = new EnergyPopupWindowListAdapter(getActivity(), list, false, port);
		listView.setAdapter(adapter);

		mPopupWindow = new PopupWindow(view);
		// Fixed 350 px width; the height wraps the list.
		mPopupWindow.setWidth(350);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外可消失
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setContentView(contentView);
		mPopupWindow.showAsDropDown(view, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List position 0 is the device name and positions 1..n are pname entries. So
				// position maps straight to port, and port n's data sits at wattList index n - 1.
				port = position;
				stripTv.setText(list.get(position));
				mPopupWindow.dismiss();
				// A new window is built on every open, so the reference is dropped after
				// dismissal.
				mPopupWindow = null;
				// Redraws for the new port at the checked granularity, or requests the first page
				// if none is loaded.
				changePortOrDate();
			}
		});
	}

	// isCost true draws cost and false draws energy. Loaded data are reused without a new
	// request.
	private void eventCost(boolean isCost) {
		// Same branching as changePortOrDate, but the cost flag comes from the caller rather than
		// from energyRb.
		if (dayRb.isChecked()) {
			if (days != 0) {
				dayBack();
				if (port == 0) {
					// 为0代表设备能耗总值
					chartView.setCount(dayHour, isCost);
					setKwh(dayHour);
				} else {
					chartView.setCount(hswitch.dayWattList.get(port - 1), isCost);
					setKwh(hswitch.dayWattList.get(port - 1));
				}
			} else {
				initDayChart();
			}
		} else if (monthRb.isChecked()) {
			if (months != 0) {
				monthBack();
				if (port == 0) {
					// 为0代表设备能耗总值
					chartView.setCount(monthDay, isCost);
					setKwh(monthDay);
				} else {
					chartView.setCount(hswitch.monthWattList.get(port - 1), isCost);
					setKwh(hswitch.monthWattList.get(port - 1));
				}
			} else {
				initMonthChart();
			}
		} else if (yearRb.isChecked()) {
			if (years != 0) {
				yearBack();
				if (port == 0) {
					// 为0代表设备能耗总值
					chartView.setCount(yearMonth, isCost);
					setKwh(yearMonth);
				} else {
					chartView.setCount(hswitch.yearWattList.get(port - 1), isCost);
					setKwh(hswitch.yearWattList.get(port - 1));
				}
			} else {
				initYearChart();
			}
		}
	}

	private void setKwh(ArrayList<Float> arrayList) {
		// StaticUtil.max picks the unit label: true shows kWh, false shows Wh. Only the label
		// changes here; values are not scaled.
		if (StaticUtil.max(arrayList)) {
			kwhTv.setText("kWh");
		} else {
			kwhTv.setText("Wh");
		}
	}
	
	// Built with the no-argument constructor, so it runs on the Looper of the thread that
	// constructs the fragment. Reply handling and view updates run there.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Config.ENERGYDAYDATA:
				ProgressDialog.dismiss(getActivity());
				// The counter is bumped before processing so dispose*Data and the *Back methods
				// size the chart for the new page count.
				days++;
				disposeDayData();
				break;
			case Config.ENERGYMONTHDATA:
				ProgressDialog.dismiss(getActivity());
				months++;
				disposeMonthData();
				break;
			case Config.ENERGYYEARDATA:
				ProgressDialog.dismiss(getActivity());
				years++;
				disposeYearData();
				break;
			case Config.NOTNET:
				// Counters are left unchanged on failure, so the chart keeps the pages it already
				// has.
				isLeftScroll = false;
				ProgressDialog.dismiss(getActivity());
				StaticUtil.notNet(getActivity());
				break;
			default:
				break;
			}
		};
	};

}
