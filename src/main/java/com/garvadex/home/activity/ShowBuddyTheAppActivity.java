/*
 * Mostly static screen that shows the app-sharing layout under a title bar and closes when the
 * title bar's left button is clicked.
 */
package com.garvadex.home.activity;

import android.view.View;

import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

/**
 * @PackageName:com.garvadex.home.activity
 * @Description：向好友展示app
 */
public class ShowBuddyTheAppActivity extends BaseActivity {

    @Override
    public void onClick(View v) {
        // Handles only the title bar's left button, which closes the screen through defaultFinish;
        // other ids are ignored.
        switch (v.getId()) {
            case R.id.title_left:
                defaultFinish();
                break;
        }
    }

    @Override
    protected void getLayout() {
        StaticUtil.setTint(this,R.color.line);
        setContentView(R.layout.activity_show_buddy_the_app);
    }

    @Override
    protected void initViews() {
        initTitleLayout();
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void inits() {
        titleNameTv.setText(R.string.show_buddy_the_app);

    }

    @Override
    public void doing() {

    }
}
