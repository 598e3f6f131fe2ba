/*
 * Runs the about screen. It shows the installed version and whether a newer build exists, and
 * offers rows for the website, phone, email, an app update and a network check. The version check
 * is asynchronous: inits registers the handler in Config.aboutHandler and asks Config for the
 * latest version, and the reply reaches the handler as CHECKAPPVERSIONDATA, which sets
 * isNewVersion. Once isNewVersion is set, the update row asks for confirmation, downloads the
 * package on a background thread to external storage, then goes back to the main thread to open
 * the installer. The network check sends one probe to the fixed server, then a second probe to the
 * url and port that server returns.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.lib.NetWorkCheckUdpBroadCast;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.mywatt.home.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AboutActivity extends BaseActivity {
	
	/**
	 * Created in doNewVersionUpdate and shown by downFile; the download thread sets its max and
	 * progress, so it must exist before downFile runs.
	 */
	ProgressDialog m_progressDlg;   
    /**
     * The same name is used by the download thread when writing and by update when opening, so the
     * installer gets the file just written.
     */
    String m_appNameStr ;
    private TextView versionCurrentTv;
    private TextView versionNewTv;
    private RelativeLayout updateRl;
    private RelativeLayout websiteRl;
    private RelativeLayout callRl;
    private RelativeLayout emailRl;
    private ImageView updateArrowIv;
    /**
     * True once the known latest version code is greater than the installed one; it decides
     * whether tapping the update row rechecks or downloads. Nothing in this class sets it back to
     * false.
     */
    private boolean isNewVersion;
    /**
     * Written on the main thread (confirm resets it, back key sets it) and read by the download
     * thread before each chunk is written.
     */
    private boolean isStopDown;
    private CustomDialog.Builder builder;
    private RelativeLayout mNetwrokCheckRl;
    /**
     * 0 until the first probe reply with code 200, then 1; the next 200 reply shows the success
     * toast. It is never reset, so on a later check the first 200 reply already counts as the
     * second.
     */
    int success=0;
    
    @Override
    public void onClick(View v) {
        // The website and email intents are checked with resolveActivity, so a device with no
        // matching app shows a dialog instead of failing to start an activity.
        switch (v.getId()) {
            case R.id.about_update_rl:
                eventUpdate();
                break;
            case R.id.about_website_rl:
                Intent website=new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + getString(R.string.website_msg)));
                if (website.resolveActivity(getPackageManager()) != null) {
                    startActivity(website);
                } else {
                    StaticUtil.showCustomDialog(this, R.string.no_ie);
                }
                break;
            case R.id.about_call_rl:
                eventCall();
                break;
            case R.id.about_email_rl:
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.email_support_msg)));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    StaticUtil.showCustomDialog(this, R.string.no_email);
                }
                break;
            case R.id.title_left:
                defaultFinish();
                break;
            case R.id.network_detection_rl:
                // The first probe goes to the fixed server URL on port 5000; replies come back on
                // handler as what 100, or as 101.
                NetWorkCheckUdpBroadCast broadCast = new NetWorkCheckUdpBroadCast();
                broadCast.SearchDev(handler, UrlCombin.SERVER_URL, 5000,Config.regId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared reference so Config no longer delivers version results to this
        // destroyed activity.
        Config.aboutHandler = null;
    }

    /**
     * Built when the activity is constructed, so it runs on the main thread. It updates views and
     * also lets the download thread hand work back to the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Config.CHECKAPPVERSIONDATA:
                    // For example, a server code of 12 against installed code 11 sets the flag and
                    // shows the arrow; 11 against 11 shows the current-version text and hides the
                    // arrow.
                    if (Config.appVersionCode > StaticUtil.getVersionCode(AboutActivity.this)) {
                        isNewVersion = true;
                        versionNewTv.setText(R.string.app_new_version);
                        updateArrowIv.setVisibility(View.VISIBLE);
                    } else {
                        versionNewTv.setText(R.string.app_current);
                        updateArrowIv.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 100:
                    String result=(String) msg.obj;
                    JSONObject data;
                    try {
                        // The reply is URL-encoded JSON and is decoded as UTF-8 before parsing.
                        // Decode or parse errors are only printed, so no toast appears.
                        data=new JSONObject(URLDecoder.decode(result, "UTF-8"));
                        if (data.getInt("code")==200) {
                            // The first 200 reply carries the url and port of a second endpoint,
                            // which is probed next; that probe's 200 reply arrives here with
                            // success already at 1.
                            if (success==1) {
                                Toast.makeText(AboutActivity.this, "網絡通暢", Toast.LENGTH_SHORT).show();
                            }else {
                                success=1;
                                NetWorkCheckUdpBroadCast broadCast = new NetWorkCheckUdpBroadCast();
                                broadCast.SearchDev(handler, data.getString("url"), data.getInt("port"),Config.regId);
                            }
                        }else {
                            // Any code other than 200 gets the poor-network toast.
                            Toast.makeText(AboutActivity.this, "網絡狀況不好", Toast.LENGTH_SHORT).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    
                    break;
                case 101:
                    // What 101 gets the same toast as a non-200 reply.
                    Toast.makeText(AboutActivity.this, "網絡狀況不好", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void getLayout() {
        StaticUtil.setTint(this, R.color.line);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initViews() {
        initTitleLayout();
        versionCurrentTv = (TextView) findViewById(R.id.about_version_current_msg);
        versionNewTv = (TextView) findViewById(R.id.about_version_new_msg);
        updateRl = (RelativeLayout) findViewById(R.id.about_update_rl);
        websiteRl = (RelativeLayout) findViewById(R.id.about_website_rl);
        callRl = (RelativeLayout) findViewById(R.id.about_call_rl);
        emailRl = (RelativeLayout) findViewById(R.id.about_email_rl);
        updateArrowIv = (ImageView) findViewById(R.id.about_update_arrow);
        mNetwrokCheckRl =  (RelativeLayout) findViewById(R.id.network_detection_rl);
    }
    
    @Override
    protected void initEvents() {
       updateRl.setOnClickListener(this);
       websiteRl.setOnClickListener(this);
       callRl.setOnClickListener(this);
       emailRl.setOnClickListener(this);
       mNetwrokCheckRl.setOnClickListener(this);
        
    }
    
    @Override
    protected void inits() {
        // The handler is registered before the request is sent, so the reply has somewhere to go.
        Config.aboutHandler = handler;
        Config.sendMsg(Config.CHECKAPPVERSION, getPackageName(), "", this);
        titleNameTv.setText(R.string.about);
        // Concatenating an empty string turns the value into text, so setText shows it as written.
        versionCurrentTv.setText(Config.appCurrentVersion + "");
        // Uses a version code already cached in Config, so a known update shows before the new
        // reply arrives.
        if (Config.appVersionCode > StaticUtil.getVersionCode(this)) {
            isNewVersion = true;
            versionNewTv.setText(R.string.app_new_version);
            updateArrowIv.setVisibility(View.VISIBLE);
        }
        // With no newer cached code, the check is requested, so the handler can set the flag when
        // the reply lands.
        if (!isNewVersion) {
             Config.sendMsg(Config.CHECKAPPVERSION,getPackageName(),"",this);
        }
    }
    
    private void eventCall() {
        // StaticUtil.isCall decides whether dialing is possible; if not, a hint dialog is shown.
        // ACTION_DIAL only fills in the number in the dialer and places no call.
        if (!StaticUtil.isCall(this)) {
            StaticUtil.showCustomDialog(this, R.string.about_hint1);
        } else {
        	startActivity(Intent.ACTION_DIAL, "tel:" + getString(R.string.call_support_msg)) ;
        }
    }
    
    private void eventUpdate() {
        // Until a newer build is known, a tap only asks again, and the answer comes through the
        // handler; a tap after isNewVersion is set opens the download dialog.
        if (!isNewVersion) {
            Config.sendMsg(Config.CHECKAPPVERSION,getPackageName(),"",this);
        } else {
            doNewVersionUpdate();
        }
    }
    
  //升级版本提醒  
    private void doNewVersionUpdate(){   
        // Configured here but shown only after the user confirms, through downFile.
        m_progressDlg = new ProgressDialog(this);   
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   
        m_progressDlg.setIndeterminate(false);   
        m_appNameStr = "RevogiHome.apk" ; 
        builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.find_new_version);
        builder.setPositiveButton(R.string.confirm,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        m_progressDlg.setTitle(R.string.downloading);   
                        m_progressDlg.setMessage(getResources().getString(R.string.waiting));
                        m_progressDlg.setCanceledOnTouchOutside(false);
                        // Cleared before each download, so a back press during an earlier download
                        // does not stop this one at its first chunk.
                        isStopDown = false;
                        downFile(Config.appUrl);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
        // Back sets the stop flag for the download thread; returning false leaves the dialog's own
        // back handling in place.
        m_progressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    isStopDown = true;
                }
                return false;
            }
        });
    }  
      
    private void downFile(final String url){   
        m_progressDlg.show();   
        // The blocking HTTP GET and the file copy run on a new thread, off the main thread.
        new Thread(){   
            @Override  
            public void run() {   
                HttpClient client = new DefaultHttpClient();   
                HttpGet get = new HttpGet(url);   
                HttpResponse response;   
                try {   
                    response = client.execute(get);   
                    HttpEntity entity = response.getEntity();   
                    // getContentLength gives -1 when the size is unknown; progress is set only
                    // when the length is positive. For example, with a max of 2,000,000, three
                    // full reads put progress at 3072.
                    long length = entity.getContentLength();   
                    m_progressDlg.setMax((int) length);
                    InputStream is = entity.getContent();   
                    FileOutputStream fileOutputStream = null;   
                    if (is != null) {   
                    	// Written at the root of external storage, replacing any earlier file of
                    	// the same name.
                    	File file = new File(Environment.getExternalStorageDirectory(),m_appNameStr);   
                       fileOutputStream = new FileOutputStream(file);   
                        byte[] buf = new byte[1024];   
                        int ch = -1;   
                        int count = 0;   
                        // read returns -1 at the end of the stream; each chunk holds up to 1024
                        // bytes and is written and counted.
                        while ((ch = is.read(buf)) != -1) {   
                            // The flag is checked before each write, so a stopped download leaves
                            // a partial file and never reaches the install step.
                            if (isStopDown) {
                                break;
                            }
                            fileOutputStream.write(buf, 0, ch);   
                            count += ch;   
                            if (length > 0) {   
                                m_progressDlg.setProgress(count);   
                            }   
                        }   
                    }   
                    // Only a download that ran to the end flushes, closes and hands off to the
                    // installer.
                    if (!isStopDown) {
                        fileOutputStream.flush();   
                        if (fileOutputStream != null) {   
                            fileOutputStream.close();   
                        } 
                        down();   
                    }
                } catch (ClientProtocolException e) {   
                    e.printStackTrace();   
                } catch (IOException e) {   
                    e.printStackTrace();   
                    // On an I/O failure, the dialog is dismissed and the no-network notice shown
                    // on the main thread through the handler. A ClientProtocolException is only
                    // printed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            m_progressDlg.cancel();
                            StaticUtil.notNet(AboutActivity.this);
                        }
                    });
                }   
          
            }   
        }.start();   
    }   
  
    private void down(){   
        // Posted to the handler so the dialog is closed and the installer started from the main
        // thread, not the download thread.
        handler.post(new Runnable(){   
            @Override  
            public void run() {   
                m_progressDlg.cancel();   
                update();   
            }   
        });   
          
    }   
  
    private void update(){   
    	Intent intent = new Intent(Intent.ACTION_VIEW);  
    	// A file URI with the APK MIME type lets the package installer open the downloaded file.
    	intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),m_appNameStr)), "application/vnd.android.package-archive");  
        startActivity(intent);      
    }  

	@Override
	public void doing() {
	}
  

}
