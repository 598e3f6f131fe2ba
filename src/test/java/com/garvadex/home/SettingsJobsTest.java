/*
 * Runs the app-level settings, about, help and feedback screens against CloudServer. Helpers
 * imported from AccountJobsTest read shown and resource text, type into fields and handle dialogs.
 * pickers gathers a dialog's NumberPickers in view-tree order, and installAppFor registers a
 * handler so the package manager resolves an intent. Each test logs in as its own account, and the
 * update test's raised version is put back after every test.
 */
package com.garvadex.home;

import static com.garvadex.home.AccountJobsTest.dialogText;
import static com.garvadex.home.AccountJobsTest.shown;
import static com.garvadex.home.AccountJobsTest.tapInDialog;
import static com.garvadex.home.AccountJobsTest.text;
import static com.garvadex.home.AccountJobsTest.type;
import static com.garvadex.home.AccountJobsTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.HelpAndFeedbackActivity;
import com.garvadex.home.activity.MainActivity;
import com.garvadex.home.activity.RevogiHomeActivity;
import com.garvadex.home.activity.ShowBuddyTheAppActivity;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.mywatt.home.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;

/** Issue 6, jobs 8-10: app settings, about, help and feedback. */
public class SettingsJobsTest extends JobsTest {

    /**
     * appVersionCode is a static field on CloudServer; the update test raises it to 99, and this
     * puts it back to 1 for the next test.
     */
    @After
    public void noUpdate() {
        CloudServer.appVersionCode = 1;
    }

    private static Activity openSettings(Activity main) {
        main.findViewById(R.id.main_setting).performClick();
        return AppDriver.follow(main);
    }

    private static void pickers(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pickers(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Another app on the device that handles the intent (browser, mail, dialer). */
    private static void installAppFor(Intent intent) {
        // Registers a handler for the intent with Robolectric's package manager, so a query for
        // the intent finds one.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void appSettingsSaveLanguageAndPriceAndLogOut() {
        Activity settings = openSettings(AppDriver.logIn("amy@example.com", "pw1234"));
        // The first main page's handler is kept, so after the language change the test can check
        // it has stopped its messages.
        Handler firstMain = Config.mainHandler;
        assertEquals("$1.00", shown(settings, R.id.activity_settings_price));

        settings.findViewById(R.id.activity_settings_help_rl).performClick();
        // The help row starts a SENDTO intent to the support address from resources.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + text(R.string.email_support_msg), mail.getData().toString());

        settings.findViewById(R.id.activity_settings_show_rl).performClick();
        assertEquals(ShowBuddyTheAppActivity.class, AppDriver.follow(settings).getClass());
        // back returns the settings page, which is reused for the price step.
        settings = AppDriver.back();

        settings.findViewById(R.id.activity_settings_price_rl).performClick();
        List<NumberPicker> wheels = new ArrayList<>();
        pickers(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        // Wheel 0 holds the whole part and wheel 1 the cents, so 2 and 35 give $2.35.
        wheels.get(0).setValue(2);
        wheels.get(1).setValue(35);
        tapInDialog(text(R.string.confirm));
        assertEquals("$2.35", shown(settings, R.id.activity_settings_price));

        settings.findViewById(R.id.activity_settings_language_rl).performClick();
        Activity language = AppDriver.follow(settings);
        ListView list = (ListView) language.findViewById(R.id.language_lv);
        // Item 2 is German: the locale becomes "de", and the preference "language" stores 2.
        shadowOf(list).performItemClick(2);
        language.findViewById(R.id.title_right).performClick();
        Activity main = AppDriver.follow(language);
        assertEquals(MainActivity.class, main.getClass());
        // Saving a language rebuilds the app from a new MainActivity and finishes the old settings
        // page.
        assertTrue(settings.isFinishing());
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
        assertEquals("+ Gerät hinzufügen", shown(main, R.id.main_find_devices_tv));
        assertEquals(2, SharedPreferencesUtil.getData(main, "language", 0));
        assertFalse(firstMain.hasMessages(2));  // the first main page's heartbeat ended with it

        settings = openSettings(main);
        assertEquals("Deutsch", shown(settings, R.id.activity_settings_language));
        // The price keeps its value after the language change; only the currency sign changes.
        assertEquals("€2.35", shown(settings, R.id.activity_settings_price));

        settings.findViewById(R.id.activity_settings_exit_rl).performClick();
        tapInDialog(text(R.string.confirm));
        assertEquals(RevogiHomeActivity.class, AppDriver.follow(settings).getClass());
    }

    @Test
    public void aboutChecksTheVersionAndOpensTheContacts() {
        Activity settings = openSettings(AppDriver.logIn("bob@example.com", "pw1234"));
        settings.findViewById(R.id.activity_settings_about_rl).performClick();
        Activity about = AppDriver.follow(settings);
        // With appVersionCode 1 the about page reports the current version.
        AppDriver.waitUntil(() -> shown(about, R.id.about_version_new_msg).equals(text(R.string.app_current)), 10000);
        assertTrue(shown(about, R.id.about_version_current_msg).length() > 0);

        Intent website = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + text(R.string.website_msg)));
        installAppFor(website);
        about.findViewById(R.id.about_website_rl).performClick();
        assertEquals(website.getData(), shadowOf(about).getNextStartedActivity().getData());

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + text(R.string.email_support_msg)));
        installAppFor(mail);
        about.findViewById(R.id.about_email_rl).performClick();
        assertEquals(mail.getData(), shadowOf(about).getNextStartedActivity().getData());

        // The call row starts a DIAL intent, which needs no handler here.
        about.findViewById(R.id.about_call_rl).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + text(R.string.call_support_msg), call.getData().toString());

        about.findViewById(R.id.network_detection_rl).performClick();
        AppDriver.waitUntil(() -> "網絡通暢".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The first check gets an answer and one toast. With one command dropped, the second check
        // waits out its 30 s timeout and shows the other toast, so the wait is 40 s.
        CloudServer.droppedCmd = 1;  // the check goes unanswered until its 30 s timeout
        about.findViewById(R.id.network_detection_rl).performClick();
        AppDriver.waitUntil(() -> "網絡狀況不好".equals(ShadowToast.getTextOfLatestToast()), 40000);
    }

    @Test
    public void aboutDownloadsANewerVersionAndOpensTheInstaller() throws Exception {
        Activity settings = openSettings(AppDriver.logIn("cyd@example.com", "pw1234"));
        // The raised version is set before the about page opens, because the page checks the
        // version when it starts.
        CloudServer.appVersionCode = 99;
        settings.findViewById(R.id.activity_settings_about_rl).performClick();
        Activity about = AppDriver.follow(settings);
        AppDriver.waitUntil(() -> shown(about, R.id.about_version_new_msg).equals(text(R.string.app_new_version)), 10000);
        about.findViewById(R.id.about_update_rl).performClick();
        assertTrue(dialogText().contains(text(R.string.find_new_version)));
        tapInDialog(text(R.string.confirm));
        // A one-element array lets the lambda hand back the started intent.
        Intent[] install = new Intent[1];
        AppDriver.waitUntil(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null, 10000);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer intent's data is the downloaded file, and its text must carry versionCode
        // 99.
        String apk = new String(java.nio.file.Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        assertTrue(apk, apk.contains("versionCode 99"));
    }

    @Test
    public void helpAndFeedbackIsSent() throws Exception {
        AppDriver.logIn("dot@example.com", "pw1234");
        // The help page is started directly after login, not reached through settings.
        Activity help = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HelpAndFeedbackActivity.class));
        type(help, R.id.help_title, "Plug");
        help.findViewById(R.id.title_right).performClick();
        // Sending with only a title shows the help_hint3 dialog. After content is added, the send
        // completes with help_hint4, and the server stores the content.
        assertTrue(dialogText().contains(text(R.string.help_hint3)));
        tapInDialog(text(R.string.confirm));
        type(help, R.id.help_content, "It is great");
        help.findViewById(R.id.title_right).performClick();
        waitForDialog(text(R.string.help_hint4));
        JSONArray feedback = CloudServer.snapshot().getJSONArray("feedback");
        assertEquals("It is great", feedback.getJSONObject(0).getString("content"));
    }
}
