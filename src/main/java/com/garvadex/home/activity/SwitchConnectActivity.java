/*
 * Gets the user onto the device's Wi-Fi, then looks for the device over UDP broadcast. The button
 * checks whether the current SSID contains "GARVADEX": if not, it prompts the user to switch
 * networks; if so, it starts a search that the handler retries on each timeout, up to a limit. A
 * found device's "ver" decides between going on to ConnectWlanActivity and offering an update in
 * UpdateRevogiPlugActivity. An update that returns result 1 leads back to a second switch-network
 * prompt. Entering the screen also tells Config.updateThread to stop its current work.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.lib.UdpBroadcast;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.ProgressDialog;
import com.mywatt.home.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SwitchConnectActivity extends BaseActivity {

    private Button mButtomPic;
    private TextView mSearchRevogiTv;
    private CustomDialog mExitDialog;
    private ImageView mConnectedBg_iv;
    /**
     * Format string from R.string.switch_plug, filled with revogiName for the heading.
     */
    private String sInfoFormat;
    private String revogiName;
    private UdpBroadcast udpBroadcast;
    private String sSID = "";
    /**
     * Counts TIME_OUT messages for the current search. onClick resets it before each new search.
     */
    private int mTimeOutCount = 0;
    @Override
    public void doing() {

    }


    /**
     * On the device network it resets the timeout count, posts message 1 to start the search, and
     * shows progress. Otherwise it relabels the button "next" and shows the first switch-network
     * prompt (Mark 0).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttom_pic_bt:
                if (isRevogiName()) {
                    mTimeOutCount = 0;
                    handler.sendEmptyMessage(1);
                    ProgressDialog.show(this);
                } else {
                    mButtomPic.setText(R.string.next);
                    switchWlan(0);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true after onBackPressed keeps the default key handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        StaticUtil.exitAnimation(this);

    }

    @Override
    protected void getLayout() {
        StaticUtil.setTint(this, R.color.edit_text);
        setContentView(R.layout.activity_switch_connect);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.switch_connect_titel).setBackgroundColor(getResources().getColor((R.color.background)));
        mButtomPic = (Button) findViewById(R.id.buttom_pic_bt);
        mSearchRevogiTv = (TextView) findViewById(R.id.searchRevogi_tv);
        mConnectedBg_iv = (ImageView) findViewById(R.id.ap_not_connectedbg);
    }

    @Override
    protected void initEvents() {
        mButtomPic.setOnClickListener(this);
    }

    /**
     * Requires a "RevogiName" extra in the launching intent. Both stop messages go to the update
     * thread's handler before any search begins.
     */
    @Override
    protected void inits() {
        Intent intent = getIntent();
        revogiName = intent.getExtras().getString("RevogiName");
        sInfoFormat = getResources().getString(R.string.switch_plug);
        mSearchRevogiTv.setText(String.format(sInfoFormat,revogiName));

        Config.updateThread.getHandler(this).sendEmptyMessage(Config.STOP_GET_SENSE_NOW);
        Config.updateThread.getHandler(this).sendEmptyMessage(Config.STOPUPDATE);

    }

    /**
     * onActivityResult runs before onResume, so after an update returns result 1, isUpdatePlug is
     * already true. That keeps the switch-again dialog it just opened from being dismissed here.
     * Any other showing dialog is closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mExitDialog !=null) {
            if (mExitDialog.isShowing() && !isUpdatePlug) {
                mExitDialog.dismiss();
            }
        }

        // Rechecked on every resume because the user may have changed Wi-Fi in system settings
        // while away.
        if(isRevogiName()){
            mButtomPic.setText(R.string.connect_ok);
        }else{
            mButtomPic.setText(R.string.next);
        }
        // Only the exact name "Revogi-Strip" gets the strip picture; any other name gets the plug
        // picture.
        if (revogiName.equals("Revogi-Strip")) {
            mConnectedBg_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.apnotconnected_strip));
        }else{
            mConnectedBg_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.apnotconnected_plug));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Also refreshes sSID. The match is a case-insensitive substring, so an SSID like
     * "Garvadex_01" counts.
     */
    public boolean isRevogiName(){
        sSID = Config.getSSid(this);
        return sSID.toLowerCase().contains("GARVADEX".toLowerCase());
    }
    /**
     * Asks the user to switch to the device's Wi-Fi network.
     */
    public void switchWlan(int Mark) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(Mark == 0 ? String.format(getResources().getString(R.string.switch_plug2),revogiName)
                                     : String.format(getResources().getString(R.string.switch_again_plug2),revogiName));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mExitDialog = builder.create();
        mExitDialog.show();
    }
    /**
     * OK opens the update screen with request code 1, passing the device name reported by the
     * search. Cancel just closes the prompt.
     */
    public void updatePropmt(final String name){

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.update_Propmt);
        builder.setMessage(R.string.update_message);
        builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("revogiName", name);
                intent.setClass(SwitchConnectActivity.this, UpdateRevogiPlugActivity.class);
                startActivityForResult(intent, 1);
                StaticUtil.enterAnimation(SwitchConnectActivity.this);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mExitDialog = builder.create();
        mExitDialog.show();
    }

    /**
     * Set once an update returns result 1, so onResume keeps the switch-again dialog on screen.
     */
    boolean isUpdatePlug = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 1:
                        isUpdatePlug = true;
                        switchWlan(1);
                    break;
                }
                break;
            default:
                break;
        }

    }
    /**
     * Drives the search loop. Message 1 searches, passing this handler so TIME_OUT and
     * SEARCH_DEVICE land back here, and message 2 moves on to Wi-Fi setup.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Created lazily on the first search and reused for every retry.
                    if (udpBroadcast == null) {
                        udpBroadcast = new UdpBroadcast(SwitchConnectActivity.this);
                    }
                    udpBroadcast.SearchDev(handler,Config.BROADCAST_ADDRESS);
                    break;
                case Config.TIME_OUT:
                    // Each of timeouts 1 to 4 schedules another search a second later. The fifth
                    // makes the count 5, which is over 4, so it stops with a toast: five searches
                    // in all.
                    mTimeOutCount++;
                    if(mTimeOutCount > 4 ){
                        ProgressDialog.dismiss(SwitchConnectActivity.this);
                        Toast.makeText(getApplication(),R.string.tiem_out,Toast.LENGTH_LONG).show();
                    }else{
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }

                    break;
                // Reads "ver" as a float. Zero or above proceeds through message 2; a negative
                // value offers the update for the reported "name". A missing "ver" is only logged
                // and happens before the dismiss call.
                case Config.SEARCH_DEVICE:
                    try {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        String mVer = jsonObject.getString("ver");
                        ProgressDialog.dismiss(SwitchConnectActivity.this);
                        float version = Float.parseFloat(mVer);
                        if (version >= 0){
                            handler.sendEmptyMessage(2);
                        }else{
                            updatePropmt(jsonObject.getString("name"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    startActivity();
                    break;
            }
        }
    };
    /**
     * Clears stored names keyed by Config.sn: with sn "X" it removes "Xname" and "X1name" through
     * "X6name". It then opens ConnectWlanActivity and finishes this screen.
     */
    private void startActivity(){
        SharedPreferencesUtil.removeData(this, Config.sn + "name");
        for (int i =0;i<6;i++){
            SharedPreferencesUtil.removeData(this, Config.sn + String.valueOf(i + 1) + "name");
        }
        Intent intent = new Intent();
        intent.setClass(SwitchConnectActivity.this, ConnectWlanActivity.class);
        startActivity(intent);
        defaultFinish();
        StaticUtil.enterAnimation(SwitchConnectActivity.this);
    }
}
