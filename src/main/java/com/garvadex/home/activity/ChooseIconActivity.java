/*
 * Lets the user pick an icon for a whole device or for one of its ports, then returns the choice
 * to the caller and saves it. onCreate runs its setup steps in order. They read the current icon
 * name from the shared Config.hswitchs entry at Config.flagItem, build two pages of icon grids,
 * and mark the cell whose name matches. They also light the first page dot. A tap in either grid
 * reaches onItemChoose, which records the name and clears the selection on the other page. The
 * title-left button and the back key both end in eventLeft, which returns the name with result
 * code 789 and stores it in SharedPreferences.
 */
package com.garvadex.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvadex.home.actions.ChooseIconImageInfo;
import com.garvadex.home.actions.Config;
import com.garvadex.home.adapter.ChooseIconViewPagerAdapter;
import com.garvadex.home.fragment.ChooseIconGridViewFragment;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图标
 */
public class ChooseIconActivity extends FragmentActivity implements View.OnClickListener,
	ChooseIconGridViewFragment.OnClickItemChoose, ViewPager.OnPageChangeListener {
	private TextView titleLeftTv; /*返回键，对用户来说就是顶部标题栏的左侧*/
	private TextView titleNameTv;/*标题*/
	private ViewPager viewPager;
	private LinearLayout dotLy; /*存放点的布局*/
	private ImageView[] dotIv; /*viewpager底下的点*/
	/**
	 * Starts as the name read from Config in inits; onItemChoose replaces it; eventLeft sends it
	 * back and saves it.
	 */
	private String currentResName; /*当前的图片名字，一份跟随被选择触发而数据会改变*/
	private List<Fragment> fragments;
	/**
	 * A non-zero value n reads pIconName[n-1], so port 1 uses element 0.
	 */
	private int portIcon; /*用于区分是选择主设备icon（传过来的值是0）,还是子设备图标*/
    /**
     * Index of the dot that is lit; onPageSelected needs it to switch the previous dot off.
     */
    private int currentIndex; /*当前的点*/

    @Override
    public void onClick(View arg0) {
            switch (arg0.getId()) {
            case R.id.title_left:
                    eventLeft();
                    break;

            }
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StaticUtil.setTint(this, R.color.line);
        setContentView(R.layout.activity_choose_icon);
        
        // The order matters: inits writes to titleNameTv from initViews. initFragment needs
        // currentResName and the fragments list from inits. initDots sizes its array from the
        // pages that initFragment added.
        initViews();
        inits();      
        initEvents();
        initFragment();
        initDots();
    }

	/**
	 * 初始化控件
	 */
    private void initViews(){
    	titleLeftTv = (TextView) findViewById(R.id.title_left);
        titleNameTv = (TextView) findViewById(R.id.title_name);
        viewPager = (ViewPager) findViewById(R.id.choose_icon_viewpager);
        dotLy = (LinearLayout) findViewById(R.id.choose_icon_dot_ly);
    }
    
	/**
	 * 初始化数据
	 */
    private void inits() {
            titleNameTv.setText(R.string.choose_icon);
            portIcon = getIntent().getIntExtra("port", 0);
            //获取当前图标名字
			if(portIcon == 0){/*设置主设备*/
				// Config.flagItem must already point at the device being edited in the shared
				// Config.hswitchs.
				currentResName = Config.hswitchs.get(Config.flagItem).iconName;
			}else{/*设置子设备*/
				// For example, port 2 reads pIconName[1].
				currentResName = Config.hswitchs.get(Config.flagItem).pIconName[portIcon-1];
			}
            fragments = new ArrayList<Fragment>();
    }

	/**
	 * 初始化触发事件
	 */
    protected void initEvents() {
            titleLeftTv.setOnClickListener(this);
            viewPager.setOnPageChangeListener(this);
    }
    
	/**
	 * 初始化fragment，为了动态的创建fragment
	 */
    private void initFragment() {
    	//第一页
		String resNames1[] = { "ic_appliance0", "ic_appliance1", "ic_appliance2", "ic_appliance3",
				"ic_appliance4", "ic_appliance5","ic_appliance6", "ic_appliance7",
				"ic_appliance8", "ic_appliance9","ic_appliance10", "ic_appliance11"};
		// Each name becomes one grid cell. Only the cell equal to currentResName gets choosedFlag
		// 1; if no name matches, no cell starts selected.
		ArrayList<ChooseIconImageInfo> infos1 = new ArrayList<ChooseIconImageInfo>();
		//给每个gridview添加选中图标
		for(int i=0; i < resNames1.length ;i++) {
			ChooseIconImageInfo info = new ChooseIconImageInfo();
			info.resName = resNames1[i];
			// 判断该图标信息与当前设置的是否相同，相同设置选中的标识
			if(currentResName.equals(info.resName)) {
				info.choosedFlag = 1;
			}
			infos1.add(info);
		}
		
		// Registering the activity lets a tap on this page reach onItemChoose.
		ChooseIconGridViewFragment fragment1 = ChooseIconGridViewFragment
				.newInstance(infos1);
		fragment1.setOnClickItemChoose(this);
		fragments.add(fragment1);

		// 第二页
		String resNames2[] = { "ic_appliance12", "ic_appliance13", "ic_appliance14", "ic_appliance15",  
				"ic_appliance16", "ic_appliance17", "ic_appliance18", "ic_appliance19",   
				"ic_appliance20", "ic_appliance21"};
		ArrayList<ChooseIconImageInfo> infos2 = new ArrayList<ChooseIconImageInfo>();
		for(int i=0; i < resNames2.length ;i++) {
			ChooseIconImageInfo info = new ChooseIconImageInfo();
			info.resName = resNames2[i];
			// 判断该图标信息与当前设置的是否相同，相同设置选中的标识
			if(currentResName.equals(info.resName)) {
				info.choosedFlag = 1;
			}
			infos2.add(info);
		}				
		ChooseIconGridViewFragment fragment2 = ChooseIconGridViewFragment
				.newInstance(infos2);
		fragment2.setOnClickItemChoose(this);
		fragments.add(fragment2);

	
		// 初始化适配器
		ChooseIconViewPagerAdapter adapter = new ChooseIconViewPagerAdapter(
				getSupportFragmentManager(), fragments);
		// Pages appear in the order added: twelve icons on page 0, then the remaining ten on page
		// 1.
		viewPager.setAdapter(adapter);
    }
    
	/**
	 * 初始化点
	 */
	private void initDots() {
		// One dot per page, taken by position from the dot layout. The layout must hold at least
		// as many ImageView children as there are pages, in page order.
		dotIv = new ImageView[fragments.size()];
		/* 循环取得小点图片 */
		for (int i = 0; i < fragments.size(); i++) {
			dotIv[i] = (ImageView) dotLy.getChildAt(i);
			dotIv[i].setEnabled(false);// 都设为灰色
		}
		currentIndex = 0;
		// Page 0 is shown first, so its dot starts enabled.
		dotIv[currentIndex].setEnabled(true);
	}
	    
    
    //-----------------------ChooseIconGridViewFragment
	/**
	 * 当选择某一项的时候
	 */
	@Override
	public void onItemChoose(Fragment fragment, String resName) {
		currentResName = resName;//获取当前的图标名字
		// The tapped fragment keeps its selection and every other page is cleared, so one icon
		// stays marked across both pages. The cast holds because initFragment adds only
		// ChooseIconGridViewFragment pages.
		for (int i = 0; i < fragments.size(); i++) {
			ChooseIconGridViewFragment chooseIconFragment = (ChooseIconGridViewFragment) fragments.get(i);
			// With a null fragment no page is skipped, so all selections are cleared.
			if(fragment != null && fragment.equals(fragments.get(i))) {
				continue;
			}
			chooseIconFragment.clearState();
		}
	}
		
	//-----------------------OnPageChangeListener
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	/*positon当前页面的索引*/
	public void onPageSelected(int position) {
		// currentIndex still names the previously selected page here, so it is updated last.
		dotIv[position].setEnabled(true);
		dotIv[currentIndex].setEnabled(false);
		currentIndex = position;
	}
	
	
	
	/**
	 * 当按下返回键和点击返回键事件
	 */
	private void eventLeft() {
		// The launching intent is reused as the result, so its original extras go back along with
		// resName.
		Intent intent = getIntent();
		//携带当前选中的图标名字
		intent.putExtra("resName", currentResName);
		// The caller has to check for this result code to read resName.
		setResult(789, intent);
		//结束当前的activity
		finish();
		// finish() does not end this method, so the preference writes below still run.
		StaticUtil.exitAnimation(this);
		/*（主）设置当前设备的图标*/
		if(portIcon == 0){/*设置主设备*/
			// The key is the device's sn followed by "name"; for a port, the port number comes in
			// between. With sn 1234, that gives "1234name", or "12342name" for port 2.
			SharedPreferencesUtil.setData(this, String.valueOf(Config.hswitchs.get(Config.flagItem).sn) + "name", currentResName);
		}else{/*设置子设备*/
			SharedPreferencesUtil.setData(this, String.valueOf(Config.hswitchs.get(Config.flagItem).sn) + portIcon + "name", currentResName);

		}

	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The back key is consumed after eventLeft returns the result; other keys get the
            // default handling.
            boolean flag = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
            	eventLeft();
                    flag = true;
            } else {
                    flag = super.onKeyDown(keyCode, event);
            }
            return flag;
    }

}
