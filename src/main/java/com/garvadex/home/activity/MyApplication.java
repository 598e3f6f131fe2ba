/*
 * Provides app-wide services: a process-wide instance, a list of registered activities for bulk
 * finishing, and a lazily created Volley request queue. It registers itself for activity lifecycle
 * callbacks. The start and stop callbacks keep a count of visible activities. When an activity
 * starts with the count at zero, the app is treated as returning from the background, and the next
 * resume may call the background-login listener. onActivityDestroyed removes activities from the
 * list, and finishActivity or exit close them in bulk.
 */
package com.garvadex.home.activity;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garvadex.home.bean.DeviceInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录Activity
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = MyApplication.class
            .getSimpleName();

    private RequestQueue mRequestQueue;
    PendingIntent pendingIntent;

    /**
     * Set through setBackgroundLogin and called from onActivityResumed; it must be set before
     * isInMainActivity turns true, or that call fails on null.
     */
    public BackgroundLoginListener mBackgroundLoginListener;
    public interface BackgroundLoginListener{
        void doing();
    }

    /**
     * Gate for background login; it stays false until other code sets it.
     */
    public boolean isInMainActivity = false;


    @Override
    public void onCreate()
    {
        super.onCreate();

        instance = this;
        // bugly 异常收集
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",false);

        // Registering here means the lifecycle callbacks below see every activity of the process.
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Builds a new list on each call, holding the same two fixed device entries, so callers may
     * change it freely.
     */
    public List<DeviceInfo> getData()
    {
        List<DeviceInfo> mDeviceList = new ArrayList<DeviceInfo>();

        DeviceInfo deviceType10 = new DeviceInfo("eu_sow512_d06", "SEM200", "SMART-LINK", 1, 0, "SWW110001");
        DeviceInfo deviceType13 = new DeviceInfo("us_sow512_d16", "SEM200(US)", "SMART-LINK", 5, 0, "SWW110101");

        mDeviceList.add(deviceType10);
        mDeviceList.add(deviceType13);

        return mDeviceList;
    }

    /**
     * Normally returns the instance stored in onCreate.
     */
    public static synchronized MyApplication getInstance()
    {
        if (null == instance)
        {
            instance = new MyApplication();
        }
        return instance;
    }

    /**
     * Activities added through addActivity. Entries leave on destroy, through finishActivity, or
     * not at all in exit, which finishes them without removing them.
     */
    private List<Activity> mList = new LinkedList<Activity>();
    private static MyApplication instance;

    public void addActivity(Activity activity)
    {
        mList.add(activity);
    }

    /**
     * Works in two passes because removing from mList while iterating it would throw
     * ConcurrentModificationException. Example: with a list of [Main, A, B], calling
     * finishActivity(Main.class, B.class) finishes only A.
     */
    public void finishActivity(Class<?> cls, Class<?> currentClass)
    {
        List<Activity> tempList = new LinkedList<Activity>();
        for (Activity activity : mList)
        {
            if (!activity.getClass().equals(cls) && !activity.getClass().equals(currentClass))
            {
                tempList.add(activity);
            }
        }
        for (Activity activity : tempList)
        {
            mList.remove(activity);
            activity.finish();
        }
        tempList.clear();
    }

    /**
     * Same as the two-class form but keeps only instances of cls; all other activities are removed
     * and finished.
     */
    public void finishActivity(Class<?> cls)
    {
        List<Activity> tempList = new LinkedList<Activity>();
        for (Activity activity : mList)
        {
            if (!activity.getClass().equals(cls))
            {
                tempList.add(activity);
            }
        }
        for (Activity activity : tempList)
        {
            mList.remove(activity);
            activity.finish();
        }
        tempList.clear();
    }

    public void exit()
    {
        try
        {
            for (Activity activity : mList)
            {
                if (activity != null)
                {
                    activity.finish();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs in finally, so the process ends even if finishing an activity throws.
            System.exit(0);
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        System.gc();
    }

    public RequestQueue getRequestQueue() {
        // Created on first use from the application context, so the queue is not tied to any
        // activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, Object tag) {
        // A null tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these requests.
        req.setTag(tag == null ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Does nothing if the queue was never created.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.e("MyApplication", "onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.e("MyApplication", "onActivityStarted");
        // Post-increment: the flag is true only when the count was 0 before this start. Switching
        // from A to B starts B before A stops, so the count is 1 and the flag false; returning
        // after every activity has stopped finds 0.
        fromBackground = count++ == 0;
    }

    /**
     * Counts visible activities: raised on each start and lowered on each stop. Zero at a start
     * means the app is coming back from the background, which the next resume acts on.
     */
    int count = 0;
    boolean fromBackground;
    @Override
    public void onActivityResumed(Activity activity) {
        System.out.println(isInMainActivity+"=count="+count);

        // Background login runs on that return only once isInMainActivity is true, and never when
        // SearchRevogiPlugActivity is the one resumed.
        if (activity.getClass() != SearchRevogiPlugActivity.class && fromBackground && isInMainActivity)
        {
            System.out.println("做后台登录处理");
            mBackgroundLoginListener.doing();
        }
        Log.e("MyApplication", "onActivityResumed");
        // Cleared after the first resume, so one return from the background triggers at most one
        // background login.
        fromBackground = false;
        System.out.println(activity.getLocalClassName()+"=="+"count="+count);
    }


    @Override
    public void onActivityPaused(Activity activity) {
        Log.e("MyApplication", "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.e("MyApplication", "onActivityStopped");
        // Drops back to 0 once the last visible activity stops, which arms fromBackground for the
        // next start.
        count--;
        System.out.println(activity.getLocalClassName()+"=="+"count="+count);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.e("MyApplication", "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.e("MyApplication", "onActivityDestroyed");
        // Removing destroyed activities keeps finishActivity and exit from touching activities
        // that are already gone.
        mList.remove(activity);
    }

    public void setBackgroundLogin(BackgroundLoginListener backgroundLoginListener){
        this.mBackgroundLoginListener = backgroundLoginListener;
    }
}
