/*
 * Account settings screen: it shows the logged-in user's avatar, account, ID and nickname from
 * Config.globalUserInfo, and lets the user replace the avatar, rename, open password change or log
 * out. A new avatar goes through operationPhotoevent, then Crop's camera or gallery screen, then
 * onActivityResult and beginCrop, and the crop result is passed to uploadImage. The upload thread
 * reports back by posting messages to handler, which applies the result on the thread that built
 * the activity. inits publishes handler as Config.settingHeadPortHandler so nickname replies from
 * Config.sendMsg reach it, and onDestroy clears it. An "exit_account" broadcast, which eventExit
 * sends, finishes this screen.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.bean.UserInfo;
import com.garvadex.home.crop.Crop;
import com.garvadex.home.crop.CropHelper;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.thread.Upload_DownloadImageThread;
import com.garvadex.home.utils.FileUtil;
import com.garvadex.home.utils.ImageUtil;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.ActionSheetDialog;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.ProgressDialog;
import com.garvadex.home.view.RoundImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.mywatt.home.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @PackageName:com.garvadex.home.activity
 * @Description：个人账户设置
 */
@SuppressLint("DefaultLocale")
public class SettingHeadPortraitActivity extends BaseActivity {

    private RelativeLayout mSettingHead_rl;
    private RoundImageView mSettingHead_iv;// 设置头像
    private Button mButtomPicBt;// 退出账号
    private ImageView mSetHeadArrowIv;// 选择照片
    private TextView accountTv;//账号名称
    private RelativeLayout changePasswordRl;// 修改密码
    private RelativeLayout nameRl; // 昵称
    private TextView idTv;//ID
    private TextView nickNameTv;// 昵称
    private View changePasswordView;//分割线

    /**
     * Path of the avatar file currently shown. It is set in inits only when the cached icon file
     * exists, so it stays null otherwise. UPLOAD_SUCCESS may repoint it, and the failure cases
     * read it to restore the previous image.
     */
    private String picturePath;//头像存取路径
    /**
     * The file last handed to uploadImage; UPLOAD_SUCCESS copies it under the new icon name, so it
     * must be assigned before the upload thread starts.
     */
    private File imageFile;

    private CustomDialog.Builder builder;

    private UserInfo userInfo;
    private String nickName;
    private String compressPath = "";

    /**
     * Static, so it is shared by all instances. It carries the camera output URI from the moment
     * the camera is launched until onActivityResult, where it becomes the crop source.
     */
    private static Uri mCemareaUri;

    /**
     * Message codes posted by uploadImage and its callbacks to handler; the same switch also
     * handles Config.EDITNICKNAME_DATA and Config.NOTNET.
     */
    private final int UPLOAD_SUCCESS = 0x110;
    private final int UPLOAD_FAILURE = 0x111;
    private final int IMAGE_NOT_EXIST = 0x112;
    /**
     * Registered in inits and unregistered in onDestroy. eventExit sends the matching
     * "exit_account" broadcast, so this screen also finishes on logout.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            defaultFinish();
        }
    };
    /**
     * Created with no Looper argument, so it binds to the looper of the constructing thread, the
     * activity's main thread. Upload callbacks therefore touch views only through these messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SUCCESS:// 上传成功
                    // msg.obj is the "url" value from the server's data object; parseUrl's result
                    // becomes the stored icon name.
                    userInfo.setUserIcon(parseUrl((String) msg.obj));
                    Uri uri = FileUtil
                            .writeImageToSD(userInfo.getUserIcon());
                    // Copies the uploaded crop to the URI that writeImageToSD returns for the new
                    // icon name, so a local copy exists under that name.
                    FileUtil.copyFile(imageFile.getPath(), uri.getPath());
                    DbUtils db = DbUtils.create(SettingHeadPortraitActivity.this);
                    try {
                        // Updates only the userIcon column of the stored user row.
                        db.update(userInfo, "userIcon");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // 执行裁剪图片时，会先复制一份图片，然后对图片进行裁剪，所以保存路径和当前临时图片不一致，要及时更新当前图片路径
                    System.out.println("picturePath==" + picturePath);
                    if (CropHelper.clearCachedCropFile(picturePath)) {
                        picturePath = uri.getPath();
                    }
                    Toast.makeText(getApplicationContext(), R.string.upload_success, Toast.LENGTH_LONG).show();
                    break;
                case UPLOAD_FAILURE:// 上传失败
                    // Restores the previous avatar from picturePath, and uses the launcher icon
                    // when streamToDrawable returns null.
                    Drawable drawable = ImageUtil.streamToDrawable(picturePath, getResources());
                    mSettingHead_iv.setImageDrawable(drawable == null ? getResources().getDrawable(R.drawable.ic_launcher) : drawable);
                    ProgressDialog.dismiss(SettingHeadPortraitActivity.this);
                    Toast.makeText(getApplicationContext(), R.string.upload_failure, Toast.LENGTH_LONG).show();
                    break;
                case IMAGE_NOT_EXIST:// 指定文件是否存在
                    mSettingHead_iv.setImageDrawable(ImageUtil.streamToDrawable(picturePath, getResources()));
                    ProgressDialog.dismiss(SettingHeadPortraitActivity.this);
                    Toast.makeText(getApplicationContext(), R.string.picture_not_exist, Toast.LENGTH_LONG).show();
                    break;

                // msg.arg1 carries the server code. The label is reloaded from globalUserInfo,
                // which disposeResopnseEditNickName changes only on code 200, so after a failure
                // the old name reappears.
                case Config.EDITNICKNAME_DATA:// 编辑昵称返回
                    ProgressDialog.dismiss(SettingHeadPortraitActivity.this);
                    disposeResopnseEditNickName(msg.arg1);
                    nickNameTv.setText(Config.globalUserInfo.getShowName());
                    break;
                // Also resets the label, undoing any edit that never reached the server.
                case Config.NOTNET:// 无网络连接
                    ProgressDialog.dismiss(SettingHeadPortraitActivity.this);
                    StaticUtil.notNet(SettingHeadPortraitActivity.this);
                    nickNameTv.setText(Config.globalUserInfo.getShowName());
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        // Dispatches by view id; the left title button goes through onBackPressed so it gets the
        // same result code and animation as the hardware back key.
        switch (v.getId()) {
            case R.id.setting_head_rl: // 设置头像
                operationPhotoevent();
                break;
            case R.id.setting_name_rl: // 设置昵称
                eventNickName();
                break;
            case R.id.setting_change_password_rl:
                startActivity(ChangePasswordActivity.class);
                break;
            case R.id.buttom_pic_bt: // 退出
                eventExit();
                break;
            case R.id.title_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns result code 1000 to the caller before finishing; the exit animation is applied
        // after finish.
        setResult(1000);
        finish();
        StaticUtil.exitAnimation(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back event of a press (repeat count 0); key repeats fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void getLayout() {
        StaticUtil.setTint(this, R.color.line);
        setContentView(R.layout.activity_setting_head_portratit);
        initTitleLayout();
    }

    @Override
    protected void initViews() {
        mSettingHead_rl = (RelativeLayout) findViewById(R.id.setting_head_rl);
        mSettingHead_iv = (RoundImageView) findViewById(R.id.setting_head_iv);
        mButtomPicBt = (Button) findViewById(R.id.buttom_pic_bt);
        mSetHeadArrowIv = (ImageView) findViewById(R.id.setting_head_arrow_iv);
        accountTv = (TextView) findViewById(R.id.setting_account);
        changePasswordRl = (RelativeLayout) findViewById(R.id.setting_change_password_rl);
        nameRl = (RelativeLayout) findViewById(R.id.setting_name_rl);
        idTv = (TextView) findViewById(R.id.setting_id);
        nickNameTv = (TextView) findViewById(R.id.setting_name);
        changePasswordView = findViewById(R.id.setting_change_password_view);
    }

    @Override
    protected void initEvents() {
        titleNameTv.setOnClickListener(this);
        mSettingHead_rl.setOnClickListener(this);
        mButtomPicBt.setOnClickListener(this);
        titleLeftTv.setOnClickListener(this);
        changePasswordRl.setOnClickListener(this);
        nameRl.setOnClickListener(this);
    }

    @SuppressLint({"DefaultLocale", "NewApi"})
    @Override
    protected void inits() {
        // Lets code outside this class post nickname replies and network errors to this screen's
        // handler.
        Config.settingHeadPortHandler = handler;
        titleNameTv.setText(R.string.account);
        mButtomPicBt.setText(R.string.log_out);
        mButtomPicBt.setTextColor(getResources().getColor(R.color.red_color_font));

        idTv.setText(Config.regId.toUpperCase());

        userInfo = Config.globalUserInfo;

        // For third-party logins, the avatar and nickname rows stop responding to clicks, their
        // arrow and end drawable are removed, and the password row and its divider are hidden.
        if (userInfo.getIsThirdLogin()){
            mSettingHead_rl.setClickable(false);
            mSetHeadArrowIv.setVisibility(View.INVISIBLE);

            changePasswordRl.setVisibility(View.GONE);

            nameRl.setClickable(false);
            nickNameTv.setCompoundDrawablesRelative(null, null, null, null);
            changePasswordView.setVisibility(View.GONE);
        }

        // A non-empty icon name is looked up in FileUtil.createFolder(). If that file is missing,
        // the view keeps its layout default and picturePath stays null. An empty name shows the
        // launcher icon instead.
        if (!"".equals(userInfo.getUserIcon())) {
            File file = new File(FileUtil.createFolder(), userInfo.getUserIcon());
            if (file.exists()) {
                picturePath = file.getPath();
                mSettingHead_iv.setImageDrawable(ImageUtil.streamToDrawable(picturePath, getResources()));
            }
        } else {
            mSettingHead_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
        }

        accountTv.setText(userInfo.getUserAccount());

        nickName = Config.globalUserInfo.getShowName();
        nickNameTv.setText(nickName);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("exit_account");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 选择操作照片的方式 拍照或从相册获取相片
     */
    private void operationPhotoevent() {
        // Action sheet with two items: camera capture or gallery pick. Both return through
        // onActivityResult.
        new ActionSheetDialog(this).builder().setCanceledOnTouchOutside(true)
                .setCancelable(true)
                .addSheetItem(getResources().getString(R.string.taking_pictures), ActionSheetDialog.SheetItemColor.Green
                        , new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // A fresh URI per capture; the camera writes there and
                                // onActivityResult reads it back from the static field.
                                mCemareaUri = CropHelper.generateUri();
                                Crop.cameraImage(SettingHeadPortraitActivity.this, mCemareaUri);
                            }
                        }).addSheetItem(getResources().getString(R.string.photo_album_choose),
                ActionSheetDialog.SheetItemColor.Green, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        Crop.pickImage(SettingHeadPortraitActivity.this);
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // 9162：相册选图，6709：裁剪完成，1001：拍照
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // The gallery result carries the picked image URI; the camera branch uses mCemareaUri
            // instead. A finished crop is shown at once and then uploaded.
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            compressPath = Crop.getOutput(result).getPath();
            mSettingHead_iv.setImageDrawable(ImageUtil.streamToDrawable(compressPath, getResources()));
            uploadImage(compressPath);
        } else if (requestCode == Crop.REQUEST_CAMERA
                && resultCode == RESULT_OK) {
            beginCrop(mCemareaUri);
        }
    }

    private void beginCrop(Uri source) {
        // Crops to a square of at most 100×100 into a newly generated URI; its path comes back as
        // Crop.getOutput in the crop branch.
        Crop.of(source, CropHelper.generateUri()).asSquare().withMaxSize(100, 100).start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the published handler so Config no longer posts to a destroyed screen, then drops
        // the receiver registered in inits.
        Config.settingHeadPortHandler = null;
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * 上传图片
     *
     * @param srcPath 图片绝对路径
     */
    public void uploadImage(String srcPath) {
        ProgressDialog.show(SettingHeadPortraitActivity.this);
        // The request sends cmd "226" and json {"type":1} together with the image file to
        // UrlCombin.SERVER_URL.
        Map<String, String> params = new HashMap<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("type", 1);
            params.put("cmd", "226");
            params.put("json", jsonObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String[] str = srcPath.split("/");
        System.out.println("str.lengt==" + str[str.length - 1]);
        imageFile = new File(srcPath);
        // A missing file skips the upload and posts IMAGE_NOT_EXIST instead.
        if (imageFile != null && imageFile.exists()) {
            Upload_DownloadImageThread upload = new Upload_DownloadImageThread(
                    UrlCombin.SERVER_URL, params, imageFile);
            upload.setUploadImageListener(new Upload_DownloadImageThread.UploadImageListener() {

                @Override
                public void uploadImageSuccess(JSONObject jsonObject) {
                    try {
                        // Expects {"code":…, "data":{"url":…}}. Code 200 posts the url as
                        // UPLOAD_SUCCESS. Any other code, or a missing key that throws
                        // JSONException, posts UPLOAD_FAILURE. Only this success branch dismisses
                        // the progress dialog before posting; the failure cases dismiss it inside
                        // handler.
                        int code = jsonObject.getInt("code");
                        JSONObject json = (JSONObject) jsonObject.get("data");
                        if (code == 200) {
                            ProgressDialog.dismiss(SettingHeadPortraitActivity.this);
                            Message msg = Message.obtain();
                            msg.obj = json.get("url");
                            msg.what = UPLOAD_SUCCESS;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(UPLOAD_FAILURE);
                            System.out.println("上传失败............................" + code);
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(UPLOAD_FAILURE);
                        e.printStackTrace();
                    }

                }

                @Override
                public void uploadImageFail(String e) {
                    handler.sendEmptyMessage(UPLOAD_FAILURE);
                    System.out.println("上传出现异常................." + e);
                }
            });
            // The listener callbacks run on the upload thread, which is why they only send
            // messages to handler.
            upload.start();
        } else {
            handler.sendEmptyMessage(IMAGE_NOT_EXIST);
        }
    }


    @Override
    public void doing() {
        startIntenteService();
    }

    /**
     * 退出操作
     */
    private void eventExit() {
        // Asks for confirmation before logging out; cancel only dismisses the dialog.
        builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.exit_account);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On confirm, the steps clear Config.hswitchs, broadcast "exit_account" so
                // registered screens finish, and open RevogiHomeActivity. They then reset
                // isInMainActivity, set accountFlag to -1, restore the default server address and
                // finish this screen.
                Config.hswitchs.clear();
                Intent intent = new Intent("exit_account");
                sendBroadcast(intent);
                startActivity(RevogiHomeActivity.class);
                MyApplication.getInstance().isInMainActivity = false;
                SharedPreferencesUtil.setData(SettingHeadPortraitActivity.this,
                        "accountFlag", -1);
                UrlCombin.SERVER_URL = "http://en.api.example:80//services/ajax.html";
                defaultFinish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 设置昵称
     */
    private void eventNickName() {
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        EditText nameEt = (EditText) view.findViewById(R.id.dialog_edit_text_name);
        builder = new CustomDialog.Builder(SettingHeadPortraitActivity.this);
        builder.setTitle(R.string.edit_name);
        builder.setContentView(view);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // nickName keeps the pending value; disposeResopnseEditNickName commits it only
                // when the server answers 200.
                nickName = nameEt.getText().toString();
                if (nickName.isEmpty()) {
                    // An empty name sends nothing and only shows a notice.
                    StaticUtil.showCustomDialog(SettingHeadPortraitActivity.this, R.string.nickname_empty);
                } else {
                    nameEt.setText("");
                    ProgressDialog.show(SettingHeadPortraitActivity.this);
                    // Sends Config.EDITNICKNAME with the account and new name; the reply arrives
                    // in handler as Config.EDITNICKNAME_DATA.
                    Config.sendMsg(Config.EDITNICKNAME, userInfo.getUserAccount(), nickName,
                            SettingHeadPortraitActivity.this);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        // Prefilled after the dialog is shown, with the caret placed at the end of the current
        // name.
        nameEt.setText(Config.globalUserInfo.getShowName());
        nameEt.setSelection(Config.globalUserInfo.getShowName().length());
        nameEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本
            private int editStart;// 光标开始位置
            private int editEnd;// 光标结束位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = nameEt.getSelectionStart();
                editEnd = nameEt.getSelectionEnd();
                try {
                    // Caps the name at 20 UTF-8 bytes. Example: six Chinese characters take 18
                    // bytes; a seventh makes 21, over the cap, so the character just before the
                    // caret is deleted and the text returns to 18 bytes. Twenty ASCII letters fit
                    // exactly, and a 21st is removed.
                    if (temp.toString().getBytes("UTF-8").length > 20) {
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        nameEt.setText(s);
                        nameEt.setSelection(tempSelection);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 处理编辑昵称返回结果
     *
     * @param code 服务器返回码
     */
    private void disposeResopnseEditNickName(int code) {
        // Code 200 commits the pending name to globalUserInfo; handler then refreshes the label
        // from it in either case.
        if (code == 200) {
            Config.globalUserInfo.setShowName(nickName);
        } else {
            StaticUtil.showCustomDialog(this, R.string.edit_nick_name_failure);
        }

    }


}
