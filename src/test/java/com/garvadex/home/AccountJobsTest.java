/*
 * Robolectric tests that drive the account screens through their views: they tap views found by
 * id, type into EditTexts, read dialogs by walking their view trees and move between screens with
 * AppDriver. Accounts are seeded in CloudServer with the MD5 string of the password from
 * StaticUtil.getMD5Str, and server state is checked through snapshot(). Every screen change goes
 * through AppDriver.follow on the screen that started it, so each test runs its taps in the order
 * a user would.
 */
package com.garvadex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.LoginActivity;
import com.garvadex.home.activity.MainActivity;
import com.garvadex.home.activity.RevogiHomeActivity;
import com.garvadex.home.crop.CropImageActivity;
import com.garvadex.home.thread.SessionTokenService;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import standin.CloudServer;

/** Issue 6, jobs 2-7 and 11: sign up, log in, automatic login, forgot password, account screen, change password, background re-login. */
public class AccountJobsTest extends JobsTest {

    // ---- helpers shared with SettingsJobsTest ----

    static String text(int id) {
        // Resolves a string resource through the application, so expected texts match whatever the
        // app shows for that id.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Sets the text directly, which fires the EditText's text watchers but involves no keyboard.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the latest dialog. */
    static String dialogText() {
        // Empty when there is no dialog or the latest one is hidden; otherwise every TextView text
        // in tree order, each followed by '|', e.g. "A|B|" for two texts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), null, texts);
        }
        return texts.toString();
    }

    /** Taps the view showing {@code label} in the latest dialog. */
    static void tapInDialog(String label) {
        // Uses the latest dialog even if it is hidden; the throwaway StringBuilder only collects
        // texts as a side effect, and the failure message lists the dialog's texts.
        View view = collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label, new StringBuilder());
        assertNotNull(label + " in " + dialogText(), view);
        // After the click, idleFor(100) gives the dialog's follow-up work time to run before the
        // next step.
        view.performClick();
        AppDriver.idleFor(100);
    }

    /**
     * Depth-first, parent before children, stopping at the first TextView whose text equals label;
     * buttons count because they are TextViews. With a null label nothing matches, so the whole
     * tree is collected and null is returned.
     */
    private static View collect(View view, String label, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
            if (((TextView) view).getText().toString().equals(label)) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = collect(((ViewGroup) view).getChildAt(i), label, texts);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void waitForDialog(String text) {
        // Polls the dialog texts for a substring until it appears or the 10000 limit runs out.
        AppDriver.waitUntil(() -> dialogText().contains(text), 10000);
    }

    /** From the home screen, logs in through the login screen; returns the screen reached. */
    static Activity logInFromHome(Activity home, String email, String password, boolean automatic) {
        home.findViewById(R.id.revogi_home_login).performClick();
        Activity login = AppDriver.follow(home);
        type(login, R.id.login_account, email);
        type(login, R.id.login_password, password);
        ((CheckBox) login.findViewById(R.id.automaticLogin_cb)).setChecked(automatic);
        login.findViewById(R.id.login_login).performClick();
        return AppDriver.follow(login);
    }

    /** Starts the app (no account saved) and logs the new account in with automatic login. */
    static Activity startAndLogIn(String email, String password) {
        // Seeded with an empty nickname.
        CloudServer.addAccount(email, StaticUtil.getMD5Str(password), "");
        return logInFromHome(AppDriver.startPastSplash(), email, password, true);
    }

    private static Activity logOutFromAccountScreen(Activity main) {
        // Avatar to account screen, the bottom button, then Confirm in the dialog; the screen
        // returned is the one reached after logging out.
        main.findViewById(R.id.main_avatar).performClick();
        Activity account = AppDriver.follow(main);
        account.findViewById(R.id.buttom_pic_bt).performClick();
        tapInDialog(text(R.string.confirm));
        return AppDriver.follow(account);
    }

    private static File image(int width, int height) throws Exception {
        // Each call overwrites the same cache file with a solid-colour JPEG of the given size at
        // quality 90.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Passes the crop screen's result back to the account screen, then waits for the upload's answer. */
    private static void cropAndUpload(Activity account) {
        // getNextStartedActivity consumes the started intent, so a second call would not see the
        // crop request again.
        Intent cropIntent = shadowOf(account).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        Activity crop = AppDriver.start(cropIntent);
        crop.findViewById(R.id.crop_done).performClick();
        AppDriver.settle();
        // Hands the crop screen's result code and intent to the account screen as its activity
        // result.
        shadowOf(account).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The upload is finished when the latest toast shows the upload_success text.
        AppDriver.waitUntil(() -> text(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private static int avatarWidth(Activity activity, int id) {
        // Throws ClassCastException unless the ImageView holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    // ---- jobs ----

    @Test
    public void signUpLogsInWithTheNickname() {
        Activity home = AppDriver.startPastSplash();
        home.findViewById(R.id.revogi_home_signup).performClick();
        Activity signup = AppDriver.follow(home);
        type(signup, R.id.signup_email, "bea@example.com");
        type(signup, R.id.signup_name, "Bea");
        type(signup, R.id.signup_password, "pass12");
        // A confirmation that differs from the password must show the mismatch hint first; the
        // second tap uses matching values.
        type(signup, R.id.signup_confirm_password, "pass13");
        signup.findViewById(R.id.signup_signup).performClick();
        assertEquals(text(R.string.signup_password_different), shown(signup, R.id.signup_error_hint));
        type(signup, R.id.signup_confirm_password, "pass12");
        signup.findViewById(R.id.signup_signup).performClick();
        waitForDialog(text(R.string.signup_success));
        tapInDialog(text(R.string.confirm));
        Activity main = AppDriver.follow(signup);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(AppDriver.texts(main).contains("Bea"));
        // The new email must appear somewhere in the server's snapshot.
        assertTrue(CloudServer.snapshot().toString().contains("bea@example.com"));
    }

    @Test
    public void signUpErrorsAreSaid() {
        CloudServer.addAccount("taken@example.com", StaticUtil.getMD5Str("x1"), "");
        Activity home = AppDriver.startPastSplash();
        home.findViewById(R.id.revogi_home_signup).performClick();
        Activity signup = AppDriver.follow(home);
        // An invalid email must show the hint row and the email error.
        type(signup, R.id.signup_email, "not-an-email");
        signup.findViewById(R.id.signup_signup).performClick();
        assertEquals(View.VISIBLE, signup.findViewById(R.id.signup_error_hint_rl).getVisibility());
        assertEquals(text(R.string.signup_email_error), shown(signup, R.id.signup_error_hint));
        type(signup, R.id.signup_email, "taken@example.com");
        // A password with no confirmation must show the empty-confirmation hint.
        type(signup, R.id.signup_password, "pass12");
        signup.findViewById(R.id.signup_signup).performClick();
        assertEquals(text(R.string.signup_confirm_password_empty), shown(signup, R.id.signup_error_hint));
        type(signup, R.id.signup_confirm_password, "pass12");
        signup.findViewById(R.id.signup_signup).performClick();
        // Only with every field valid does the already-used email give the account_exist dialog.
        waitForDialog(text(R.string.account_exist));
    }

    @Test
    public void signUpFailingAfterLeavingForTheLoginScreenLetsTheLoginGoOn() {
        CloudServer.addAccount("gus@example.com", StaticUtil.getMD5Str("pw1234"), "Gus");
        Activity home = AppDriver.startPastSplash();
        home.findViewById(R.id.revogi_home_signup).performClick();
        Activity signup = AppDriver.follow(home);
        type(signup, R.id.signup_email, "hal@example.com");
        type(signup, R.id.signup_password, "pass12");
        type(signup, R.id.signup_confirm_password, "pass12");
        // Set just before the sign-up tap; whatever becomes of that request, the login started
        // afterwards must still reach MainActivity.
        CloudServer.droppedCmd = 109;
        signup.findViewById(R.id.signup_signup).performClick();
        signup.findViewById(R.id.signup_have_account).performClick();
        Activity login = AppDriver.follow(signup);
        type(login, R.id.login_account, "gus@example.com");
        type(login, R.id.login_password, "pw1234");
        login.findViewById(R.id.login_login).performClick();  // its requests queue behind the failing sign-up
        assertEquals(MainActivity.class, AppDriver.follow(login).getClass());
    }

    @Test
    public void logInSaysAWrongPasswordAndKeepsAutomaticLogin() {
        CloudServer.addAccount("cat@example.com", StaticUtil.getMD5Str("right1"), "Cat");
        Activity home = AppDriver.startPastSplash();
        home.findViewById(R.id.revogi_home_login).performClick();
        Activity login = AppDriver.follow(home);
        type(login, R.id.login_account, "cat@example.com");
        login.findViewById(R.id.login_login).performClick();
        // Checked without waiting, so this empty-password dialog must be showing as soon as the
        // tap returns.
        assertTrue(dialogText().contains(text(R.string.signup_password_empty)));
        tapInDialog(text(R.string.confirm));
        type(login, R.id.login_password, "wrong1");
        login.findViewById(R.id.login_login).performClick();
        // A wrong password is answered later, so this one is awaited.
        waitForDialog(text(R.string.account_password_error));
        tapInDialog(text(R.string.confirm));
        type(login, R.id.login_password, "right1");
        ((CheckBox) login.findViewById(R.id.automaticLogin_cb)).setChecked(true);
        login.findViewById(R.id.login_login).performClick();
        Activity main = AppDriver.follow(login);
        assertTrue(AppDriver.texts(main).contains("Cat"));

        // The saved account fills the form from the drop-down, automatic login ticked.
        Activity again = logOutFromAccountScreen(main);
        again.findViewById(R.id.revogi_home_login).performClick();
        login = AppDriver.follow(again);
        // After a login with automatic login on and a logout, the login screen offers the saved
        // account through this selector.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_account_select).getVisibility());
        login.findViewById(R.id.login_account_select).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.energy_listView);
        // Robolectric runs no layout pass, so populateItems creates the list's rows before the
        // first one is clicked.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("cat@example.com", shown(login, R.id.login_account));
        assertTrue(((CheckBox) login.findViewById(R.id.automaticLogin_cb)).isChecked());
    }

    @Test
    public void automaticLoginAtTheNextStartSkipsTheServerLookup() {
        startAndLogIn("dan@example.com", "pw1234");
        // System.out is redirected to capture the requests the app prints, and restored in finally
        // even if an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream requests = new ByteArrayOutputStream();
        System.setOut(new PrintStream(requests, true));
        try {
            Activity main = AppDriver.startPastSplash();
            assertEquals(MainActivity.class, main.getClass());
            assertTrue(AppDriver.texts(main).contains("dan"));
        } finally {
            System.setOut(out);
        }
        // The second start must send a request with cmd=103 and none with cmd=100.
        assertTrue(requests.toString().contains("cmd=103"));
        assertFalse(requests.toString().contains("cmd=100"));
    }

    @Test
    public void automaticLoginIsForTheAccountTypedByHand() {
        // Seeded directly, while the first account is seeded by startAndLogIn.
        CloudServer.addAccount("fay@example.com", StaticUtil.getMD5Str("pw1234"), "");
        Activity home = logOutFromAccountScreen(startAndLogIn("eve@example.com", "pw1234"));
        // The second account logs in with automatic login off, then logs out.
        home = logOutFromAccountScreen(logInFromHome(home, "fay@example.com", "pw1234", false));
        // fay, saved second, typed again by hand (the drop-down untouched) is the one logged in at the next start
        logInFromHome(home, "fay@example.com", "pw1234", true);
        // The next start must show the account typed last with automatic login on.
        assertTrue(AppDriver.texts(AppDriver.startPastSplash()).contains("fay"));
    }

    @Test
    public void forgotPasswordSetsANewPasswordWithTheMailedCode() throws Exception {
        CloudServer.addAccount("gus@example.com", StaticUtil.getMD5Str("old123"), "Gus");
        Activity home = AppDriver.startPastSplash();
        home.findViewById(R.id.revogi_home_login).performClick();
        Activity login = AppDriver.follow(home);
        login.findViewById(R.id.login_forget_password).performClick();
        Activity password = AppDriver.follow(login);
        type(password, R.id.password_email, "gus@example.com");
        password.findViewById(R.id.password_get_code).performClick();
        waitForDialog(text(R.string.send_success));
        tapInDialog(text(R.string.confirm));
        // The reset code is read from the server's account entry.
        String code = CloudServer.snapshot().getJSONObject("accounts").getJSONObject("gus@example.com").getString("code");
        // A code with an extra leading character must be rejected with code_error before the real
        // code is tried.
        type(password, R.id.password_code, "x" + code);
        type(password, R.id.password_password, "new123");
        type(password, R.id.password_confirm_password, "new123");
        password.findViewById(R.id.password_seed).performClick();
        waitForDialog(text(R.string.code_error));
        tapInDialog(text(R.string.confirm));
        type(password, R.id.password_code, code);
        password.findViewById(R.id.password_seed).performClick();
        waitForDialog(text(R.string.amend_succeed));
        tapInDialog(text(R.string.confirm));
        // Going back from the password screen must land on the login screen, where the new
        // password works.
        login = AppDriver.back();
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.login_account, "gus@example.com");
        type(login, R.id.login_password, "new123");
        login.findViewById(R.id.login_login).performClick();
        assertEquals(MainActivity.class, AppDriver.follow(login).getClass());
    }

    @Test
    public void accountScreenEditsTheNicknameAndAvatarAndLogsOut() throws Exception {
        Activity main = startAndLogIn("hal@example.com", "pw1234");
        main.findViewById(R.id.main_avatar).performClick();
        // peek leaves the intent queued so follow can still start it; it is kept so the account
        // screen's result can be fed back later.
        Intent toAccount = shadowOf(main).peekNextStartedActivity();
        Activity account = AppDriver.follow(main);
        String regid = CloudServer.snapshot().getJSONObject("accounts").getJSONObject("hal@example.com").getString("regid");
        // The account screen must show the email, the uppercased regid from the server and the
        // nickname.
        assertTrue(AppDriver.texts(account).containsAll(java.util.Arrays.asList("hal@example.com", regid.toUpperCase(), "hal")));

        account.findViewById(R.id.setting_name_rl).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_text_name)).setText("Hally");
        tapInDialog(text(R.string.confirm));
        // The name is done once the screen shows it and the edit dialog no longer does.
        AppDriver.waitUntil(() -> shown(account, R.id.setting_name).equals("Hally") && !dialogText().contains("Hally"), 10000);

        account.findViewById(R.id.setting_head_rl).performClick();
        tapInDialog(text(R.string.photo_album_choose));
        Intent pick = shadowOf(account).getNextStartedActivity();
        // Choosing the album must start an ACTION_GET_CONTENT request, answered with the URI of a
        // 300 by 200 JPEG.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(300, 200))));
        cropAndUpload(account);
        // Whatever the source size, 300 by 200 here and 200 by 400 in the camera test, the avatar
        // ends up 100 px wide.
        assertEquals(100, avatarWidth(account, R.id.setting_head_iv));
        assertTrue(CloudServer.snapshot().getJSONObject("accounts").getJSONObject("hal@example.com")
                .getString("avatar").contains("/avatar/"));

        main = AppDriver.back();
        // The account screen's result is passed to the main screen by hand with code 1000 and no
        // data.
        shadowOf(main).receiveResult(toAccount, 1000, null);
        assertTrue(AppDriver.texts(main).contains("Hally"));
        assertEquals(100, avatarWidth(main, R.id.main_avatar));
        // the avatar stays on the main screen after the next start (automatic login) and after logging in again
        main = AppDriver.startPastSplash();
        // The avatar must survive a new start with automatic login.
        assertEquals(100, avatarWidth(main, R.id.main_avatar));
        Activity home = logOutFromAccountScreen(main);
        assertEquals(RevogiHomeActivity.class, home.getClass());
        // The avatar must also survive logging out and logging in again without automatic login.
        assertEquals(100, avatarWidth(logInFromHome(home, "hal@example.com", "pw1234", false), R.id.main_avatar));

        // After a login with automatic login off, the next start must stop at the home screen.
        assertEquals(RevogiHomeActivity.class, AppDriver.startPastSplash().getClass());
    }

    /** Android's media scanner, which turns the camera's file:// output into a content:// one; here it keeps the file. */
    public static class MediaScanner extends android.content.ContentProvider {
        /**
         * Ignores method and extras and answers with a file URI for the path, under
         * Intent.EXTRA_STREAM.
         */
        @Override public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        /**
         * The remaining methods return null or 0 and store nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraPhotoIsCroppedAndUploaded() throws Exception {
        // Registers the provider under the media store authority before the app starts.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Activity main = startAndLogIn("ida@example.com", "pw1234");
        main.findViewById(R.id.main_avatar).performClick();
        Activity account = AppDriver.follow(main);
        account.findViewById(R.id.setting_head_rl).performClick();
        tapInDialog(text(R.string.taking_pictures));
        Intent capture = shadowOf(account).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app chooses the camera's output location; the test puts a 200 by 400 JPEG there, and
        // the rename must succeed or the later steps would have no photo.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(image(200, 400).renameTo(new File(output.getPath())));
        // No result data is passed, so the photo is only reachable at the output location.
        shadowOf(account).receiveResult(capture, Activity.RESULT_OK, null);
        cropAndUpload(account);
        assertEquals(100, avatarWidth(account, R.id.setting_head_iv));
    }

    @Test
    public void changedPasswordLeadsHomeAndLogsIn() {
        startAndLogIn("jon@example.com", "old123");
        Activity main = AppDriver.startPastSplash();  // started by automatic login: the home screen never existed
        main.findViewById(R.id.main_avatar).performClick();
        Activity account = AppDriver.follow(main);
        account.findViewById(R.id.setting_change_password_rl).performClick();
        Activity change = AppDriver.follow(account);
        type(change, R.id.change_password_current_password, "wrong1");
        change.findViewById(R.id.change_password_ok).performClick();
        // A wrong current password must show its hint as soon as the tap returns.
        assertEquals(text(R.string.current_password_error), shown(change, R.id.current_password_error_hint));
        type(change, R.id.change_password_current_password, "old123");
        type(change, R.id.change_password_new_password, "new123");
        type(change, R.id.change_password_confirm_new_password, "new123");
        change.findViewById(R.id.change_password_ok).performClick();
        // A successful change must go to the home screen even though the app started past it.
        Activity home = AppDriver.follow(change);
        assertEquals(RevogiHomeActivity.class, home.getClass());
        // The home screen opens the login screen with no tap, so follow on it reaches the login
        // screen.
        Activity login = AppDriver.follow(home);
        type(login, R.id.login_account, "jon@example.com");
        type(login, R.id.login_password, "new123");
        login.findViewById(R.id.login_login).performClick();
        assertEquals(MainActivity.class, AppDriver.follow(login).getClass());
    }

    /** Runs the re-login service that the screen asked Android to start, once the server has lost the sessions. */
    private static void runSessionService() throws Exception {
        // an earlier test's screen may have asked for the service, which Robolectric never ran, or kept its prompt open
        java.lang.reflect.Field asked = SessionTokenService.class.getDeclaredField("baseActivity");
        // Both fields are static, so set(null, null) clears them for every instance.
        asked.setAccessible(true);
        asked.set(null, null);
        java.lang.reflect.Field prompt = com.garvadex.home.base.BaseActivity.class.getDeclaredField("loginDialog");
        prompt.setAccessible(true);
        prompt.set(null, null);
        // With the sessions expired, the app's next server call must ask Android to start
        // SessionTokenService.
        CloudServer.expireSessions();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        AppDriver.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null, 10000);
        assertEquals(SessionTokenService.class.getName(), started[0].getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the re-login is over when
        // this returns.
        Robolectric.buildIntentService(SessionTokenService.class, started[0]).create().handleIntent();
    }

    @Test
    public void lostSessionIsRenewedInTheBackground() throws Exception {
        AppDriver.logIn("kim@example.com", "pw1234");
        runSessionService();
        // The serial of the account's first device, read from the server.
        String sn = CloudServer.snapshot().getJSONObject("accounts").getJSONObject("kim@example.com").getJSONArray("devices").getString(0);
        // Switches port 0 of that device off on the server.
        CloudServer.switchPort(sn, 0, 0);
        // the device list keeps following the server with the new session
        AppDriver.waitUntil(() -> {
            // Iterates a copy, so changes to Config.hswitchs while polling do not break the loop.
            for (Config.hswitch device : new java.util.ArrayList<>(Config.hswitchs)) {
                if (device.sn.equals(sn)) return device.status[0] == 0;
            }
            return false;
        }, 15000);
        // A renewed session must not show the login prompt.
        assertFalse(dialogText().contains(text(R.string.please_login_in)));
    }

    @Test
    public void returnFromTheBackgroundAfterADialogScreenLogsInAgain() throws Exception {
        Activity main = startAndLogIn("max@example.com", "pw1234");
        main.findViewById(R.id.main_avatar).performClick();
        Activity account = AppDriver.follow(main);
        java.lang.reflect.Field asked = SessionTokenService.class.getDeclaredField("baseActivity");
        asked.setAccessible(true);
        // Clearing this static field and the started services means the check below sees only a
        // service started by the lifecycle calls that follow.
        asked.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Instrumentation android = ShadowInstrumentation.getInstrumentation();
        android.callActivityOnPause(account);  // a dialog-style screen opens over it and closes
        android.callActivityOnResume(account);
        android.callActivityOnPause(account);  // Home, then back to the app
        android.callActivityOnStop(account);
        android.callActivityOnRestart(account);
        android.callActivityOnStart(account);
        android.callActivityOnResume(account);
        // Coming back after the stop must request SessionTokenService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SessionTokenService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void failedBackgroundLoginAsksToLogInAndLeadsHome() throws Exception {
        Activity main = AppDriver.logIn("lea@example.com", "pw1234");
        CloudServer.reset();  // the account and its sessions are gone
        runSessionService();
        waitForDialog(text(R.string.please_login_in));
        tapInDialog(text(R.string.confirm));
        assertEquals(RevogiHomeActivity.class, AppDriver.follow(main).getClass());
    }

    @Test
    public void backgroundLoginFailingOnTheNetworkAsksToLogIn() throws Exception {
        Activity main = AppDriver.logIn("mia@example.com", "pw1234");
        // With droppedCmd set to 103, the same number seen as cmd=103 in the automatic-login test,
        // the background login must still end with the login prompt and the home screen.
        CloudServer.droppedCmd = 103;
        runSessionService();
        waitForDialog(text(R.string.please_login_in));
        tapInDialog(text(R.string.confirm));
        assertEquals(RevogiHomeActivity.class, AppDriver.follow(main).getClass());
    }
}
