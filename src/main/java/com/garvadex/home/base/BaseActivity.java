/*
 * Base activity that fixes the startup order for its subclasses and gives them shared helpers.
 * onCreate calls the subclass hooks in a set order: getLayout, then registration with
 * MyApplication, then initViews, initEvents and inits. The helpers cover navigation with enter and
 * exit animations, the title bar, loading saved settings and accounts into Config, and a login
 * prompt. The login prompt is driven by messages sent to the public handler. One static dialog
 * field is shared by every subclass, so only one login prompt shows at a time across the app's
 * screens.
 */
package com.garvadex.home.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.MainActivity;
import com.garvadex.home.activity.MyApplication;
import com.garvadex.home.activity.RevogiHomeActivity;
import com.garvadex.home.bean.UserInfo;
import com.garvadex.home.thread.SessionTokenService;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.mywatt.home.R;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        MyApplication.BackgroundLoginListener {

    private static final String ACTION_RECV_MSG = "com.garvadex.home.intent.action.RECEIVE_MESSAGE";

    /**
     * Set only by initTitleLayout; they stay null in subclasses that never call it.
     */
    protected TextView titleLeftTv, titleNameTv, titleRightTv;
    protected RelativeLayout titleRl;
    /**
     * Static, so a prompt opened by one activity is seen and dismissed by the others.
     */
    static CustomDialog loginDialog = null;

    /**
     * The layout must contain all four ids, or the listener calls throw. A click on the right
     * title goes to the subclass's onClick.
     */
    protected void initTitleLayout() {
        titleRl = (RelativeLayout) findViewById(R.id.title_rl);
        titleNameTv = (TextView) findViewById(R.id.title_name);
        titleLeftTv = (TextView) findViewById(R.id.title_left);
        titleRightTv = (TextView) findViewById(R.id.title_right);
        titleLeftTv.setOnClickListener(titleLeftIvOnClickListener);
        titleRightTv.setOnClickListener(this);
    }

    protected View.OnClickListener titleLeftIvOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            defaultFinish();
        }
    };

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void inits();

    /**
     * Subclasses are expected to call getLayout(int) here, because initViews runs right after and
     * looks up views in that content.
     */
    protected abstract void getLayout();

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("super.onResume()");
        // Runs on every resume, so MyApplication holds whichever subclass was resumed last as its
        // BackgroundLoginListener.
        MyApplication.getInstance().setBackgroundLogin(this);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayout();
        MyApplication.getInstance().addActivity(this);
        initViews();
        initEvents();
        inits();

    }

    protected void getLayout(int id) {
        setContentView(id);
    }

    protected void startActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
        StaticUtil.enterAnimation(this);
    }

    protected void startActivity(Class<?> cls, int id) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.setClass(this, cls);
        startActivity(intent);
        StaticUtil.enterAnimation(this);
    }

    protected int getExtra(String name) {
        // Returns 1 when the extra is missing, so a missing "id" is indistinguishable from an id
        // of 1.
        return getIntent().getIntExtra(name, 1);
    }

    protected void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        StaticUtil.enterAnimation(this);
    }

    protected void startActivity(String action, String uriMsg) {
        Uri uri = Uri.parse(uriMsg);
        Intent intent = new Intent(action, uri);
        startActivity(intent);
        StaticUtil.enterAnimation(this);
    }

    protected void defaultFinish() {
        // Calls super.finish directly and then runs the exit animation; the back key and the
        // title's left button both end up here.
        super.finish();
        StaticUtil.exitAnimation(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            defaultFinish();

            // Returning true consumes the back key, so the default finish without animation does
            // not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void initperElectricityPrice() {
        // Falls back to "1.00" when no price has been saved.
        Config.perElectricityPrice = (String) SharedPreferencesUtil.getData(this,
                "price_for_electricity", "1.00");
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // FLAG_DIM_BEHIND is added on every call, while alpha sets the whole window's opacity,
        // from 0 (transparent) to 1 (opaque).
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    public void startMainAcitvity() {
        Intent intent = new Intent();
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        defaultFinish();
    }

    protected void initAccountInfos() {
        // Clears first, so if the query fails the account list is left empty rather than stale.
        Config.accountInfos.clear();
        DbUtils db = DbUtils.create(getApplicationContext());
        try {
            List<UserInfo> list = db.findAll(Selector.from(UserInfo.class));
            if (list != null && list.size() > 0) {
                Config.accountInfos.addAll(list);
                list.clear();
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Keeps the last path segment without its extension, for example "a/b/photo.png" gives
     * "photo". A segment with no dot throws StringIndexOutOfBoundsException, because lastIndexOf
     * returns -1.
     */
    protected String parseUrl(String url) {
        String[] urlArray = url.split("/");
        url = urlArray[urlArray.length - 1];
        url = url.substring(0, url.lastIndexOf("."));
        return url;
    }
    
    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, the
     * main thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 10086:
                    System.out.println("10086");
                    // Returns early while a prompt is already showing, so repeated 10086 messages
                    // do not stack dialogs.
                    if(loginDialog!=null && loginDialog.isShowing())
                        return;
                    CustomDialog.Builder builder = new CustomDialog.Builder(BaseActivity.this);
                    builder.setTitle(R.string.hint)
                            .setMessage(R.string.please_login_in)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Confirming clears Config.hswitchs, opens RevogiHomeActivity
                                    // and finishes this screen with the exit animation.
                                    Config.hswitchs.clear();
                                    Intent intent = new Intent();
                                    intent.setClass(BaseActivity.this, RevogiHomeActivity.class);
                                    startActivity(intent);
                                    defaultFinish();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    loginDialog = builder.create();
                    loginDialog.show();
                    break;
                case 10085:
                    System.out.println("10085");
                    // 10085 only dismisses a prompt that is showing; when none is open it does
                    // nothing.
                    if (loginDialog != null && loginDialog.isShowing())
                        loginDialog.dismiss();
                    break;
                default:
                    break;
            }
        };
    };
    
    public void startIntenteService() {
        SessionTokenService.startSevice(this);
    }

    public Handler getHandler() {
        return handler;
    }
    
    public Context getContext(){
        return this;
        
    }

    /**
     * Unregisters itself only after a message with a true "flag" closes a showing prompt; any
     * other message leaves it registered.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean flag = intent.getBooleanExtra("flag", false);
            if (flag && loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
                unregisterReceiver(this);
            }
        }
    }
}
