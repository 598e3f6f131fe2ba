/*
 * Lets the user reset a forgotten password by email in two steps: request a verification code for
 * an address, then send that address, the code and a new password. Each step checks the input
 * locally, shows a progress dialog and hands the request to Config.sendMsg. A Handler that is
 * published in the shared Config.passwordHandler field receives the outcome as a message whose
 * arg1 is a status code, closes the dialog and shows a result dialog. Text watchers, focus
 * listeners and clear buttons keep the clear buttons and the error hint in step with what is
 * typed.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.ProgressDialog;
import com.mywatt.home.R;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class PasswordActivity extends BaseActivity implements View.OnFocusChangeListener {

    // These hold the last values read from the inputs and are refilled on each button press, so
    // they are never newer than the EditTexts.
    private String email, code, newPassword, confirmPassword;//邮箱，验证码，新密码，确认密码
    private EditText emailEt, codeEt, newPasswordEt, confirmPasswordEt;//邮箱，验证码，新密码，确认密码
    // Each clear button is visible only while its field has text. Both the text watcher and the
    // focus listener enforce this.
    private Button emailCleanBt, newPasswordCleanBt, confirmPasswordCleanBt;//清除文本
    // Shown when a local check fails and hidden again by any edit, through
    // MyTextWatcher.beforeTextChanged.
    private RelativeLayout errorRl;//显示错误信息
    private TextView errorTv;//错误信息
    private Button seedBt, getCodeBt;//确定，获取验证码
    private CustomDialog.Builder builder;
    private InputMethodManager manager;//隐藏软键盘
    // Built without an explicit Looper, so it attaches to the looper of the thread that creates
    // the activity and its UI calls run there.
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every handled case closes the progress dialog first, because one was opened before
            // each request. Other message codes are ignored and leave the dialog open.
            switch (msg.what) {
                case Config.PASSWORDDATA://验证码

                    ProgressDialog.dismiss(PasswordActivity.this);
                    // arg1 carries the status code of the code request, which
                    // disposeResopnsePassword interprets.
                    disposeResopnsePassword(msg.arg1);
                    break;
                case Config.CHANGE_PASSWORD_DATA://修改密码

                    ProgressDialog.dismiss(PasswordActivity.this);
                    disposeResopnseForgetPassword(msg.arg1);
                    break;
                case Config.NOTNET://无网络

                    ProgressDialog.dismiss(PasswordActivity.this);
                    StaticUtil.notNet(PasswordActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void doing() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.password_email_clean://清除邮箱
                emailEt.setText("");
                break;
            case R.id.password_get_code://获取验证码

                // The email is validated before any request is sent, so an invalid address never
                // reaches Config.sendMsg.
                verifyRegisterInfo();
                break;
            case R.id.password_password_clean://清除密码
                newPasswordEt.setText("");
                break;
            case R.id.password_confirm_password_clean://清除确认密码
                confirmPasswordEt.setText("");
                break;
            case R.id.password_seed:
                eventOk();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()) {
            case R.id.password_email:
                // The clear button appears only when the field is focused and not empty. For
                // example, moving focus away from a filled email field hides its button.
                if(hasFocus && !emailEt.getText().toString().isEmpty()){
                    emailCleanBt.setVisibility(View.VISIBLE);
                }else{
                    emailCleanBt.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.password_password:
                if(hasFocus && !newPasswordEt.getText().toString().isEmpty()){
                    newPasswordCleanBt.setVisibility(View.VISIBLE);
                }else{
                    newPasswordCleanBt.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.password_confirm_password:
                if(hasFocus && !confirmPasswordEt.getText().toString().isEmpty()){
                    confirmPasswordCleanBt.setVisibility(View.VISIBLE);
                }else{
                    confirmPasswordCleanBt.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the shared reference set in inits, so the static field no longer points at this
        // activity's handler after it is destroyed.
        if (Config.passwordHandler!=null) {
            Config.passwordHandler = null;
        }
    }

    @Override
    protected void getLayout() {
        StaticUtil.setTint(this, R.color.line);
        setContentView(R.layout.activity_password);

        initTitleLayout();
    }

    @Override
    protected void initViews() {
        emailEt = (EditText) findViewById(R.id.password_email);
        codeEt = (EditText) findViewById(R.id.password_code);
        newPasswordEt = (EditText) findViewById(R.id.password_password);
        confirmPasswordEt = (EditText) findViewById(R.id.password_confirm_password);
        emailCleanBt = (Button) findViewById(R.id.password_email_clean);
        newPasswordCleanBt = (Button) findViewById(R.id.password_password_clean);
        confirmPasswordCleanBt = (Button) findViewById(R.id.password_confirm_password_clean);
        errorRl = (RelativeLayout) findViewById(R.id.password_error_hint_rl);
        errorTv = (TextView) findViewById(R.id.password_error_hint);
        seedBt = (Button) findViewById(R.id.password_seed);
        getCodeBt = (Button) findViewById(R.id.password_get_code);
    }

    @Override
    protected void initEvents() {
        emailEt.addTextChangedListener(new MyTextWatcher(emailEt));
        codeEt.addTextChangedListener(new MyTextWatcher(codeEt));
        newPasswordEt.addTextChangedListener(new MyTextWatcher(newPasswordEt));
        confirmPasswordEt.addTextChangedListener(new MyTextWatcher(confirmPasswordEt));
        emailEt.setOnFocusChangeListener(this);
        codeEt.setOnFocusChangeListener(this);
        newPasswordEt.setOnFocusChangeListener(this);
        confirmPasswordEt.setOnFocusChangeListener(this);
        emailCleanBt.setOnClickListener(this);
        newPasswordCleanBt.setOnClickListener(this);
        confirmPasswordCleanBt.setOnClickListener(this);
        seedBt.setOnClickListener(this);
        getCodeBt.setOnClickListener(this);
    }

    @Override
    protected void inits() {

        // Publishes the handler through the static field, and onDestroy sets it back to null.
        Config.passwordHandler = handler;

        //软键盘隐藏
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // This assumes the title views from BaseActivity are already set up, since they are styled
        // here without a null check.
        titleRl.setBackgroundColor(getResources().getColor(R.color.white));
        titleNameTv.setTextColor(Color.BLACK);
        titleNameTv.setText(R.string.forget_password_1);
        titleLeftTv.setBackgroundResource(R.drawable.signup_arrow_select);
    }

    /**
     * 验证邮箱
     */
    private void verifyRegisterInfo() {

        email = emailEt.getText().toString();

        // The isEmpty test short-circuits, so matchEmail is reached only for non-empty text.
        // Either failure shows the same hint.
        if (!email.isEmpty() && StaticUtil.matchEmail(email)) { //邮箱正确

            ProgressDialog.show(PasswordActivity.this);
            // The second argument is an empty string because this step has no code yet. The
            // progress dialog stays up until the handler gets PASSWORDDATA or NOTNET.
            Config.sendMsg(Config.PASSWORD, email, "", PasswordActivity.this);
        } else {  //以下情况提示错误信息

            //1.邮箱为空,2.邮箱不正确
            errorRl.setVisibility(View.VISIBLE);
            errorTv.setText(R.string.please_email_right);//请输入正确的邮箱
        }
    }

    private void eventOk() {

        email = emailEt.getText().toString();
        code = codeEt.getText().toString();
        newPassword = newPasswordEt.getText().toString();
        confirmPassword = confirmPasswordEt.getText().toString();

        // Checks run in a fixed order: email, then code, then the two passwords. Only the first
        // failure is reported, so a bad email hides a missing code.
        if (!email.isEmpty() && StaticUtil.matchEmail(email)) { //邮箱正确

            if (code.isEmpty()) {//验证码为空

                errorRl.setVisibility(View.VISIBLE);
                errorTv.setText(R.string.please_input_code);//请输入验证码
            } else if (!newPassword.equals(confirmPassword)) {//密码不一样

                errorRl.setVisibility(View.VISIBLE);
                errorTv.setText(R.string.signup_password_different);
            } else {

                ProgressDialog.show(PasswordActivity.this);
                // The request carries the email, the code and the new password. Its result arrives
                // as CHANGE_PASSWORD_DATA.
                Config.sendMsg(Config.CHANGE_PASSWORD, email, code, newPassword, PasswordActivity.this);
            }
        } else {  //以下情况提示错误信息

            //1.邮箱为空,2.邮箱不正确
            errorRl.setVisibility(View.VISIBLE);
            errorTv.setText(R.string.please_email_right);//请输入正确的邮箱
        }
    }

    /**
     * 获取验证码
     *
     * @param code
     */
    private void disposeResopnsePassword(int code) {

        // Only 200 counts as success. Any other code is shown as a bad email, whatever the real
        // cause.
        if (code == 200) {

            StaticUtil.showCustomDialog(PasswordActivity.this, R.string.send_success);
        } else {

            StaticUtil.showCustomDialog(PasswordActivity.this, R.string.please_email_right);
        }
    }

    /**
     *修改密码
     *
     * @param code
     */
    private void disposeResopnseForgetPassword(int code) {

        // 200 means the password was changed and 402 means a wrong code. Every other value falls
        // through to the generic failure message.
        if (code == 200) {//成功

            StaticUtil.showCustomDialog(PasswordActivity.this, R.string.amend_succeed);
            // Clearing the fields also fires each MyTextWatcher, which hides the error hint and
            // the clear buttons for the emptied fields.
            emailEt.setText("");
            codeEt.setText("");
            newPasswordEt.setText("");
            confirmPasswordEt.setText("");
        } else if (code == 402) {//验证码错误

            StaticUtil.showCustomDialog(PasswordActivity.this, R.string.code_error);
        } else {
            StaticUtil.showCustomDialog(PasswordActivity.this, R.string.amend_failed);
        }
    }

    /**
     * 监听软键的消失
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity's onTouchEvent runs only for touches that no child view consumed, so
        // tapping empty space on ACTION_DOWN hides the keyboard of the focused view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null) {
                // Both checks are needed because hideSoftInputFromWindow needs a window token, and
                // a focused view may have none.
                if (this.getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        // Hiding the keyboard does not consume the event, so the normal activity handling still
        // runs.
        return super.onTouchEvent(event);
    }

    /**
     * EditText监听器
     */
    public class MyTextWatcher implements TextWatcher {

        /**
         * Compared by reference in afterTextChanged to find which clear button belongs to this
         * field.
         */
        private EditText editText;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

            // Any edit to any of the four fields hides the error hint, even before the new text is
            // in place.
            errorRl.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // codeEt matches no branch because it has no clear button, so its watcher only hides
            // the error hint.
            if (editText == emailEt) {

                if (s.length() == 0) {

                    emailCleanBt.setVisibility(View.INVISIBLE);
                } else {

                    emailCleanBt.setVisibility(View.VISIBLE);
                }
            } else if (editText == newPasswordEt) {

                // The length is read after the edit, so deleting the last character hides the
                // button at once.
                if (s.length() == 0) {

                    newPasswordCleanBt.setVisibility(View.INVISIBLE);
                } else {

                    newPasswordCleanBt.setVisibility(View.VISIBLE);
                }
            } else if (editText == confirmPasswordEt) {

                if (s.length() == 0) {

                    confirmPasswordCleanBt.setVisibility(View.INVISIBLE);
                } else {

                    confirmPasswordCleanBt.setVisibility(View.VISIBLE);
                }
            }

        }
    }

}
