/*
 * Shows the settings screen for the device at the end of Config.hswitchs, where the user can
 * rename it, pick a new icon, or open a prompt to add another device. inits points Config.flagItem
 * at that last entry, and every later read and write goes through it. A rename is sent with
 * Config.sendMsg, and the reply comes back through the handler that onResume installs as
 * Config.modifyDeviceSettingHandler and onDestroy clears. The field name holds the typed name
 * until a 200 reply copies it into the device entry. An icon chosen in ChooseIconActivity comes
 * back with result code 789 and is stored on the same entry.
 */
package com.garvadex.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.ProgressDialog;
import com.mywatt.home.R;

import java.io.UnsupportedEncodingException;

/**
 * 修改设备名字和图 标
 *
 */
public class ModifyDeviceSettingActivity extends BaseActivity
{
    /**
     * Button that opens the add-device prompt through addDevicePopu.
     */
    private Button mButtomPic;

    private Context mContext;

    private RelativeLayout mDeviceSettingIconRl;

    private RelativeLayout mDeviceSettingNameRl;

    // 设备图标
    private ImageView mAddDeviceIcon;

    // 设备名称
    private TextView mAddDeviceName;

    /**
     * Name typed in the rename dialog, held until the reply arrives; it reaches the device entry
     * only when disposeResopnseEditName gets code 200.
     */
    private String name;

    /**
     * Shared by the rename dialog and the offline notice, so each one replaces the builder left by
     * the other.
     */
    private CustomDialog.Builder builder;

    /**
     * Built again on each addDevicePopu call; the add_device_yes and add_device_no cases dismiss
     * whichever popup was last shown.
     */
    private PopupWindow mPopupWindow;

    /**
     * This handler is set as Config.modifyDeviceSettingHandler while the screen is resumed. Cases
     * NOTNET and EDITNAMEDATA both end by putting the stored device name back into the label, which the
     * rename confirm had blanked.
     */
    Handler handler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case Config.NOTNET:// 无网络
                {
                    ProgressDialog.dismiss(mContext);
                    StaticUtil.notNet(mContext);
                    mAddDeviceName.setText(Config.hswitchs.get(Config.flagItem).name);
                    break;
                }
                case Config.EDITNAMEDATA:// 修改设备名称响应
                {
                    ProgressDialog.dismiss(mContext);
                    // The reply is handled before the label is refilled, so on 200 the label shows
                    // the new name; on 500 or any other code it shows the stored old name again.
                    disposeResopnseEditName(msg.arg1);
                    mAddDeviceName.setText(Config.hswitchs.get(Config.flagItem).name);
                    break;
                }
            }
        }

    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.device_setting_icon_rl:// 选择图片
            {
                Intent intent = new Intent();
                intent.setClass(ModifyDeviceSettingActivity.this, ChooseIconActivity.class);
                // onActivityResult checks only the result code, not this request code 1001.
                startActivityForResult(intent, 1001);
                StaticUtil.enterAnimation(ModifyDeviceSettingActivity.this);
                break;
            }
            case R.id.device_setting_name_rl:// 选择设备名
            {
                eventName();
                break;
            }
            // Yes in the prompt opens device type selection with extra updateOk = 1, and this
            // screen stays underneath.
            case R.id.add_device_yes:
            {
                mPopupWindow.dismiss();

                Intent intents = new Intent();
                intents.setClass(ModifyDeviceSettingActivity.this, ChooseDevicesTypeActivity.class);
                intents.putExtra("updateOk", 1);
                startActivity(intents);

                break;
            }
            case R.id.add_device_no:
            {
                // No in the prompt closes it and leaves through onBackPressed, with the same
                // cleanup as the back key.
                mPopupWindow.dismiss();
                onBackPressed();
                break;
            }
            case R.id.buttom_pic_bt:
            {
                addDevicePopu();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Config.modifyDeviceSettingHandler = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Every key code returns true, so no key reaches the default handling; only back does
        // anything here.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Finishes every activity in MyApplication's list whose class is not MainActivity, then
        // finishes this screen through defaultFinish.
        MyApplication.getInstance().finishActivity(MainActivity.class);
        defaultFinish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // ChooseIconActivity answers with 789 and a resName extra; the name is stored on the
        // device, then resolved to a drawable id by name lookup.
        if (resultCode == 789)
        {
            Config.hswitchs.get(Config.flagItem).iconName = data
                    .getStringExtra("resName");
            int resId = StaticUtil.getIdByName(this, "drawable",
                    Config.hswitchs.get(Config.flagItem).iconName);
            mAddDeviceIcon.setImageResource(resId);
        }
    }

    @Override
    protected void getLayout()
    {
        StaticUtil.setTint(this, R.color.line);
        setContentView(R.layout.activity_modify_device_seting);
        initTitleLayout();
    }

    @Override
    protected void initViews()
    {
        mButtomPic = (Button) findViewById(R.id.buttom_pic_bt);
        mDeviceSettingIconRl = (RelativeLayout) findViewById(R.id.device_setting_icon_rl);
        mDeviceSettingNameRl = (RelativeLayout) findViewById(R.id.device_setting_name_rl);
        mAddDeviceIcon = (ImageView) findViewById(R.id.add_device_setting_icon);
        mAddDeviceName = (TextView) findViewById(R.id.add_device_setting_name);
    }

    @Override
    protected void initEvents()
    {
        mButtomPic.setOnClickListener(this);
        mDeviceSettingIconRl.setOnClickListener(this);
        mDeviceSettingNameRl.setOnClickListener(this);
    }

    @Override
    protected void inits()
    {

        mContext = this;
        titleLeftTv.setVisibility(View.GONE);
        titleNameTv.setText(R.string.setting);
        titleNameTv.setTextColor(getResources().getColor(R.color.white));

        findViewById(R.id.device_setting_title).setBackgroundColor(
                getResources().getColor(R.color.line));

        // Config.hswitchs must not be empty: with size 0 the index becomes -1 and every get below
        // throws.
        Config.flagItem = Config.hswitchs.size() - 1;

        System.out.println(Config.hswitchs.get(Config.flagItem).sn);

        mAddDeviceName.setText(Config.hswitchs.get(Config.flagItem).name);

        // The serial number must have at least four characters. When its fourth character (index
        // 3) is "6", the icon row is hidden, so that device keeps its icon.
        if (Config.hswitchs.get(Config.flagItem).sn.substring(3, 4).equals("6"))
        {
            mDeviceSettingIconRl.setVisibility(View.GONE);
        }

    }

    @Override
    public void doing()
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Installed on every resume so that rename replies reach this screen; it is cleared only
        // in onDestroy, not on pause.
        Config.modifyDeviceSettingHandler = handler;

    }

    /**
     * 500 shows the device-offline notice and 200 commits the pending name. Any other code changes
     * nothing, so the device keeps its old name.
     */
    private void disposeResopnseEditName(int code)
    {
        if (code == 500)
        {
            builder = new CustomDialog.Builder(mContext);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.device_off_line);
            builder.setPositiveButton(R.string.confirm,
                                      new DialogInterface.OnClickListener()
                                      {
                                          public void onClick(DialogInterface dialog,
                                                              int which)
                                          {
                                              dialog.dismiss();
                                          }
                                      });
            builder.create().show();
        }
        else if (code == 200)
        {
            Config.hswitchs.get(Config.flagItem).name = name;
        }

    }

    /**
     * Opens the rename dialog prefilled with the current name, with the cursor at its end. Confirm
     * blanks the label, shows progress and sends message EDITNAME with the new name; the label is
     * refilled when NOTNET or EDITNAMEDATA comes back.
     */
    private void eventName()
    {
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        final EditText nameEt = (EditText) view.findViewById(R.id.dialog_edit_text_name);
        // 构建
        builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.edit_name);// 设置标题
        builder.setContentView(view);// 设置内容

        // 确认按钮
        builder.setPositiveButton(R.string.confirm,
                                  new DialogInterface.OnClickListener()
                                  {
                                      public void onClick(DialogInterface dialog,
                                                          int which)
                                      {
                                          dialog.dismiss();
                                          name = nameEt.getText().toString();
                                          mAddDeviceName.setText("");

                                          ProgressDialog.show(mContext);
                                          Config.sendMsg(Config.EDITNAME, 0, name, mContext);
                                      }
                                  });
        // 取消按钮
        builder.setNegativeButton(R.string.cancel,
                                  new DialogInterface.OnClickListener()
                                  {
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          dialog.dismiss();
                                      }
                                  });
        // 创建并显示
        builder.create().show();
        // Filled after show(), and the cursor goes to the end, so typing appends to the current
        // name.
        nameEt.setText(Config.hswitchs.get(Config.flagItem).name);
        nameEt.setSelection(Config.hswitchs.get(Config.flagItem).name.length());
        // Stops the name from growing past 32 bytes: after each change the whole text is measured
        // in UTF-8, and if it is too long the character just before the cursor is cut.
        nameEt.addTextChangedListener(new TextWatcher()
        {

            private CharSequence temp;
            private int editStart;
            private int editEnd;

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // Keeps the full text after the change; afterTextChanged measures it.
                temp = s;
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            public void afterTextChanged(Editable s)
            {
                // Cursor positions read after the edit, so editStart sits just after the character
                // that was typed last.
                editStart = nameEt.getSelectionStart();
                editEnd = nameEt.getSelectionEnd();

                try
                {
                    // 名称最多 32 个 UTF-8 字节
                    if (temp.toString().getBytes("UTF-8").length > 32)
                    {
                        // Example: 30 ASCII bytes plus a typed Chinese character (3 bytes in
                        // UTF-8) makes 33 bytes, and with the cursor at 31, delete(30, 31) removes
                        // that character.
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        nameEt.setText(s);
                        nameEt.setSelection(tempSelection);
                    }
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the add-device prompt as a focusable, full-screen popup. After showing, it dims the
     * window with backgroundAlpha(0.2f), and the dismiss listener restores 1f however the popup
     * closes.
     */
    private void addDevicePopu()
    {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.add_device_prompt, null);

        ImageView addDevice_yes = (ImageView) view.findViewById(R.id.add_device_yes);
        // Both prompt buttons route into this activity's onClick, under the add_device_yes and
        // add_device_no cases.
        addDevice_yes.setOnClickListener(this);
        ImageView addDevice_no = (ImageView) view.findViewById(R.id.add_device_no);
        addDevice_no.setOnClickListener(this);

        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                                       ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Anchored to its own content view at bottom centre; at MATCH_PARENT size it covers the
        // whole screen.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            public void onDismiss()
            {
                backgroundAlpha(1f);
            }
        });
        backgroundAlpha(0.2f);
    }
}
