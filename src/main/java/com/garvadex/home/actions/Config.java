/*
 * Holds app-wide state as static fields: screen metrics, per-screen Handlers, message codes, the
 * shared list of switch devices, and their rules and timers. Helper methods read a device serial
 * string at fixed character positions to get its circuit count, its network-add type and its
 * endpoint kind. The sendMsg overloads put their values into a Message Bundle under fixed keys and
 * post it to the handler returned by updateThread.getHandler; they do nothing while updateThread
 * is null. getSSid and getCountry read the current Wi-Fi name and the locale country from the
 * platform.
 */
package com.garvadex.home.actions;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garvadex.home.bean.DeviceInfo;
import com.garvadex.home.bean.UserInfo;
import com.garvadex.home.lib.PassRouterUpgradeUdp;
import com.garvadex.home.thread.UpdatePlugThead;
import com.garvadex.home.thread.UpdateThread;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Config {

    public static final float apVersion = 0.000f;
    public static final float plcVersion = 0.000f;
    public static final float SMART_LINK_PLUG_VERSION_ONE_9_LOCATION_3 = 1.02f;
    public static final float UPDATE_FIRMWARE_VERSION = 3.06f;
    public static final int SEARCH_DEVICE = 0x0111;
    /** LAN broadcast address of the plug search and firmware upgrade; the system property points it elsewhere. */
    public static final String BROADCAST_ADDRESS = System.getProperty("broadcast.address", "255.255.255.255");
    public static final String CROP_CACHE_FOLDER = "Mywatt";
    public static final String PICTURE_NAME = "userIcon";

    public static  final int PARSER_PHOTO_URL = 22;

    public static String perElectricityPrice;
    public static float densityDpi;
    public static float widthPixels;
    public static float heightPixels;
    public static float density;
    public static int flagItem;
    public static int flaglanguageItem;
    public static int flagruleItem;
    public static String sigalWifiSSID;
    /**
     * Starts as an empty string rather than null, so string calls on it work before any version
     * has been stored.
     */
    public static String appCurrentVersion = "";
    public static String appUrl;
    public static int appVersionCode;
    /**
     * Null until something assigns it, and every sendMsg helper below checks it before posting, so
     * messages sent earlier are dropped.
     */
    public static UpdateThread updateThread;
    public static UpdatePlugThead updatePlugThead;
    public static PassRouterUpgradeUdp passRouterUpgradeUdp;


    public static String regId;


    /**
     * Each per-screen handler starts null and nothing in this class assigns one, so code that
     * posts to a handler here has to check it for null first.
     */
    public static Handler coverHandler = null;
    public static Handler revogiHomeHandler = null;
    public static Handler schedulleHandler = null;
    public static Handler signUpHandler = null;
    public static Handler passwordHandler = null;
    public static Handler loginHandler = null;
    public static Handler searchRevogiHandler = null;
    public static Handler deviceSettingHandler = null;
    public static Handler editSocketsHandler = null;
    public static Handler mainHandler = null;
    public static Handler roleSettingHandler = null;
    public static Handler powerFragmentHandler = null;
    public static Handler energyFragmentHandler = null;
    public static Handler timerFragmentHandler = null;
    public static Handler helpAndFeedbackHandler = null;
    public static Handler aboutHandler = null;
    public static Handler rebootHandler = null;
    public static Handler changePasswordHandler = null;
    public static Handler modifyDeviceSettingHandler = null;
    public static Handler settingHeadPortHandler = null;
    public static Handler smartSenseHandler = null;
    public static Handler temperatureSensorHandler = null;
    public static Handler doorSensorHandler = null;

    /**
     * The codes below run from 1000 to 1057 with no gaps or repeats; TIME_OUT, SEARCH_DEVICE and
     * PARSER_PHOTO_URL lie outside that range, so a new code taken from 1058 onward stays distinct
     * from all of them.
     */
    public static final int STOPUPDATE = 1001;
    public static final int UPDATE = 1000;
    public static final int TIME_OUT = 0x100110;
    public static final int SETSTATUS = 1002;
    public static final int GETENERGY = 1003;
    public static final int SETRULE = 1004;
    public static final int UPDATERULE = 1005;
    public static final int SIGNUP = 1006;
    public static final int PASSWORD = 1007;
    public static final int SIGNUPDATA = 1008;
    public static final int PASSWORDDATA = 1009;
    public static final int SLAVESERVER = 1010;
    public static final int SLAVESERVERDATA = 1011;
    public static final int LOGIN = 1012;
    public static final int LOGINDATA = 1013;
    public static final int NOTNET = 1014;
    public static final int EDITNAME = 1015;
    public static final int EDITNAMEDATA = 1016;
    public static final int GETDEVICELIST = 1017;
    public static final int SETMASTERSLAVE = 1018;
    public static final int SETMASTERSLAVEDATA = 1019;
    public static final int ENERGYDAYDATA = 1020;
    public static final int ENERGYMONTHDATA = 1021;
    public static final int ENERGYYEARDATA = 1022;
    public static final int FEEDBACK = 1023;
    public static final int FEEDBACKDATA = 1024;
    public static final int CHECKAPPVERSION = 1025;
    public static final int CHECKAPPVERSIONDATA = 1026;
    public static final int RESET = 1027;
    public static final int RESETDATA = 1028;
    public static final int MAINONCLICKITEM = 1029;
    public static final int MAINONLONGCLICKITEM = 1030;
    public static final int REFRESHMAIN = 1031;
    public static final int SCHEDULEONCLICKITEM = 1032;
    public static final int SCHEDULEONLONGCLICKITEM = 1033;
    public static final int GETTIMER = 1034;
    public static final int GETTIMERDATA = 1035;
    public static final int SIXPORTTIMERONCLICKITEM = 1036;
    public static final int SETREBOOT = 1037;
    public static final int REBOOTDATA = 1038;
    public static final int GET_PHOTO_URL = 1039;
    public static final int CHANGE_PASSWORD = 1040;
    public static final int CHANGE_PASSWORD_DATA = 1041;
    public static final int BACKLOGINACTIVITY = 1042;
    public static final int REFRESHPOWER = 1043;
    public static final int EDITNICKNAME = 1044;
    public static final int EDITNICKNAME_DATA = 1045;
    public static final int UPGRADE_FIRMWARE = 1046;
    public static final int UDP_REFRESHMAIN = 1047;
    public static final int GET_SENSE_NOW = 1048;
    public static final int STOP_GET_SENSE_NOW = 1049;
    public static final int UPDATE_SENSE_NOW_DATA = 1050;
    public static final int REFRESHSENSE = 1051;
    public static final int GET_TEM_HISTORY = 1052;
    public static final int GET_DOOR_SENSOR_HISTORY = 1053;
    public static final int GET_DOOR_SENSOR_HISTORY_DATA = 1054;
    public static final int GET_LOGIN_KEY = 1055;
    public static final int GET_LOGIN_KEY_DATA = 1056;
    public static final int PLEASE_LOGIN_IN = 1057;

    public static final String DEVICE_FLAG = "scannResult";


    /**
     * These collections are shared by everything in the process, so a change made anywhere is seen
     * everywhere; ArrayList is not synchronized, so access from more than one thread needs outside
     * coordination.
     */
    public static List<UserInfo> accountInfos = new ArrayList<UserInfo>();

    public static ArrayList<hswitch> hswitchs = new ArrayList<hswitch>();
    public static ArrayList<rule> rules = new ArrayList<rule>();
    /**
     * The fields of timer are all static, so this instance holds no state of its own; timer.switc
     * and Config.time.switc name the same array.
     */
    public static timer time = new timer();
    public static UserInfo globalUserInfo;
    public static DeviceInfo mDeviceInfo;
    public static Config.rule newRule;
    /**
     * Keeps the raw SSID from the last getSSid call, still wrapped in quotes if the platform
     * returned it that way.
     */
    private static String ssid;

    public static String currentSsId = "";
    public static String addNetWrok_type = "1";  //0:AP,1:smartlink,2:PLC 3:SENSOR
    public static int IntentMark = 0;

    public static List<ApSignal> apSignalList = new ArrayList<>();

    public static  List<String> mWifiSSID = new LinkedList<>();

    public static String SENCIFICATION;

    public static String sn;

    public static int JackNum;


    /**
     * Reads the serial at fixed positions, so sn needs at least 9 characters or substring throws.
     * JackNum comes from deviceType and SENCIFICATION is the character at index 6. addNetWrok_type
     * becomes "2" when characters 1 and 2 read "WP"; otherwise it copies the character at index 8.
     * Example: a serial starting "SWP1" gives JackNum 1 and type "2"; one starting "SWW1" with '1'
     * at index 8 gives JackNum 1 and type "1".
     */
    public static void scannSnDeviceResult(String sn) {
        Config.JackNum = Config.deviceType(sn);
        Config.SENCIFICATION = sn.substring(6, 7);
        if ("WP".equals(sn.substring(1, 3))) {
            Config.addNetWrok_type = "2";
        } else {
            Config.addNetWrok_type = sn.substring(8, 9);
        }
    }

    /**
     * Maps a method label to the addNetWrok_type codes noted beside that field. An unrecognised
     * label leaves the previous value in place, and a null label throws because equals is called
     * on it.
     */
    public static void addNetWorkType(String which_add_method) {
        if (which_add_method.equals("SMART-LINK")) {
            Config.addNetWrok_type = "1";
        } else if (which_add_method.equals("AP")) {
            Config.addNetWrok_type = "0";
        } else if (which_add_method.equals("PLC")) {
            Config.addNetWrok_type = "2";
        } else if (which_add_method.equals("SENSOR")) {
            Config.addNetWrok_type = "3";
        }
    }

    /**
     * Returns the connected network name without the surrounding double quotes the platform may
     * add. Returns an empty string when there is no WifiManager or no connection info.
     */
    public static String getSSid(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                ssid = wi.getSSID();
                // Quotes are stripped only when the value is longer than two characters and starts
                // and ends with a quote. A value of "Home" in quotes (6 characters) becomes Home,
                // while a value of just two quote marks, or a name without quotes, is returned
                // unchanged.
                if (ssid.length() > 2 && ssid.charAt(0) == '"'
                        && ssid.charAt(ssid.length() - 1) == '"') {
                    return ssid.substring(1, ssid.length() - 1);
                }
                return ssid;
            }
        }
        return "";
    }


    public static String title = "";
    public static String content = "";
    public static int mark = 0;


    //返回设备回路数
    public static int deviceType(String sn) {
        // 100 is returned for any four-character prefix not listed below. Only the first four
        // characters are compared, so sn needs at least four; note that SRP6 yields 2, not 6.
        int deviceType = 100;
        String id = sn.substring(0, 4);
        if (id.equals("SWP1") || id.equals("SWW1")) {
            deviceType = 1;
        } else if (id.equals("SWP6") || id.equals("SWW6")) {
            deviceType = 6;
        } else if (id.equals("SRP1") || id.equals("SRW1") || id.equals("SRP6")) {
            deviceType = 2;
        }
        return deviceType;
    }


    /**
     * Both constants hold the same string value.
     */
    public static class DeviceRouting {
        public static final String REVOGI_DEVICE_ONE = "GARVADEX";
        public static final String REVOGI_DEVICE_TWO = "GARVADEX";
    }

    /**
     * 返回对应请求地址的接口
     *
     * @param sn sn码
     */
    public static String devicesType(String sn) {
        String where = "";
        // The plc test on index 2 runs first, so a serial with 'P' there is plc whatever index 8
        // holds, and only then does sn need just three characters. Otherwise index 8 decides: '1'
        // gives smartLink, '0' gives ap, and anything else leaves the empty string. Example:
        // "SWW1xxxx0" has 'W' at index 2 and '0' at index 8, so it gives ap.
        if (sn.substring(2, 3).equals("P")) {
            where = "plc";
        } else if (sn.substring(8, 9).equals("1")) {
            where = "smartLink";
        } else if (sn.substring(8, 9).equals("0")) {
            where = "ap";
        }
        return where;
    }

    /**
     * 返回所选择的国家
     *
     * @param resources 组件
     * @return flag
     */
    public static int getCountry(Resources resources) {
        Locale locale = resources.getConfiguration().locale;
        String country = locale.getCountry();
        // 5 is the result for every country other than the five listed below, including an empty
        // country code.
        int flag = 5;
        if ("CH".equals(country)) {
            flag = 0;
        } else if ("DE".equals(country)) {
            flag = 1;
        } else if ("FR".equals(country)) {
            flag = 2;
        } else if ("GB".equals(country)) {
            flag = 3;
        } else if ("SE".equals(country)) {
            flag = 4;
        }
        return flag;
    }

    //发送一个仅携带arg1的信号
    public static void sendMsg(int what, int arg, Context c) {
        // Each overload builds a fresh Message and looks up the handler through
        // updateThread.getHandler(c) on every call; while updateThread is null the message is
        // dropped without any error.
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg;
        if (updateThread != null) {
            updateThread.getHandler(c).sendMessage(msg);
        }
    }

    //发送一个有仅携带一个判断真假的信号
    public static void sendMsg(int what, int arg, boolean flag, Context c) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg;
        // This overload stores its boolean under "data", while the overloads that take strings
        // store theirs under "flag", so the receiver has to know which overload sent a given what.
        Bundle b = new Bundle();
        b.putBoolean("data", flag);
        msg.setData(b);
        if (updateThread != null) {
            updateThread.getHandler(c).sendMessage(msg);
        }
    }

    //发送一个有携带两个字符串的信号
    public static void sendMsg(int what, String data, String ip, Context c) {
        Message msg = new Message();
        msg.what = what;
        Bundle b = new Bundle();
        // Strings go under str1, str2 and str3 in argument order; the handler for a given what
        // must read the same keys this overload writes.
        b.putString("str1", data);
        b.putString("str2", ip);
        msg.setData(b);
        if (updateThread != null) {
            updateThread.getHandler(c).sendMessage(msg);
        }
    }

    //发送一个有携带三个字符串的信号
    public static void sendMsg(int what, String data, String ip, String mac, Context c) {
        Message msg = new Message();
        msg.what = what;
        Bundle b = new Bundle();
        b.putString("str1", data);
        b.putString("str2", ip);
        b.putString("str3", mac);
        msg.setData(b);
        if (updateThread != null) {
            updateThread.getHandler(c).sendMessage(msg);
        }
    }

    //发送一个有携带两个字符串和一个true假的信号
    public static void sendMsg(int what, String data, String ip, boolean flag, Context c) {
        Message msg = new Message();
        msg.what = what;
        Bundle b = new Bundle();
        b.putString("str1", data);
        b.putString("str2", ip);
        b.putBoolean("flag", flag);
        msg.setData(b);
        if (updateThread != null) {
            updateThread.getHandler(c).sendMessage(msg);
        }
    }

    //发送一个有携带三个字符串和一个true假的信号
    public static void sendMsg(int what, String data, String ip, String mac, boolean flag, Context c) {
        Message msg = new Message();
        msg.what = what;
        Bundle b = new Bundle();
        b.putString("str1", data);
        b.putString("str2", ip);
        b.putString("str3", mac);
        b.putBoolean("flag", flag);
        msg.setData(b);
        if (updateThread != null) {
            updateThread.getHandler(c).sendMessage(msg);
        }
    }

    //发送一个有携带一个字符串一个int的信号
    public static void sendMsg(int what, int index, String data, Context c) {
        Message msg = new Message();
        msg.what = what;
        Bundle b = new Bundle();
        // The int goes under int1 and the string under str1; in the next overload index is again
        // int1 and status becomes int2.
        b.putString("str1", data);
        b.putInt("int1", index);
        msg.setData(b);
        if (updateThread != null) {
            updateThread.getHandler(c).sendMessage(msg);
        }
    }

    //发送一个有携带一个字符串两个int的信号
    public static void sendMsg(int what, int index, int status, String data, Context c) {
        Message msg = new Message();
        msg.what = what;
        Bundle b = new Bundle();
        b.putString("str1", data);
        b.putInt("int1", index);
        b.putInt("int2", status);
        msg.setData(b);
        if (updateThread != null) {
            updateThread.getHandler(c).sendMessage(msg);
        }
    }

    //发送一个携带三个int信号
    public static void sendMsg(int what, int flag, int status, int yesOrNo, Context c) {
        Message msg = new Message();
        msg.what = what;
        Bundle b = new Bundle();
        // The three ints go under int1, int2 and int3 and arg1 is never set, so a receiver reading
        // msg.arg1 gets the default of 0.
        b.putInt("int1", flag);
        b.putInt("int2", status);
        b.putInt("int3", yesOrNo);
        msg.setData(b);
        if (updateThread != null) {
            updateThread.getHandler(c).sendMessage(msg);
        }
    }

    //延时发送一个携带一个字符串的信号
    public static void sendEmptyMessageDelayed(int what, String data, Context c, int delay) {
        Message msg = new Message();
        msg.what = what;
        Bundle b = new Bundle();
        // Unlike the other helpers, the single string goes under the key "str", not "str1"; delay
        // is in milliseconds, the unit sendMessageDelayed takes.
        b.putString("str", data);
        msg.setData(b);
        if (updateThread != null) {
            updateThread.getHandler(c).sendMessageDelayed(msg, delay);
        }
    }


    /**
     * Holds one access-point entry of the kind stored in apSignalList, all three fields as
     * strings; nothing here fills or parses them.
     */
    public static class ApSignal {
        public String ssid;
        public String security;
        public String range;
    }

    public static class timer {
        /**
         * Each array has six slots, one for each port index from 0 to 5, matching the six-entry
         * arrays in hswitch; time holds three ints for each port. Since the fields are static,
         * every timer instance shares them.
         */
        public static int[] switc = new int[6];
        public static int[][] time = new int[6][3];
        public static int[] delay = new int[6];
        public static int[] surplusTime = new int[6];
    }

    /**
     * A device record of the kind stored in hswitchs; its port-indexed arrays each have six
     * entries.
     */
    public static class hswitch {
        public String name = "";
        public String sn = "";
        public String mac = "";
        public float ver = 0;
        public String sak = "";
        public int deviceType = 0;
        /**
         * master starts at 2 for each of the six ports, and pIconName and pname also start with
         * one entry per port, so code that indexes them by port can rely on six slots.
         */
        public int[] master = {2, 2, 2, 2, 2, 2};
        public int limit = 0;
        public boolean isRegister;
        public String ip = "";
        public int[] watt = new int[6];
        public int[] status = new int[6];
        public boolean isLine;
        public boolean isNewVer;
        public float nver = 0f;
        public int temperature;
        public int humidity;
        public int pressure;
        public int doorSense;
        public int light;
        public int air;
        public boolean is_Tem_Hum_Pre;

        public String controlIp = "";

        public int noise;

        /**
         * Each nested list holds Float values; the outer lists start empty and nothing in this
         * class fills them.
         */
        public ArrayList<ArrayList<Float>> yearWattList = new ArrayList<>();
        public ArrayList<ArrayList<Float>> monthWattList = new ArrayList<>();
        public ArrayList<ArrayList<Float>> dayWattList = new ArrayList<>();

        public String iconName = "ic_appliance0";
        public String[] pIconName = {"ic_appliance0", "ic_appliance0", "ic_appliance0", "ic_appliance0", "ic_appliance0", "ic_appliance0"};
        public String[] pname = {"", "", "", "", "", ""};
        public ArrayList<ArrayList<Integer>> senseData = new ArrayList<>();

        public ArrayList<Integer> monthHistoricalDataList = new ArrayList<>();
        public ArrayList<Integer> dayHistoricalDataList = new ArrayList<>();
        public ArrayList<Integer> hourHistoricalDataList = new ArrayList<>();

        public ArrayList<ArrayList<Integer>> touchingSensorHistoricalData = new ArrayList<>();

        public boolean isRound;
        public boolean isProtect;
    }

    /**
     * A rule as stored in rules and newRule: port has six entries like the hswitch arrays, weekday
     * has seven, date has three and time has two ints.
     */
    public static class rule {
        public int id;
        public boolean isEnable;
        public int day;
        public int[] port = new int[6];
        public int[] weekday = new int[7];
        public int[] date = new int[3];
        public int[] time = new int[2];
        public int distanceTime;
    }
}
