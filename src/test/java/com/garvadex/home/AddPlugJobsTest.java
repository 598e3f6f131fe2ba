package com.garvadex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.AddNetWorkGuidiAcitivity;
import com.garvadex.home.activity.ChooseDevicesTypeActivity;
import com.garvadex.home.activity.ChooseSmartDeviceActivity;
import com.garvadex.home.activity.ConnectFailureActivity;
import com.garvadex.home.activity.ConnectSuccessActivity;
import com.garvadex.home.activity.ConnectWlanActivity;
import com.garvadex.home.activity.MainActivity;
import com.garvadex.home.activity.MipcaCaptureActivity;
import com.garvadex.home.activity.ModifyDeviceSettingActivity;
import com.garvadex.home.activity.SearchRevogiPlugActivity;
import com.garvadex.home.activity.SwitchConnectActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mywatt.home.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import standin.CloudServer;
import standin.PlugStandIn;

/** Issue 8, jobs 1 to 5: adding a plug through the app's screens, against the stand-ins. */
public class AddPlugJobsTest extends JobsTest {
    static final String NEW_PLUG = "SWW1100012000009";

    @Before
    public void reset() throws Exception {
        PlugStandIn.stop();
        PlugStandIn.start();
        Config.hswitchs.clear();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("HomeNet".getBytes()).build());
    }

    /** Main's "find devices", then the scanner. */
    static Activity scanner() {
        Activity main = AppDriver.logIn("ann@example.com", "secret1");
        main.findViewById(R.id.main_find_devices_rl).performClick();
        return AppDriver.follow(main);
    }

    /** An NV21 camera frame of 640x480 holding the text as a QR code. */
    static byte[] qrFrame(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                frame[y * 640 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    static Activity scanToGuide(Activity scanner) throws Exception {
        Field field = MipcaCaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        shadowOf((Camera) field.get(scanner)).invokePreviewCallback(qrFrame(NEW_PLUG));
        return AppDriver.follow(scanner);
    }

    /** From the guide to the Wi-Fi screen, typing the password. */
    static Activity wlan(Activity guide, String password) {
        guide.findViewById(R.id.buttom_pic_bt).performClick();
        Activity wlan = AppDriver.follow(guide);
        ((EditText) wlan.findViewById(R.id.wifi_pwd_ed)).setText(password);
        return wlan;
    }

    /** Scan, Wi-Fi, search: the success screen's Done pressed. */
    static Activity success() throws Exception {
        Activity wlan = wlan(scanToGuide(scanner()), "home-pass1");
        wlan.findViewById(R.id.buttom_pic_bt).performClick();
        Activity success = AppDriver.follow(AppDriver.follow(wlan));
        assertEquals(ConnectSuccessActivity.class, success.getClass());
        success.findViewById(R.id.buttom_pic_bt).performClick();
        return success;
    }

    static void tapItem(AdapterView<?> list, int position) {
        AppDriver.idleFor(100);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    static boolean tapText(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (tapText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The finished screen hands its result to the one that started it, as Android does. */
    static Activity resultTo(Activity from, Activity to) {
        Activity shown = AppDriver.settle();
        shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        return shown;
    }

    static String ownedDevices() throws Exception {
        return CloudServer.snapshot().getJSONObject("accounts").getJSONObject("ann@example.com").getJSONArray("devices").toString();
    }

    @Test
    public void scanningThePlugsQrCodeOpensTheGuideForItsModel() throws Exception {
        Activity scanner = scanner();
        assertEquals(MipcaCaptureActivity.class, scanner.getClass());
        Activity guide = scanToGuide(scanner);
        assertEquals(AddNetWorkGuidiAcitivity.class, guide.getClass());
        assertEquals("SWW110001", Config.mDeviceInfo.mMarkSn);
        assertEquals("1", Config.addNetWrok_type);
    }

    @Test
    public void addingAnotherDeviceChoosesTypeAndModelByHand() throws Exception {
        Activity modify = AppDriver.follow(success());
        modify.findViewById(R.id.buttom_pic_bt).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_device_yes).performClick();
        Activity type = AppDriver.follow(modify);
        assertEquals(ChooseDevicesTypeActivity.class, type.getClass());
        assertTrue(modify.isFinishing());
        type.findViewById(R.id.choose_devices_type_power_plug_rl).performClick();
        Activity model = AppDriver.follow(type);
        assertEquals(ChooseSmartDeviceActivity.class, model.getClass());
        tapItem((AdapterView<?>) model.findViewById(R.id.device_list_gv), 1);
        Activity guide = AppDriver.follow(model);
        assertEquals(AddNetWorkGuidiAcitivity.class, guide.getClass());
        assertEquals("SWW110101", Config.mDeviceInfo.mMarkSn);
    }

    @Test
    public void wifiPasswordIsShownOnDemandAndRememberedForNextTime() throws Exception {
        Activity guide = scanToGuide(scanner());
        Activity wlan = wlan(guide, "wrong-pass");
        assertEquals(ConnectWlanActivity.class, wlan.getClass());
        assertEquals("HomeNet", ((TextView) wlan.findViewById(R.id.wifi_name_ed)).getText().toString());
        EditText password = (EditText) wlan.findViewById(R.id.wifi_pwd_ed);
        wlan.findViewById(R.id.wlan_display_ib).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        wlan.findViewById(R.id.next_record_pwd_rb).performClick();
        guide = AppDriver.back();
        wlan = wlan(guide, "home-pass1");  // the saved password is corrected on the next visit
        guide = AppDriver.back();
        guide.findViewById(R.id.buttom_pic_bt).performClick();
        wlan = AppDriver.follow(guide);
        assertEquals("home-pass1", ((EditText) wlan.findViewById(R.id.wifi_pwd_ed)).getText().toString());
        assertTrue(((CheckBox) wlan.findViewById(R.id.next_record_pwd_rb)).isChecked());
    }

    @Test
    public void searchHandsTheWifiToThePlugAndBindsIt() throws Exception {
        Activity wlan = wlan(scanToGuide(scanner()), "home-pass1");
        wlan.findViewById(R.id.buttom_pic_bt).performClick();
        Activity search = AppDriver.follow(wlan);
        assertEquals(SearchRevogiPlugActivity.class, search.getClass());
        Activity success = AppDriver.follow(search);
        assertEquals(ConnectSuccessActivity.class, success.getClass());
        assertEquals(Arrays.asList("HomeNet", "home-pass1"), Arrays.asList(PlugStandIn.network()));
        assertEquals(NEW_PLUG, Config.hswitchs.get(Config.hswitchs.size() - 1).sn);
        assertTrue(ownedDevices(), ownedDevices().contains(NEW_PLUG));
    }

    @Test
    public void withNoPlugAnsweringTheSearchFailsAndRetryGoesBackToTheGuide() throws Exception {
        Activity wlan = wlan(scanToGuide(scanner()), "home-pass1");
        PlugStandIn.stop();
        wlan.findViewById(R.id.buttom_pic_bt).performClick();
        Activity search = AppDriver.follow(wlan);
        AppDriver.idleFor(181000);
        Activity failure = AppDriver.follow(search);
        assertEquals(ConnectFailureActivity.class, failure.getClass());
        failure.findViewById(R.id.bt_pic_two_right).performClick();
        assertEquals(AddNetWorkGuidiAcitivity.class, AppDriver.follow(failure).getClass());
    }

    @Test
    public void theNewPlugIsNamedAndGivenAnIcon() throws Exception {
        Activity modify = AppDriver.follow(success());
        assertEquals(ModifyDeviceSettingActivity.class, modify.getClass());
        modify.findViewById(R.id.device_setting_name_rl).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text_name)).setText("Kettle");
        tapText(dialog.getWindow().getDecorView(), "Confirm");
        AppDriver.waitUntil(() -> "Kettle".equals(((TextView) modify.findViewById(R.id.add_device_setting_name)).getText().toString()), 10000);
        modify.findViewById(R.id.device_setting_icon_rl).performClick();
        Activity icons = AppDriver.follow(modify);
        tapItem((AdapterView<?>) icons.findViewById(R.id.fragment_choose_icon_gridview), 3);
        icons.findViewById(R.id.title_left).performClick();
        assertEquals(modify, resultTo(icons, modify));
        android.widget.ImageView icon = (android.widget.ImageView) modify.findViewById(R.id.add_device_setting_icon);
        assertEquals(R.drawable.ic_appliance3, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The list shows each type's icon; the plug's own page reads the chosen one from here.
        assertEquals("ic_appliance3", com.garvadex.home.utils.SharedPreferencesUtil.getData(modify, NEW_PLUG + "name", ""));
        Activity main = AppDriver.back();
        assertEquals(MainActivity.class, main.getClass());
        AppDriver.waitUntil(() -> AppDriver.texts(main).contains("Kettle"), 10000);
        assertTrue(CloudServer.snapshot().getJSONObject("devices").getJSONObject(NEW_PLUG).toString().contains("Kettle"));
    }

    @Test
    public void theApWayInHandsTheWifiChosenFromThePlugsListToThePlug() throws Exception {
        Activity main = AppDriver.logIn("ann@example.com", "secret1");
        WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("GARVADEX-1234".getBytes()).build());
        Config.addNetWrok_type = "0";  // as AddNetWorkGuidiAcitivity starts it for an AP model
        Activity ap = AppDriver.start(new Intent(main, SwitchConnectActivity.class).putExtra("RevogiName", "Mywatt"));
        ap.findViewById(R.id.buttom_pic_bt).performClick();
        Activity wlan = AppDriver.follow(ap);
        AppDriver.waitUntil(() -> Config.apSignalList.size() == 3, 10000);
        wlan.findViewById(R.id.wifi_name_rl).performClick();
        tapItem((AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.wifi_list_lv), 0);
        ((EditText) wlan.findViewById(R.id.wifi_pwd_ed)).setText("home-pass1");
        wlan.findViewById(R.id.buttom_pic_bt).performClick();
        assertEquals(ConnectSuccessActivity.class, AppDriver.follow(AppDriver.follow(wlan)).getClass());
        assertEquals(Arrays.asList("HomeNet", "home-pass1"), Arrays.asList(PlugStandIn.network()));
    }
}
