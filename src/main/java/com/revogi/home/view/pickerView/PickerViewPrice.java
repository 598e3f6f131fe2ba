/*
 * Builds a row of two NumberPickers with a "." label between them and puts it in a bottom dialog
 * made by the static createBottomDialog, which PickerViewTime also uses. The dialog is created
 * once in the constructor, so setPrice and the listeners can be set in any order before or between
 * calls to show. Confirm dismisses and reads both wheels at that moment. Cancel goes through
 * dialog.cancel, so it shares one cancel path with the back key and outside touches.
 */
package com.revogi.home.view.pickerView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mywatt.home.R;

/**
 * Bottom picker of a price per kWh on two wheels, units 0 to 999 and cents 00 to 99. Confirm
 * passes the price as "units.cents" with two cent digits, e.g. "1.05"; Cancel, the back key or
 * a touch outside tells the cancel listener instead.
 */
public class PickerViewPrice
{
    public interface OnPriceSelectListener
    {
        void onPriceSelect(String price);
    }

    public interface OnCancelListener
    {
        void onCancelSelect(boolean isCancel);
    }

    private Dialog dialog;
    private NumberPicker unitsNp, centsNp;
    private OnPriceSelectListener priceSelectListener;
    private OnCancelListener cancelListener;

    public PickerViewPrice(Context context)
    {
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        unitsNp = new NumberPicker(context);
        unitsNp.setMinValue(0);
        unitsNp.setMaxValue(999);
        centsNp = new NumberPicker(context);
        // One label per cent value, formatted with two digits; the array must hold at least as
        // many entries as the 0 to 99 range, 100 here.
        String[] cents = new String[100];
        for (int i = 0; i < cents.length; i++)
            cents[i] = String.format("%02d", i);
        centsNp.setMinValue(0);
        centsNp.setMaxValue(99);
        centsNp.setDisplayedValues(cents);
        // Blocking descendant focus keeps the wheels' inner text fields from taking focus, so
        // values are changed by scrolling.
        unitsNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        centsNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        TextView pointTv = new TextView(context);
        pointTv.setText(".");
        pointTv.setTextSize(24);
        wheels.addView(unitsNp);
        wheels.addView(pointTv);
        wheels.addView(centsNp);
        dialog = createBottomDialog(context, wheels, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // dismiss does not fire the cancel listener, so Confirm reports only the price;
                // e.g. wheels at 12 and 7 give "12.07".
                dialog.dismiss();
                if (priceSelectListener != null)
                    priceSelectListener.onPriceSelect(unitsNp.getValue() + "." + String.format("%02d", centsNp.getValue()));
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // cancel rather than dismiss, so this button reaches the OnCancelListener set
                // below, just as the back key and outside touches do.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                // The flag passed is always true.
                if (cancelListener != null)
                    cancelListener.onCancelSelect(true);
            }
        });
    }

    public void setOnPriceSelectListener(OnPriceSelectListener priceSelectListener)
    {
        this.priceSelectListener = priceSelectListener;
    }

    public void setOnCancelListener(OnCancelListener cancelListener)
    {
        this.cancelListener = cancelListener;
    }

    /** For example (1, 5) shows 1.05. */
    public void setPrice(int units, int cents)
    {
        unitsNp.setValue(units);
        centsNp.setValue(cents);
    }

    public void show()
    {
        dialog.show();
    }

    /**
     * Dialog at the bottom of the screen with a Cancel and Confirm bar above the given wheels.
     * The buttons only run their click listeners.
     */
    static Dialog createBottomDialog(Context context, View wheels, View.OnClickListener confirm, View.OnClickListener cancel)
    {
        // 12 dp in pixels, e.g. 36 at density 3, used as the padding of both buttons.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.LTGRAY);
        TextView cancelTv = new TextView(context);
        cancelTv.setText(R.string.cancel);
        cancelTv.setOnClickListener(cancel);
        TextView confirmTv = new TextView(context);
        confirmTv.setText(R.string.confirm);
        confirmTv.setGravity(Gravity.RIGHT);
        confirmTv.setOnClickListener(confirm);
        for (TextView button : new TextView[] { cancelTv, confirmTv })
        {
            button.setTextSize(16);
            button.setTextColor(context.getResources().getColor(R.color.maincolor_normal));
            button.setPadding(padding, padding, padding, padding);
            // Width 0 with weight 1 gives each button half the bar, Cancel on the left and
            // Confirm, right-aligned, on the right.
            bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(bar);
        layout.addView(wheels);

        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // Bottom gravity with full width and wrapped height places the dialog as a sheet along the
        // bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
