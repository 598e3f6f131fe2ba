/*
 * Lets a logged-out user open the login or sign-up screen. While it is alive, the screen shares
 * its handler through Config.revogiHomeHandler so a message 1042 can open the login screen, and it
 * listens for the exit broadcast. The handler is stored in inits and the receiver registered in
 * initEvents, and onDestroy clears and unregisters both, so they last only as long as this screen.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

/**
 * The home screen shown while nobody is logged in: it opens the login and sign-up screens.
 */
@SuppressLint("HandlerLeak")
public class RevogiHomeActivity extends BaseActivity {

    /**
     * Found in initViews, and given this screen as their click listener in initEvents.
     */
    private Button loginBt, signupBt;

    /**
     * 1042 (Config.BACKLOGINACTIVITY) opens the login screen, e.g. after a password change.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Config.BACKLOGINACTIVITY:
                    startActivity(LoginActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    // MainActivity sends "exit_app" when the user quits, so this screen closes too.
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes only this screen; the receiver stays registered until onDestroy.
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.revogi_home_login:
                startActivity(LoginActivity.class);
                break;
            case R.id.revogi_home_signup:
                startActivity(SignupActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so code that reads Config.revogiHomeHandler no longer finds the handler of a
        // destroyed screen.
        Config.revogiHomeHandler = null;
        // Pairs with the registration in initEvents; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(exitReceiver);
    }

    @Override
    protected void getLayout() {
        StaticUtil.setTint(this, R.color.line);
        setContentView(R.layout.activity_revogi_home);
    }

    @Override
    protected void initViews() {
        loginBt = (Button) findViewById(R.id.revogi_home_login);
        signupBt = (Button) findViewById(R.id.revogi_home_signup);
    }

    @Override
    protected void initEvents() {
        loginBt.setOnClickListener(this);
        signupBt.setOnClickListener(this);
        registerReceiver(exitReceiver, new IntentFilter("exit_app"));
    }

    @Override
    protected void inits() {
        // Other code reaches this screen's handler through Config while the screen exists.
        Config.revogiHomeHandler = handler;
        // ChangePasswordActivity starts this screen with extra "id" 1042 to go on to the login.
        if (getExtra("id") == Config.BACKLOGINACTIVITY) {
            // Posted rather than handled directly, so the login screen opens after inits has
            // returned.
            handler.sendEmptyMessage(Config.BACKLOGINACTIVITY);
        }
    }

    @Override
    public void doing() {

    }
}
