/*
 * Runs the sign-up screen: it checks the form locally, then chains four requests (sign up, slave
 * server, login key, login), each reply handing off to the next. Replies reach the handler, which
 * onResume publishes in Config.signUpHandler and which picks the next step by msg.what. The email
 * and password fields captured in verifyRegisterInfo are reused by the later steps. After a
 * successful login it saves a UserInfo to the database and Config.accountInfos, stores the server
 * URL for the account, and opens MainActivity. Each clear button shows only while its field has
 * text.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.bean.UserInfo;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.ProgressDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.mywatt.home.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class SignupActivity extends BaseActivity implements View.OnFocusChangeListener{

    private RelativeLayout titleRl;
    private TextView titleNameTv;
    private EditText emailEt;
    private EditText passwordEt;
    private EditText confirmPasswordEt;
    private Button emailCleanBt;
    private Button passwordCleanBt;
    private Button confirmPasswordCleanBt;
    private RelativeLayout errorRl;
    private TextView errorTv;
    private Button signupBt;
    private TextView havaAccountTv;
    private EditText nickNameEt;
    private String email;
    private String password;
    private String confirmPassword;
    private CustomDialog.Builder builder;
    private InputMethodManager manager;
    private String key;
    // Receives the result of each network step: arg1 is the response code and obj the JSON body.
    // Signup, login and no-network replies dismiss the progress dialog here. The key and
    // slave-server replies leave it up, because their handlers either send the next request or
    // dismiss it themselves on failure.
    private Handler handler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Config.SIGNUPDATA:
                ProgressDialog.dismiss(SignupActivity.this);
                disposeResopnseSignUp(msg.arg1);
                break;
            case Config.LOGINDATA:
                ProgressDialog.dismiss(SignupActivity.this);
                disposeResopnseLogin(msg.arg1, (JSONObject)msg.obj);
                break;
            case Config.NOTNET:
                ProgressDialog.dismiss(SignupActivity.this);
                StaticUtil.notNet(SignupActivity.this);
                break;
            // No dismiss here on purpose: on success the login request follows with the same
            // progress dialog still showing.
            case Config.GET_LOGIN_KEY_DATA:
                disposeResopnseGetLoginKey(msg.arg1, (JSONObject)msg.obj);
                break;
            case Config.SLAVESERVERDATA:
                disposeResopnseSlaveServer(msg.arg1, (JSONObject)msg.obj);
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    public void doing() {
        
    }

    // The clear buttons empty their own field; the resulting text change hides that button again
    // through MyTextWatcher.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.signup_email_clean:
            emailEt.setText("");
            break;
        case R.id.signup_password_clean:
            passwordEt.setText("");
            break;
        case R.id.signup_confirm_password_clean:
            confirmPasswordEt.setText("");
            break;
        case R.id.signup_signup:
            verifyRegisterInfo();
            break;
        // Unpublishes the handler before leaving, so this screen no longer appears in
        // Config.signUpHandler.
        case R.id.signup_have_account:
            Config.signUpHandler = null;
            startActivity(LoginActivity.class);
            break;
        }
    }

    // A clear button shows only when its field is focused and non-empty. Losing focus hides it
    // even if text remains.
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
        case R.id.signup_email:
            if (hasFocus && !emailEt.getText().toString().isEmpty()) {
                emailCleanBt.setVisibility(View.VISIBLE);
            }else {
                emailCleanBt.setVisibility(View.INVISIBLE);
            }
            break;
        case R.id.signup_password:
            if (hasFocus && !passwordEt.getText().toString().isEmpty()) {
                passwordCleanBt.setVisibility(View.VISIBLE);
            }else {
                passwordCleanBt.setVisibility(View.INVISIBLE);
            }
            break;
        case R.id.signup_confirm_password:
            if (hasFocus && !confirmPasswordEt.getText().toString().isEmpty()) {
                confirmPasswordCleanBt.setVisibility(View.VISIBLE);
            }else {
                confirmPasswordCleanBt.setVisibility(View.INVISIBLE);
            }
            break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Published on every resume because both leaving paths (the have-account link and a
        // successful login) set it back to null.
        Config.signUpHandler = handler;
    }

    @Override
    protected void getLayout() {
        // Order matters: the tint and content view must be set before initTitleLayout and before
        // initViews looks up the views.
        StaticUtil.setTint(this, R.color.line);
        setContentView(R.layout.activity_signup);
        initTitleLayout();
    }

    @Override
    protected void initViews() {
        titleRl = (RelativeLayout) findViewById(R.id.title_rl);
        titleNameTv = (TextView) findViewById(R.id.title_name);
        emailEt = (EditText) findViewById(R.id.signup_email);
        passwordEt = (EditText) findViewById(R.id.signup_password);
        confirmPasswordEt = (EditText) findViewById(R.id.signup_confirm_password);
        emailCleanBt = (Button) findViewById(R.id.signup_email_clean);
        passwordCleanBt = (Button) findViewById(R.id.signup_password_clean);
        confirmPasswordCleanBt = (Button) findViewById(R.id.signup_confirm_password_clean);
        errorRl = (RelativeLayout) findViewById(R.id.signup_error_hint_rl);
        errorTv = (TextView) findViewById(R.id.signup_error_hint);
        signupBt = (Button) findViewById(R.id.signup_signup);
        havaAccountTv = (TextView) findViewById(R.id.signup_have_account);
        nickNameEt = (EditText) findViewById(R.id.signup_name);
    }

    @Override
    protected void initEvents() {
        signupBt.setOnClickListener(this);
        emailEt.addTextChangedListener(new MyTextWatcher(emailEt));
        passwordEt.addTextChangedListener(new MyTextWatcher(passwordEt));
        confirmPasswordEt.addTextChangedListener(new MyTextWatcher(confirmPasswordEt));
        emailEt.setOnFocusChangeListener(this);
        passwordEt.setOnFocusChangeListener(this);
        confirmPasswordEt.setOnFocusChangeListener(this);
        emailCleanBt.setOnClickListener(this);
        passwordCleanBt.setOnClickListener(this);
        confirmPasswordCleanBt.setOnClickListener(this);
        havaAccountTv.setOnClickListener(this);
    }

    // manager must be set here before any touch reaches onTouchEvent, which uses it without a null
    // check.
    @Override
    protected void inits() {
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        titleRl.setBackgroundColor(getResources().getColor(R.color.white));
        titleNameTv.setTextColor(Color.BLACK);
        titleNameTv.setText(R.string.new_account);
        titleLeftTv.setBackgroundResource(R.drawable.signup_arrow_select);
    }
    
    // One watcher per field. The stored editText is compared by identity to pick which clear
    // button to toggle.
    public class MyTextWatcher implements TextWatcher {
        private EditText editText;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any edit to any watched field hides the error banner, so a message left by
            // verifyRegisterInfo disappears as soon as the user types.
            errorRl.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unlike onFocusChange, this ignores focus: typing shows the button and emptying the
            // field hides it.
            if (editText == emailEt) {
                if (s.length() == 0) {
                    emailCleanBt.setVisibility(View.INVISIBLE);
                }else {
                    emailCleanBt.setVisibility(View.VISIBLE);
                }
            }else if (editText == passwordEt) {
                if (s.length() == 0) {
                    passwordCleanBt.setVisibility(View.INVISIBLE);
                }else {
                    passwordCleanBt.setVisibility(View.VISIBLE);
                }
            }else if (editText == confirmPasswordEt) {
                if (s.length() == 0) {
                    confirmPasswordCleanBt.setVisibility(View.INVISIBLE);
                }else {
                    confirmPasswordCleanBt.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    // Checks run in a fixed order and only the first failure is shown. For example, an empty email
    // plus an empty password reports only the email error. The nickname is never checked and may
    // be empty. On success, email and password stay in fields for the slave-server, key and login
    // steps.
    private void verifyRegisterInfo(){
        email = emailEt.getText().toString();
        password = passwordEt.getText().toString();
        confirmPassword = confirmPasswordEt.getText().toString();
        if (email.isEmpty() || !StaticUtil.matchEmail(email)) {
            errorRl.setVisibility(View.VISIBLE);
            errorTv.setText(R.string.signup_email_error);
        }else if (password.isEmpty()) {
            errorRl.setVisibility(View.VISIBLE);
            errorTv.setText(R.string.signup_password_empty);
        }else if (confirmPassword.isEmpty()) {
            errorRl.setVisibility(View.VISIBLE);
            errorTv.setText(R.string.signup_confirm_password_empty);
        }else if (!password.equals(confirmPassword)) {
            errorRl.setVisibility(View.VISIBLE);
            errorTv.setText(R.string.signup_password_different);
        }else {
            ProgressDialog.show(this);
            Config.sendMsg(Config.SIGNUP, email, password, nickNameEt.getText().toString() , this);
        }
    }
    
    // Maps the sign-up code to a message: 200 is success, 430 means the account exists, and any
    // other code is a generic error. The dialog's confirm button decides whether the chain goes
    // on.
    private void disposeResopnseSignUp(final int code){
        int message;
        switch (code) {
        case 200:
            message = R.string.signup_success;
            break;
        case 430:
            message = R.string.account_exist;
            break;
        default:
            message = R.string.signup_error;
            break;
        }
        builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a 200 continues, by showing progress and asking for the slave server for
                // this email. Other codes just close the dialog.
                if (code == 200) {
                    ProgressDialog.show(SignupActivity.this);
                    Config.sendMsg(Config.SLAVESERVER, email, "", SignupActivity.this);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    // Expects the body's "data" value to be a JSON string, which is parsed a second time to read
    // "url". Any non-200 code or parse failure ends the chain with a login-error dialog.
    private void disposeResopnseSlaveServer(int code, JSONObject json){
        if (code == 200) {
            try {
                JSONObject jsonResult = new JSONObject(json.getString("data"));
                // Stored globally. disposeResopnseLogin later saves this same value against the
                // account in shared preferences.
                UrlCombin.SERVER_URL = jsonResult.getString("url");
                Config.sendMsg(Config.GET_LOGIN_KEY, email, "" , this);
            } catch (JSONException e) {
                e.printStackTrace();
                ProgressDialog.dismiss(this);
                StaticUtil.showCustomDialog(SignupActivity.this, R.string.login_error);
            }
        }else {
            ProgressDialog.dismiss(this);
            StaticUtil.showCustomDialog(SignupActivity.this, R.string.login_error);
        }
    }

    // On 200 it reads "key" from the nested "data" JSON and sends the login request with the MD5
    // of the stored password, the key, and false.
    private void disposeResopnseGetLoginKey(int code, JSONObject json){
        if (code == 200) {
            try {
                JSONObject jsonResult = new JSONObject(json.getString("data"));
                key = jsonResult.getString("key");
                Config.sendMsg(Config.LOGIN, email, StaticUtil.getMD5Str(password), key, false, this);
            } catch (JSONException e) {
                e.printStackTrace();
                ProgressDialog.dismiss(this);
                StaticUtil.showCustomDialog(SignupActivity.this, R.string.login_error);
            }
        }else {
            ProgressDialog.dismiss(this);
            StaticUtil.showCustomDialog(SignupActivity.this, R.string.login_error);
        }
    }
    
    // On 200 it builds the local account record and moves to MainActivity. Other codes show a
    // dialog: 402 gives the account/password message, 400 the login error, and any other code a
    // titled dialog with no message set.
    private void disposeResopnseLogin(int code, JSONObject json){
        if (code == 200) {
            UserInfo userInfo = new UserInfo();
            userInfo.setAutomaticLogin(false);
            userInfo.setIsThirdLogin(false);
            // Hashes the text currently in the field, not the password field captured when sign-up
            // was submitted.
            userInfo.setPassWord(StaticUtil.getMD5Str(passwordEt.getText().toString()));
            String showName = nickNameEt.getText().toString();            
            String email = emailEt.getText().toString();
            if (nickNameEt.getText().toString().isEmpty()) {
                showName = email.substring(0, email.indexOf("@"));
            }
            userInfo.setShowName(showName);
            userInfo.setUserIcon("");
            userInfo.setUserAccount(email);
            DbUtils db = DbUtils.create(this);
            // A database failure is only logged. In that case the record is not added to
            // Config.accountInfos, but navigation still goes ahead.
            try {
                db.save(userInfo);
                Config.accountInfos.add(userInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
            String avatar = "";
            // If "regid" is missing, the exception skips the avatar read, so avatar stays "". This
            // runs after db.save, so a non-empty avatar updates only the object in memory, which
            // is the same one held in accountInfos.
            try {
                Config.regId = json.getString("regid");
                avatar = json.getString("avatar");
                if (!"".equals(avatar)) {
                    userInfo.setUserIcon(parseUrl(avatar));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Keys the server URL by account so it can be looked up per user later.
            SharedPreferencesUtil.setData(SignupActivity.this, userInfo.getUserAccount(), UrlCombin.SERVER_URL);
            // Unpublished before leaving, as on the have-account path.
            Config.signUpHandler = null;
            Intent intent = new Intent();
            intent.putExtra("avatar", avatar);
            intent.putExtra("account", userInfo.getUserAccount());
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            defaultFinish();
            StaticUtil.enterAnimation(this);
        }else {
            builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.hint);
            if (code == 402) {
                builder.setMessage(R.string.account_password_error);
            }else if (code == 400) {
                builder.setMessage(R.string.login_error);
            }
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
    
    /**
     * 点击空白区域关闭软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both null checks are needed: there may be no focused view, or it may not be attached to
        // a window yet. In either case no keyboard is hidden.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (SignupActivity.this.getCurrentFocus() != null && SignupActivity.this.getCurrentFocus().getWindowToken() != null) 
                manager.hideSoftInputFromWindow(SignupActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }
    
}
