/*
 * Shows a two-page swipeable guide in a popup window that fills the screen width. The constructor
 * inflates guide_dialog and sizes the window. initViews then builds the pages and binds the
 * ViewPager, with this class as its page listener. initDots then reads the indicator dots and sets
 * the first prompt, and it must run after initViews because the dot array is sized from the page
 * list. On each page change, onPageSelected swaps the prompt text and passes the position to
 * setCurrentDot, which keeps currentIndex on the one disabled dot.
 */
package com.garvadex.home.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvadex.home.adapter.ViewPagerAdapter;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

import java.util.ArrayList;
import java.util.List;

public class CustomPopupWindow extends PopupWindow implements ViewPager.OnPageChangeListener
{
    private View conentView;
    
    /**
     * 自定义PopupWindow
     * @param context
     */
    public CustomPopupWindow(Activity context,boolean isSixOutlet)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.guide_dialog, null) ;
        int height =StaticUtil.getScreenHeight(context);
        this.setContentView(conentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        // Height is half the screen plus 80 pixels, so a 1920-pixel screen gives 1040.
        this.setHeight(height/2+80);
        // Focusable lets the window take key events such as Back, and outside-touchable lets taps
        // outside the window reach it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.popupWindowAnimation);
        initViews(context,isSixOutlet);
        initDots();
    }
    
    private List<View> views;
    private ViewPagerAdapter vpAdapter;
    private ViewPager vp;
    private void initViews(Activity context,boolean isSixOutlet){
        LayoutInflater inflater = LayoutInflater.from(context);
        views = new ArrayList<View>();
        // 初始化引导图片列表
        views.add(inflater.inflate(R.layout.ap_connect_one, null));
        View view = inflater.inflate(R.layout.ap_connect_two, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_connect_two);
        // isSixOutlet picks the image shown on the second page.
        iv.setBackgroundResource(isSixOutlet ? R.drawable.plc_step_switch6 : R.drawable.plcstep2);
        views.add(view);
        // 初始化Adapter
        vpAdapter = new ViewPagerAdapter(views);
        vp = (ViewPager) conentView.findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        // 绑定回调
        vp.setOnPageChangeListener(this);
    }
    
    private ImageView[] dots ;
    private int currentIndex;
    private TextView mPromptTv;
    /**
     * Public so code outside this class can reach this text view; this class only looks it up.
     */
    public TextView mOkGoItTv;
    /**
     * 初始化引导页小圆点
     */
    private void initDots() {
        mPromptTv=(TextView) conentView.findViewById(R.id.guide_prompt_tv);
        mOkGoItTv=(TextView) conentView.findViewById(R.id.ok_go_it_tv);
        
        LinearLayout rl_image_parent = (LinearLayout) conentView.findViewById(R.id.rl_image_parent);
        dots = new ImageView[views.size()];
        // 循环取得小点图片
        for (int i = 0; i < views.size(); i++) {
            // Needs rl_image_parent to hold at least one ImageView child per page, in page order;
            // a missing child gives null and another view type fails the cast.
            dots[i] = (ImageView) rl_image_parent.getChildAt(i);
            dots[i].setEnabled(true); // 都设为未选中状态
        }
 
        currentIndex = 0;
        dots[currentIndex].setEnabled(false); // 设置为选中状态
        mPromptTv.setText(R.string.plc_addnetwork_promtp1);
    }

    private void setCurrentDot(int position) {
        // Skips positions outside the page list and the page already selected, so the two updates
        // below always touch different dots.
        if (position < 0 || position > views.size() - 1 || currentIndex == position) {
            return;
        }
        // Going from page 0 to 1 disables dots[1], re-enables dots[0] and sets currentIndex to 1.
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = position;
 
    }
 
 
    // 当滑动状态改变时调用
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
 
    // 当前页面被滑动时调用
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    // 当新的页面被选中时调用
    @Override
    public void onPageSelected(int position) {
        // 设置提示文字和底部小点选中状态
        switch (position) {
        case 0:
            mPromptTv.setText(R.string.plc_addnetwork_promtp1);
            break;
        case 1:
            mPromptTv.setText(R.string.plc_addnetwork_promtp2);
            break;
        }
        // Positions other than 0 and 1 keep the old prompt and are ignored by setCurrentDot.
        setCurrentDot(position);
 
    }
    
    
}
