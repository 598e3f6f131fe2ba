/*
 * The constructor stacks a header of height zero above the view returned by createRefreshableView,
 * which fills the rest. onInterceptTouchEvent takes over a gesture once a downward move passes the
 * touch slop while isReadyForPullDown holds, and onTouchEvent then sets the header height directly
 * from the finger's travel. Releasing either starts a refresh or animates the header closed. While
 * refreshing is true no new drag starts, until onPullDownRefreshComplete clears it and closes the
 * header.
 */
package com.garvadex.home.view.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mywatt.home.R;

/**
 * Vertical layout of a pull header over a refreshable view. Dragging down while the view is at
 * its top opens the header by half the finger's travel; releasing it open at least its full
 * height starts a refresh, which calls the listener and keeps the header open until
 * onPullDownRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
    public interface OnRefreshListener<V extends View>
    {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this: 120px of drag opens the header 60px.
     */
    private static final float OFFSET_RADIO = 2.0f;
    private static final int SCROLL_DURATION = 200;
    protected T mRefreshableView;
    private LinearLayout headerLayout;
    private ProgressBar headerProgress;
    private TextView hintTv, lastUpdatedTv;
    /**
     * headerHeight is both the release threshold and the open height while refreshing; touchSlop
     * is the travel needed before a move counts as a pull.
     */
    private int headerHeight, touchSlop;
    private float lastMotionY;
    /**
     * refreshing blocks new pulls, and beingDragged means this layout owns the current gesture.
     */
    private boolean refreshing, beingDragged;
    private OnRefreshListener<T> refreshListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so a pending refresh can be removed by a later doPullRefreshing or by detaching.
     */
    private Runnable refreshRunnable;
    /**
     * The header animation in progress, cancelled before any new one or a drag starts.
     */
    private ValueAnimator animator;

    public PullToRefreshBase(Context context)
    {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);

        headerLayout = new LinearLayout(context);
        headerLayout.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        headerLayout.addView(headerProgress, new LayoutParams(headerHeight / 2, headerHeight / 2));
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        textLayout.setGravity(Gravity.CENTER);
        hintTv = new TextView(context);
        hintTv.setText(R.string.view_pull_to_refresh);
        lastUpdatedTv = new TextView(context);
        lastUpdatedTv.setTextSize(12);
        textLayout.addView(hintTv);
        textLayout.addView(lastUpdatedTv);
        headerLayout.addView(textLayout);
        // A height of zero hides the header until a pull or a refresh gives it room.
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        // Zero height with weight 1 lets the refreshable view take all the space left below the
        // header.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView()
    {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener)
    {
        this.refreshListener = refreshListener;
    }

    public void setLastUpdatedLabel(CharSequence label)
    {
        lastUpdatedTv.setText(label);
    }

    /**
     * Opens the header and refreshes after delayMillis. Posted, so a listener set right after
     * this call is the one called; a second call before the first has run replaces it.
     */
    public void doPullRefreshing(final boolean smoothScroll, long delayMillis)
    {
        handler.removeCallbacks(refreshRunnable);
        refreshRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                startRefreshing(smoothScroll);
            }
        };
        handler.postDelayed(refreshRunnable, delayMillis);
    }

    public void onPullDownRefreshComplete()
    {
        // The flag is cleared first, so pulls are accepted again while the header animates shut.
        refreshing = false;
        headerProgress.setVisibility(GONE);
        hintTv.setText(R.string.view_pull_to_refresh);
        scrollHeaderTo(0, true);
    }

    private void startRefreshing(boolean smoothScroll)
    {
        refreshing = true;
        headerProgress.setVisibility(VISIBLE);
        hintTv.setText(R.string.view_refreshing);
        // The header opens before the listener is called, and after a release the listener runs
        // inside the touch handling.
        scrollHeaderTo(headerHeight, smoothScroll);
        if (refreshListener != null)
            refreshListener.onPullDownToRefresh(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // While refreshing, every touch goes to the child untouched.
        if (refreshing)
            return false;
        switch (ev.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            lastMotionY = ev.getY();
            beingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Only a downward move past the slop counts, and only while the child shows its top;
            // returning true then takes the rest of the gesture away from the child.
            if (!beingDragged && ev.getY() - lastMotionY > touchSlop && isReadyForPullDown())
                startDrag(ev.getY());
            break;
        default:
            break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            lastMotionY = ev.getY();
            // The gesture is claimed only when not refreshing, so later events of the same touch
            // reach this method.
            return !refreshing;
        case MotionEvent.ACTION_MOVE:
            if (!beingDragged && !refreshing && ev.getY() - lastMotionY > touchSlop)
                startDrag(ev.getY());
            if (beingDragged)
            {
                // Travel is measured from the drag start: 200px below it gives a 100px header, and
                // moving back above it clamps to 0.
                setHeaderHeight((int) Math.max(0, (ev.getY() - lastMotionY) / OFFSET_RADIO));
                // The hint switches to "release" once the header is at least its full height.
                hintTv.setText(headerLayout.getLayoutParams().height >= headerHeight
                        ? R.string.view_release_to_refresh : R.string.view_pull_to_refresh);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (beingDragged)
            {
                beingDragged = false;
                // On release, a header at full height or more starts a refresh, and anything
                // shorter animates closed.
                if (headerLayout.getLayoutParams().height >= headerHeight)
                    startRefreshing(true);
                else
                    scrollHeaderTo(0, true);
            }
            return true;
        default:
            return true;
        }
    }

    /** A new pull starts from a closed header, even if the last one was still closing. */
    private void startDrag(float y)
    {
        // Resetting the start point to here makes the header grow from zero instead of jumping by
        // the slop distance.
        lastMotionY = y;
        beingDragged = true;
        if (animator != null)
            animator.cancel();
        setHeaderHeight(0);
    }

    private void scrollHeaderTo(int height, boolean smoothScroll)
    {
        if (animator != null)
            animator.cancel();
        if (!smoothScroll)
        {
            setHeaderHeight(height);
            return;
        }
        // Animates from the header's current height over 200ms, so a partly open header closes
        // from where it is.
        animator = ValueAnimator.ofInt(headerLayout.getLayoutParams().height, height);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setHeaderHeight(int height)
    {
        // Height changes go through the layout params, and requestLayout makes the new height take
        // effect.
        headerLayout.getLayoutParams().height = height;
        headerLayout.requestLayout();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Drops a pending doPullRefreshing so it cannot run after the view is gone.
        handler.removeCallbacks(refreshRunnable);
        super.onDetachedFromWindow();
    }
}
