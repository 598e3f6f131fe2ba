/*
 * Shows a scrollable history chart for one sensor, chosen by the integer extra "id", at three
 * granularities picked with radio buttons: hours (24 points per page), days (30) and months (12).
 * The first time a granularity is selected, the chart shows zero placeholders and a
 * GET_TEM_HISTORY request goes out through Config with type 0, 1 or 2. The reply arrives on the
 * handler registered as Config.temperatureSensorHandler. That handler bumps the granularity's page
 * counter and converts the raw values held in the shared hswitch lists. Scrolling to the left edge
 * requests the next older page, and the *Back methods resize the chart and relabel the date range
 * from the page count.
 */
package com.garvadex.home.activity.sensor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomScrollView;
import com.garvadex.home.view.ProgressDialog;
import com.garvadex.home.view.TemperatureSensorViewX;
import com.garvadex.home.view.TemperatureSensorViewY;
import com.mywatt.home.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen for one sensor's history; the annotation silences the lint warning about SimpleDateFormat
 * without an explicit locale, so dates here use the device default locale.
 */
@SuppressLint("SimpleDateFormat")
public class TemperatureSensorActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * The X view's width grows with each loaded page; the Y view receives the same values through
     * setCount but is never resized here.
     */
    private TemperatureSensorViewX sensorViewX;
    private TemperatureSensorViewY sensorViewY;
    private CustomScrollView scroView;
    private RadioGroup dateRg;
    private RadioButton hourRb, dayRb, monthRb;
    /**
     * Entry of Config.hswitchs picked by Config.flagItem; its three historical lists hold the raw
     * values the reply handler converts, and inits clears them on every start.
     */
    private Config.hswitch hswitch;
    /**
     * Converted values for the hour, day and month charts; each is rebuilt from its raw list on
     * every reply and kept so switching tabs can redraw without fetching again.
     */
    private ArrayList<Float> dayHour = new ArrayList<Float>(),
            monthDay = new ArrayList<Float>(),
            yearMonth = new ArrayList<Float>();
    /**
     * Sensor type from the "id" extra: 1 temperature, 2 humidity, 3 light, 4 noise, 5 air quality,
     * 6 pressure, per initUnit; also sent with each request and passed to both chart views.
     */
    private int id;
    /**
     * Fetched from sensorViewX only in initHourChart; the other init and *Back methods reuse it,
     * so the hour chart must be set up first.
     */
    private ViewGroup.LayoutParams layoutParams;
    private TextView dateTv;
    /**
     * Pages received per granularity; 0 means never loaded. Each reply adds one, and the count
     * sets both the chart width and how far back the next left-edge request reaches.
     */
    private int hours, days, months;
    /**
     * Timestamp taken when the screen starts, formatted yyyy/MM/dd/HH/mm/ss, and sent with the
     * first request of each granularity.
     */
    private String time;
    private TextView unitTv;
    /**
     * True while a left-edge request is waiting for its reply.
     */
    private boolean isLeftScroll;
    private static final String TAG = "TemperatureSenseActivity";
    /**
     * Public static so other code can read them; inits sets all three to true each time the screen
     * starts.
     */
    public static boolean isFirstGetHour, isFirstGetDay, isFirstGetMonth;

    @Override
    protected void getLayout() {
        StaticUtil.setTint(this, R.color.maincolor_normal);
        setContentView(R.layout.activity_temperature_sense);
    }

    @Override
    protected void initViews() {
        initTitleLayout();
        dateRg = (RadioGroup) findViewById(R.id.temperature_sense_date_rg);
        hourRb = (RadioButton) findViewById(R.id.temperature_sense_hour_rb);
        dayRb = (RadioButton) findViewById(R.id.temperature_sense_day_rb);
        monthRb = (RadioButton) findViewById(R.id.temperature_sense_month_rb);

        sensorViewX = (TemperatureSensorViewX) findViewById(R.id.temperature_chartview);
        scroView = (CustomScrollView) findViewById(R.id.temperature_chartview_sv);

        unitTv = (TextView) findViewById(R.id.temperature_sense_unit);
        dateTv = (TextView) findViewById(R.id.temperature_sense_date);
        sensorViewY= (TemperatureSensorViewY) findViewById(R.id.temperature_chartview_y);
    }

    @Override
    protected void initEvents() {

        dateRg.setOnCheckedChangeListener(this);


        // On finger lift, hands the scroll view a value and the page count for the active
        // granularity. Returning false leaves the event unconsumed, so the scroll view still
        // handles the touch itself.
        scroView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //scroll动画
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (hourRb.isChecked()) {
                        scroView.startScrollerTask(60 * 60, hours);
                    } else if (dayRb.isChecked()) {
                        scroView.startScrollerTask(4500, days);
                    } else {
                        scroView.startScrollerTask(60 * 30, months);
                    }
                }

                return false;
            }
        });
        //滚动停止监听
        scroView.setOnScrollStopListner(new CustomScrollView.OnScrollStopListner() {

            // Right-edge and random stops do nothing; only reaching the left edge loads data.
            @Override
            public void onScrollToRightEdge() {

            }

            @Override
            public void onScrollToLeftEdge() {
                // isLeftScroll blocks a second request while one is still pending. It is cleared
                // only in the *Back methods, which run after a reply, or on network error (NOTNET).
                if (!isLeftScroll) {
                    ProgressDialog.show(TemperatureSensorActivity.this);
                    isLeftScroll = true;
                    // Each branch steps back one whole page per loaded page: hours pages of 24
                    // hours each equals hours days, so after 2 hour pages the request time is now
                    // minus 2 days.
                    if (hourRb.isChecked()) {
                        Calendar ca = Calendar.getInstance();
                        ca.add(Calendar.DATE, -(hours));
                        Date cal = ca.getTime();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
                        // This local shadows the field, so the field keeps the start timestamp for
                        // later first-page requests.
                        String time = format.format(cal);
                        // The third argument selects granularity: 0 hour, 1 day, 2 month, matching
                        // the reply codes 1020, 1021 and 1022 in the handler.
                        Config.sendMsg(Config.GET_TEM_HISTORY, id,
                                0, time, TemperatureSensorActivity.this);
                    } else if (dayRb.isChecked()) {
                        Calendar ca = Calendar.getInstance();
                        // For example, days = 1 asks for data ending 30 days before now.
                        ca.add(Calendar.DATE, -(days * 30));
                        Date cal = ca.getTime();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
                        String time = format.format(cal);
                        Config.sendMsg(Config.GET_TEM_HISTORY, id,
                                1, time, TemperatureSensorActivity.this);
                    } else {
                        Calendar ca = Calendar.getInstance();
                        // For example, months = 1 asks for data ending 12 months before now.
                        ca.add(Calendar.MONTH, -(months * 12));
                        Date cal = ca.getTime();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
                        String time = format.format(cal);
                        Config.sendMsg(Config.GET_TEM_HISTORY, id,
                                2, time, TemperatureSensorActivity.this);
                    }
                }
            }

            @Override
            public void onScrollToRandom() {

            }
        });
    }

    @Override
    protected void inits() {
        isFirstGetMonth = true;
        isFirstGetDay = true;
        isFirstGetHour = true;
        // The raw lists are cleared so values from an earlier visit are not converted into the new
        // charts.
        hswitch = Config.hswitchs.get(Config.flagItem);
        hswitch.hourHistoricalDataList.clear();
        hswitch.dayHistoricalDataList.clear();
        hswitch.monthHistoricalDataList.clear();
        id = getExtra("id");
        initUnit();
        // Registered before the radio button is checked, because checking it fires
        // onCheckedChanged, which sends the first request whose reply must reach this handler.
        Config.temperatureSensorHandler = handler;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
        // Captured once, so every first-page request uses the same end time.
        time = format.format(new Date());
        // Checking hour first also makes initHourChart the first chart setup, which fills
        // layoutParams for the day and month setups.
        hourRb.setChecked(true);
    }

    private void initUnit() {
        // Any other id leaves the title and unit untouched.
        switch (id) {
            case 1:
                titleNameTv.setText(R.string.temperature_sensor);
                unitTv.setText("℃");
                break;
            case 2:
                titleNameTv.setText(R.string.humidity_sensor);
                unitTv.setText("%");
                break;
            case 4:
                titleNameTv.setText(R.string.noise_sensor);
                unitTv.setText("db");
                break;
            case 3:
                titleNameTv.setText(R.string.light_sensor);
                unitTv.setText("lux");
                break;
            case 5:
                titleNameTv.setText(R.string.air_quality_sensor);
                unitTv.setText("");
                break;
            case 6:
                titleNameTv.setText(R.string.pressure_sensor);
                unitTv.setText("mbar");
                break;
        }
    }

    /**
     * 显示24小时图
     * **/
    private void initHourChart() {
        // First hour load: clears the date label, sizes the chart for 24 points with page count 1,
        // draws 24 zeros, then requests type 0 from the start timestamp; the reply comes back as
        // 1020.
        dateTv.setText("");
        ProgressDialog.show(this);
        layoutParams = sensorViewX.getLayoutParams();
        StaticUtil.scrollToRight(scroView, sensorViewX, 0);
        //设置X轴坐标长度
        layoutParams.width = TemperatureSensorViewX.getViewWidth(24);
        sensorViewX.requestLayout();
        sensorViewX.setDate("hour", 1);

        // The placeholder zeros keep the chart drawable until the reply replaces them.
        dayHour.clear();
        for (int i = 0; i < 24; i++) {
            dayHour.add(0f);
        }
        setCount(dayHour, id);
        Config.sendMsg(Config.GET_TEM_HISTORY, id,
                0, time, TemperatureSensorActivity.this);
    }

    /**
     * 显示一个月图
     **/
    private void initDayChart() {
        // Same as the hour setup with 30 points and type 1; relies on layoutParams already fetched
        // by initHourChart.
        dateTv.setText("");
        ProgressDialog.show(this);
        StaticUtil.scrollToRight(scroView, sensorViewX, 0);
        layoutParams.width = TemperatureSensorViewX.getViewWidth(30);
        sensorViewX.requestLayout();
        sensorViewX.setDate("day", 1);
        monthDay.clear();
        for (int i = 0; i < 30; i++) {
            monthDay.add(0f);
        }
        setCount(monthDay, id);
        Config.sendMsg(Config.GET_TEM_HISTORY, id,
                1, time, TemperatureSensorActivity.this);
    }

    /**
     * 显示一年图
     ***/
    private void initMonthChart() {
        // Same pattern with 12 points and type 2.
        dateTv.setText("");
        ProgressDialog.show(this);
        StaticUtil.scrollToRight(scroView, sensorViewX, 0);
        layoutParams.width = TemperatureSensorViewX.getViewWidth(12);
        sensorViewX.requestLayout();
        sensorViewX.setDate("month", 1);
        yearMonth.clear();
        for (int i = 0; i < 12; i++) {
            yearMonth.add(0f);
        }
        setCount(yearMonth, id);

        Config.sendMsg(Config.GET_TEM_HISTORY, id,
                2, time, TemperatureSensorActivity.this);
    }

    /**
     * 显示小时图表
     */
    private void hourBack() {
        // Runs after each hour reply and when the hour tab is reselected. It clears the request
        // guard, widens the chart to hours × 24 points and labels the covered range.
        isLeftScroll = false;
        layoutParams.width = TemperatureSensorViewX.getViewWidth(hours * 24);
        //设置日期范围
        Calendar cal = Calendar.getInstance();
        Calendar calnow = Calendar.getInstance();
        // The range starts hours × 24 − 1 hours ago and ends at the current hour; for example,
        // hours = 1 labels 23 hours ago to now, which is 24 hourly slots.
        cal.add(Calendar.HOUR_OF_DAY, -(hours * 24) + 1);
        dateTv.setText(String.format("%02d-%02d %02d:00  " +
                        getResources().getString(R.string.to) +
                        "  %02d-%02d %02d:00",
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
                calnow.get(Calendar.MONTH) + 1, calnow.get(Calendar.DATE), calnow.get(Calendar.HOUR_OF_DAY)));

        sensorViewX.requestLayout();
        sensorViewX.setDate("hour", hours);
    }

    /**
     * 显示天图表
     */
    private void dayBack() {
        isLeftScroll = false;
        layoutParams.width = TemperatureSensorViewX.getViewWidth(days * 30);
        //设置日期范围
        Calendar cal = Calendar.getInstance();
        Calendar calnow = Calendar.getInstance();
        // From days × 30 days ago to yesterday; for example, days = 1 labels 30 days ago through
        // yesterday.
        cal.add(Calendar.DATE, -(days * 30));
        calnow.add(Calendar.DATE, -1);  //减一天
        dateTv.setText(String.format("%02d-%02d  " +
                        getResources().getString(R.string.to) +
                        "  %02d-%02d", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE),
                calnow.get(Calendar.MONTH) + 1, calnow.get(Calendar.DATE)));

        sensorViewX.requestLayout();
        sensorViewX.setDate("day", days);
    }

    /**
     * 显示月图表
     */
    private void monthBack() {
        isLeftScroll = false;
        layoutParams.width = TemperatureSensorViewX.getViewWidth(months * 12);
        //设置日期范围
        Calendar cal = Calendar.getInstance();
        Calendar calnow = Calendar.getInstance();
        // Labels year and month from months × 12 months ago to last month; %02d still prints the
        // full four-digit year.
        cal.add(Calendar.MONTH, -(months * 12));
        calnow.add(Calendar.MONTH, -1);
        dateTv.setText(String.format("%02d-%02d  " +
                        getResources().getString(R.string.to) +
                        "  %02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                calnow.get(Calendar.YEAR), calnow.get(Calendar.MONTH) + 1));

        sensorViewX.requestLayout();
        sensorViewX.setDate("month", months);
    }

    /**
     * 处理小时数据
     */
    private void disposeHourData() {
        // Rebuilds dayHour from the whole raw hour list. Temperature (id 1) is stored in tenths
        // offset by 100: raw 1253 gives 125.3 − 100 = 25.3, while raw 0 stays 0 rather than
        // becoming −100. Other ids are only divided by ten, so raw 456 gives 45.6. An id outside
        // 1–6 leaves dayHour empty.
        dayHour.clear();
        switch (id) {
            case 1:
                for (float data : hswitch.hourHistoricalDataList) {
                    dayHour.add(data == 0 ? 0 : ((data / 10.0f)
                            - 100));
                }
                break;
            case 2:
                for (float data : hswitch.hourHistoricalDataList) {
                    dayHour.add(data / 10.0f);
                }
                break;
            case 4:
                for (float data : hswitch.hourHistoricalDataList) {
                    dayHour.add(data / 10.0f);
                }
                break;
            case 3:
                for (float data : hswitch.hourHistoricalDataList) {
                    dayHour.add(data / 10.0f);
                }
                break;
            case 5:
                for (float data : hswitch.hourHistoricalDataList) {
                    dayHour.add(data / 10.0f);
                }
                break;
            case 6:
                for (float data : hswitch.hourHistoricalDataList) {
                    dayHour.add(data / 10.0f);
                }
                break;
        }
        // hourBack runs after conversion and before setCount, so the chart already has its new
        // width and page count when the values arrive.
        hourBack();

        StaticUtil.scrollToLeft(scroView, sensorViewX, 3800);

        setCount(dayHour, id);
        // Writes the converted values to standard output on one line, one decimal each.
        for (int i = 0; i < dayHour.size(); i++) {
            System.out.printf("%.1f ", dayHour.get(i));
        }
        System.out.printf("\n");
    }

    /**
     * 处理天数据
     */
    private void disposeDayData() {
        // Same conversion as disposeHourData, applied to the day list; an id outside 1–6 leaves
        // monthDay empty.
        monthDay.clear();
        switch (id) {
            case 1:
                for (float data : hswitch.dayHistoricalDataList) {
                    monthDay.add(data == 0 ? 0 : ((data / 10.0f)
                            - 100));
                }
                break;
            case 2:
                for (float data : hswitch.dayHistoricalDataList) {
                    monthDay.add(data / 10.0f);
                }
                break;
            case 4:
                for (float data : hswitch.dayHistoricalDataList) {
                    monthDay.add(data / 10.0f);
                }
                break;
            case 3:
                for (float data : hswitch.dayHistoricalDataList) {
                    monthDay.add(data / 10.0f);
                }
                break;
            case 5:
                for (float data : hswitch.dayHistoricalDataList) {
                    monthDay.add(data / 10.0f);
                }
                break;
            case 6:
                for (float data : hswitch.dayHistoricalDataList) {
                    monthDay.add(data / 10.0f);
                }
                break;
        }
        dayBack();

        StaticUtil.scrollToLeft(scroView, sensorViewX, 4500);

        setCount(monthDay, id);
    }


    /**
     * 处理月数据
     */
    private void disposeMonthData() {
        // Month counterpart: same conversion, then monthBack, a scroll with 1800, and the values
        // pushed to both views.
        yearMonth.clear();
        switch (id) {
            case 1:
                for (float data : hswitch.monthHistoricalDataList) {
                    yearMonth.add(data == 0 ? 0 : ((data / 10.0f)
                            - 100));
                }
                break;
            case 2:
                for (float data : hswitch.monthHistoricalDataList) {
                    yearMonth.add(data / 10.0f);
                }
                break;
            case 4:
                for (float data : hswitch.monthHistoricalDataList) {
                    yearMonth.add(data / 10.0f);
                }
                break;
            case 3:
                for (float data : hswitch.monthHistoricalDataList) {
                    yearMonth.add(data / 10.0f);
                }
                break;
            case 5:
                for (float data : hswitch.monthHistoricalDataList) {
                    yearMonth.add(data / 10.0f);
                }
                break;
            case 6:
                for (float data : hswitch.monthHistoricalDataList) {
                    yearMonth.add(data / 10.0f);
                }
                break;
        }
        monthBack();

        StaticUtil.scrollToLeft(scroView, sensorViewX, 60 * 30);

        setCount(yearMonth, id);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity, and every chart update below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1020: // hour data received
                    ProgressDialog.dismiss(TemperatureSensorActivity.this);
                    // The counter rises before the dispose call so hourBack sizes and labels for
                    // the page just received; for example, the first reply makes hours 1 and the
                    // width 24 points.
                    hours++;
                    disposeHourData();
                    break;
                case 1021: // day data received
                    ProgressDialog.dismiss(TemperatureSensorActivity.this);
                    days++;
                    disposeDayData();
                    break;
                case 1022: // month data received
                    ProgressDialog.dismiss(TemperatureSensorActivity.this);
                    months++;
                    disposeMonthData();
                    break;
                case Config.NOTNET: // network error
                    // Clears the guard so the next left-edge scroll can retry; the page counters
                    // stay unchanged.
                    isLeftScroll = false;
                    ProgressDialog.dismiss(TemperatureSensorActivity.this);
                    StaticUtil.notNet(TemperatureSensorActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    /**
     * 设置显示值
     */
    private void setCount(ArrayList<Float> floats, int id) {
        // Both views receive the same list object.
        sensorViewX.setCount(floats, id);
        sensorViewY.setCount(floats,id);
    }

    @Override
    public void doing() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the date group is handled. A counter of 0 means that granularity was never loaded
        // and starts a fetch. Otherwise the cached list is redrawn with its width and label
        // restored, then scrolled back to the right end, with no new request.
        switch (group.getId()) {
            case R.id.temperature_sense_date_rg:
                switch (checkedId) {
                    case R.id.temperature_sense_hour_rb:
                        if (hours == 0) {
                            initHourChart();
                        } else {
                            hourBack();
                            setCount(dayHour, id);
                            StaticUtil.scrollToRight(scroView, sensorViewX, 0);
                        }
                        break;
                    case R.id.temperature_sense_day_rb:
                        if (days == 0) {
                            initDayChart();
                        } else {
                            dayBack();
                            setCount(monthDay, id);
                            StaticUtil.scrollToRight(scroView, sensorViewX, 0);
                        }
                        break;
                    case R.id.temperature_sense_month_rb:
                        if (months == 0) {
                            initMonthChart();
                        } else {
                            monthBack();
                            setCount(yearMonth, id);
                            StaticUtil.scrollToRight(scroView, sensorViewX, 0);
                        }
                        break;
                    default:
                        break;

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static handler reference so replies arriving after the screen closes are no
        // longer delivered to this activity.
        Config.temperatureSensorHandler = null;
    }
}
