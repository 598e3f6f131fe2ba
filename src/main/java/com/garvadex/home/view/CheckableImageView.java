/*
 * Adds a checked flag to an ImageView and reports it as a drawable state, so a state_checked
 * selector follows setChecked and toggle.
 */
package com.garvadex.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * ImageView with a checked state, so a selector drawable with state_checked follows
 * setChecked.
 */
public class CheckableImageView extends ImageView implements Checkable
{
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
    private boolean checked;

    public CheckableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        // Asks for one extra slot so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked)
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked)
    {
        // Refreshes only on a real change, which avoids redundant drawable updates.
        if (this.checked != checked)
        {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    @Override
    public void toggle()
    {
        // Goes through setChecked so the drawable state is refreshed.
        setChecked(!checked);
    }
}
