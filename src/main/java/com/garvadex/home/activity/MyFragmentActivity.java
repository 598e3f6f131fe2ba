/*
 * Hosts four tab fragments (power, energy, timer and schedule) for the device at Config.flagItem.
 * Selecting a tab resets every tab button, hides every fragment, then highlights the chosen tab
 * and shows or first adds its fragment, all in one transaction. A device whose isLine is false
 * gets the notclick icons, non-clickable power, timer and schedule tabs, and opens on the energy
 * tab. A receiver registered in inits and unregistered in onDestroy closes the screen on
 * reset_succeed or remove_device. doing and callActivityMethods both call startIntenteService.
 */
package com.garvadex.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.fragment.EnergyFragment;
import com.garvadex.home.fragment.PowerFragment;
import com.garvadex.home.fragment.ScheduleFragment;
import com.garvadex.home.fragment.TimerFragment;
import com.garvadex.home.interfaces.OnObtainActivityListener;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

public class MyFragmentActivity extends BaseActivity implements OnObtainActivityListener
{
    private LinearLayout powerLy;
    private LinearLayout energyLy;
    private LinearLayout timerLy;
    private LinearLayout schedulleLy;

    private ImageView powerIv;
    private ImageView energyIv;
    private ImageView timerIv;
    private ImageView schedulleIv;

    private TextView powerTv;
    private TextView energyTv;
    private TextView timerTv;
    private TextView schedulleTv;

    /**
     * Support fragment manager, set in inits before the first setChoiceItem call.
     */
    private FragmentManager manager;

    /**
     * Each fragment is created on its first selection and then kept, to be hidden or shown; null
     * means the tab has not been opened yet.
     */
    private PowerFragment powerFragment;
    private EnergyFragment energyFragment;
    private TimerFragment timerFragment;
    private ScheduleFragment schedulleFragment;

    /**
     * Online state copied once from the device in inits and not refreshed while the screen is
     * open.
     */
    private boolean isLine;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.activity_fragment_power:
            {
                setChoiceItem(0);
                break;
            }
            case R.id.activity_fragment_energy:
            {
                setChoiceItem(1);
                break;
            }
            case R.id.activity_fragment_timer:
            {
                setChoiceItem(2);
                break;
            }
            case R.id.activity_fragment_schedulle:
            {
                setChoiceItem(3);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes with the exit animation; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            StaticUtil.exitAnimation(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 清除掉所有的选中状态
     */
    private void clearChoice()
    {
        // Offline, the normal icons become notclick variants and the text uses graytextcolor1, so
        // disabled tabs look different from merely unselected ones.
        powerIv.setImageResource(isLine ? R.drawable.ic_power_normal
                : R.drawable.ic_power_notclick);
        powerTv.setTextColor(isLine ? getResources().getColor(R.color.graytextcolor)
                : getResources().getColor(R.color.graytextcolor1));

        // Energy always gets its normal look, because that tab stays usable when the device is
        // offline.
        energyIv.setImageResource(R.drawable.ic_energy_normal);
        energyTv.setTextColor(getResources().getColor(R.color.graytextcolor));
        timerIv.setImageResource(isLine ? R.drawable.ic_timer_normal
                : R.drawable.ic_timer_notclick);
        timerTv.setTextColor(isLine ? getResources().getColor(R.color.graytextcolor)
                : getResources().getColor(R.color.graytextcolor1));

        schedulleIv.setImageResource(isLine ? R.drawable.ic_schedulle_normal
                : R.drawable.ic_schedulle_notclick);
        schedulleTv.setTextColor(isLine ? getResources().getColor(R.color.graytextcolor)
                : getResources().getColor(R.color.graytextcolor1));
    }

    /**
     * 隐藏所有的Fragment
     *
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction)
    {
        if (powerFragment != null)
        {
            transaction.hide(powerFragment);
        }
        if (energyFragment != null)
        {
            transaction.hide(energyFragment);
        }
        if (timerFragment != null)
        {
            transaction.hide(timerFragment);
        }
        if (schedulleFragment != null)
        {
            transaction.hide(schedulleFragment);
        }
    }

    /**
     * Index 0 to 3 selects power, energy, timer or schedule. Any other index leaves all fragments
     * hidden and no tab highlighted, but still commits.
     */
    private void setChoiceItem(int index)
    {
        // 重置选项+隐藏所有Fragment
        FragmentTransaction transaction = manager.beginTransaction();
        // Resetting every tab and hiding every fragment before the switch leaves exactly one tab
        // highlighted and one fragment visible.
        clearChoice();
        hideFragment(transaction);

        switch (index)
        {
            case 0:
            {
                powerIv.setImageResource(R.drawable.ic_power_pressed);
                powerTv.setTextColor(getResources().getColor(R.color.maincolor_normal));
                // The first selection adds the fragment into activity_fragment_content; later
                // selections show the same instance, so its state survives tab switches.
                if (powerFragment == null)
                {
                    powerFragment = new PowerFragment();
                    transaction.add(R.id.activity_fragment_content, powerFragment);
                }
                else
                {
                    transaction.show(powerFragment);
                }
                break;
            }
            case 1:
            {
                energyIv.setImageResource(R.drawable.ic_energy_pressed);
                energyTv.setTextColor(getResources().getColor(R.color.maincolor_normal));
                if (energyFragment == null)
                {
                    energyFragment = new EnergyFragment();
                    transaction.add(R.id.activity_fragment_content, energyFragment);
                }
                else
                {
                    transaction.show(energyFragment);
                }

                break;
            }
            case 2:
            {
                timerIv.setImageResource(R.drawable.ic_timer_pressed);
                timerTv.setTextColor(getResources().getColor(R.color.maincolor_normal));
                if (timerFragment == null)
                {
                    timerFragment = new TimerFragment();
                    transaction.add(R.id.activity_fragment_content, timerFragment);
                }
                else
                {
                    transaction.show(timerFragment);
                }
                break;
            }
            case 3:
            {
                schedulleIv.setImageResource(R.drawable.ic_schedulle_pressed);
                schedulleTv.setTextColor(getResources().getColor(R.color.maincolor_normal));
                if (schedulleFragment == null)
                {
                    schedulleFragment = new ScheduleFragment();
                    transaction.add(R.id.activity_fragment_content, schedulleFragment);
                }
                else
                {
                    transaction.show(schedulleFragment);
                }
                break;
            }

            default:
                break;
        }
        // One commit applies the hides and the add or show together.
        transaction.commit();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerReceiver in inits; both run once per instance.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void getLayout()
    {
        StaticUtil.setTint(this, R.color.maincolor_normal);
        setContentView(R.layout.activity_fragment);
    }

    @Override
    protected void initViews()
    {
        powerLy = (LinearLayout) findViewById(R.id.activity_fragment_power);
        energyLy = (LinearLayout) findViewById(R.id.activity_fragment_energy);
        timerLy = (LinearLayout) findViewById(R.id.activity_fragment_timer);
        schedulleLy = (LinearLayout) findViewById(R.id.activity_fragment_schedulle);

        powerIv = (ImageView) findViewById(R.id.activity_fragment_power_iv);
        energyIv = (ImageView) findViewById(R.id.activity_fragment_energy_iv);
        timerIv = (ImageView) findViewById(R.id.activity_fragment_timer_iv);
        schedulleIv = (ImageView) findViewById(R.id.activity_fragment_schedulle_iv);

        powerTv = (TextView) findViewById(R.id.activity_fragment_power_tv);
        energyTv = (TextView) findViewById(R.id.activity_fragment_energy_tv);
        timerTv = (TextView) findViewById(R.id.activity_fragment_timer_tv);
        schedulleTv = (TextView) findViewById(R.id.activity_fragment_schedulle_tv);
    }

    @Override
    protected void initEvents()
    {
        powerLy.setOnClickListener(this);
        energyLy.setOnClickListener(this);
        timerLy.setOnClickListener(this);
        schedulleLy.setOnClickListener(this);
    }

    @Override
    protected void inits()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("reset_succeed");
        intentFilter.addAction("remove_device");
        // Registered before any tab is shown, so a reset or removal during setup still closes the
        // screen.
        registerReceiver(broadcastReceiver, intentFilter);

        isLine = Config.hswitchs.get(Config.flagItem).isLine;

        // Offline, only the energy tab stays clickable. For example, a device with isLine false
        // can open only energy, which is also the tab it starts on.
        if (!isLine)
        {
            powerLy.setClickable(false);
            timerLy.setClickable(false);
            schedulleLy.setClickable(false);
        }

        manager = getSupportFragmentManager();
        // Reads isLine from Config again; the value is the same as the field set above.
        if (Config.hswitchs.get(Config.flagItem).isLine)
        {
            setChoiceItem(0);
        }
        else
        {
            setChoiceItem(1);
        }
    }

    @Override
    public void doing()
    {
        // Called through BaseActivity's doing hook, and restarts the service through
        // startIntenteService.
        startIntenteService();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Either action finishes this screen, as the device it shows has been reset or
            // removed.
            if (intent.getAction().equals("reset_succeed") || intent.getAction().equals("remove_device"))
            {// 重置或移除设备后，关闭当前
                finish();
            }
        }
    };

    @Override
    public void callActivityMethods()
    {
        // Entry point from OnObtainActivityListener; it restarts the service in the same way as
        // doing.
        System.out.println("调用了父FragmentActivity方法");
        startIntenteService();
    }
}
