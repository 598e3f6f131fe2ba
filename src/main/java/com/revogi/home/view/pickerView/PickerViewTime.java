/*
 * Shows two or three NumberPicker wheels in the bottom dialog from
 * PickerViewPrice.createBottomDialog: year, month and day, or hours and minutes. A Calendar holds
 * the base time; setTime replaces it and setTimeToWheels copies it onto the wheels, while year and
 * month changes rebuild the day wheel through updateDays. Confirm copies the base time and
 * overwrites only the fields the wheels show. setCyclic stores its choice so that every later
 * range change keeps it.
 */
package com.revogi.home.view.pickerView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Bottom picker of a date (year, month, day) or a time (hours, minutes) on NumberPicker wheels,
 * with Cancel and Confirm. Confirm passes the time set by setTime with the picked fields
 * changed; Cancel, the back key or a touch outside tells the cancel listener instead.
 */
public class PickerViewTime
{
    public enum Type
    {
        YEAR_MONTH_DAY, HOURS_MINS
    }

    public interface OnTimeSelectListener
    {
        void onTimeSelect(Date date);
    }

    public interface OnCancelListener
    {
        void onCancelSelect(boolean isCancel);
    }

    /**
     * Default year range of the first wheel in date mode; setRange replaces it.
     */
    private static final int START_YEAR = 1990, END_YEAR = 2100;
    private Type type;
    private Dialog dialog;
    private NumberPicker firstNp, secondNp, dayNp;
    /**
     * Base time: the creation instant until setTime is called, so fields not shown on the wheels
     * (the time in date mode, the date in time mode) come from here.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Kept so setWheel can apply the same wrap choice each time it sets a range.
     */
    private boolean cyclic;
    private OnTimeSelectListener timeSelectListener;
    private OnCancelListener cancelListener;

    public PickerViewTime(Context context, Type type)
    {
        this.type = type;
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        firstNp = addWheel(context, wheels);
        secondNp = addWheel(context, wheels);
        if (type == Type.YEAR_MONTH_DAY)
        {
            dayNp = addWheel(context, wheels);
            setWheel(firstNp, START_YEAR, END_YEAR, "%d");
            setWheel(secondNp, 1, 12, "%02d");
            // A change of year or month can change the month's length, so both wheels refresh the
            // day wheel.
            NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener()
            {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal)
                {
                    updateDays();
                }
            };
            firstNp.setOnValueChangedListener(dayRange);
            secondNp.setOnValueChangedListener(dayRange);
        } else
        {
            setWheel(firstNp, 0, 23, "%02d");
            setWheel(secondNp, 0, 59, "%02d");
        }
        dialog = PickerViewPrice.createBottomDialog(context, wheels, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (timeSelectListener != null)
                    timeSelectListener.onTimeSelect(getPickedTime());
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                if (cancelListener != null)
                    cancelListener.onCancelSelect(true);
            }
        });
        // Fills the wheels from the calendar; without a call to setTime they start at the creation
        // time.
        setTimeToWheels();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener)
    {
        this.timeSelectListener = timeSelectListener;
    }

    public void setOnCancelListener(OnCancelListener cancelListener)
    {
        this.cancelListener = cancelListener;
    }

    public void setRange(int startYear, int endYear)
    {
        // In time mode there is no year wheel, so the call has no effect.
        if (type == Type.YEAR_MONTH_DAY)
        {
            setWheel(firstNp, startYear, endYear, "%d");
            // Puts the base time back onto the wheels after the year range changes.
            setTimeToWheels();
        }
    }

    /** month runs from 0 to 11, as in Calendar. */
    public void setTime(int year, int month, int day, int hours, int minute)
    {
        // clear zeroes every field, milliseconds included, so the picked time has zero seconds and
        // milliseconds.
        calendar.clear();
        calendar.set(year, month, day, hours, minute, 0);
        setTimeToWheels();
    }

    public void setCyclic(boolean cyclic)
    {
        this.cyclic = cyclic;
        // NumberPicker wraps from the last value to the first when this is true.
        firstNp.setWrapSelectorWheel(cyclic);
        secondNp.setWrapSelectorWheel(cyclic);
        if (dayNp != null)
            dayNp.setWrapSelectorWheel(cyclic);
    }

    public void setCancelable(boolean cancelable)
    {
        // With false, the back key and outside touches no longer cancel; the Cancel button still
        // calls cancel, which still reaches the cancel listener.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show()
    {
        dialog.show();
    }

    private NumberPicker addWheel(Context context, LinearLayout wheels)
    {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(picker, params);
        return picker;
    }

    private void setWheel(NumberPicker picker, int min, int max, String format)
    {
        // One label per value, e.g. 1 to 12 with "%02d" gives the 12 labels "01" to "12".
        String[] values = new String[max - min + 1];
        for (int i = 0; i < values.length; i++)
            values[i] = String.format(format, min + i);
        // The labels are cleared first, so they never hold fewer entries than the new range.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(values);
        // Applied after min and max so the stored cyclic choice holds for the new range.
        picker.setWrapSelectorWheel(cyclic);
    }

    private void setTimeToWheels()
    {
        if (type == Type.YEAR_MONTH_DAY)
        {
            firstNp.setValue(calendar.get(Calendar.YEAR));
            // Calendar months run 0 to 11 and this wheel 1 to 12, so 1 is added here and taken off
            // again in updateDays and getPickedTime.
            secondNp.setValue(calendar.get(Calendar.MONTH) + 1);
            // The day range is set for this month before the day is set, so a day such as 31 is
            // not put on a range left from a shorter month.
            updateDays();
            dayNp.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        } else
        {
            firstNp.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            secondNp.setValue(calendar.get(Calendar.MINUTE));
        }
    }

    /** Gives the day wheel the length of the picked month, 28 to 31 days. */
    private void updateDays()
    {
        Calendar month = Calendar.getInstance();
        month.clear();
        // The month wheel minus 1 gives the Calendar month; getActualMaximum counts leap years, so
        // February gives 29 in a leap year and 28 otherwise.
        month.set(firstNp.getValue(), secondNp.getValue() - 1, 1);
        // Read before the range changes and set again after, so a day that exists in the new month
        // stays picked, e.g. 15 stays 15.
        int day = dayNp.getValue();
        setWheel(dayNp, 1, month.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d");
        dayNp.setValue(day);
    }

    private Date getPickedTime()
    {
        // Works on a copy so the base time is unchanged and a second confirm starts from the same
        // base; set with three arguments keeps the copy's hour, minute and seconds.
        Calendar picked = (Calendar) calendar.clone();
        if (type == Type.YEAR_MONTH_DAY)
            picked.set(firstNp.getValue(), secondNp.getValue() - 1, dayNp.getValue());
        else
        {
            picked.set(Calendar.HOUR_OF_DAY, firstNp.getValue());
            picked.set(Calendar.MINUTE, secondNp.getValue());
        }
        return picked.getTime();
    }
}
