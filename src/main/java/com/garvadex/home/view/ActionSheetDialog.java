/*
 * Builds a bottom-anchored, full-width sheet in code: builder creates the grey container, an empty
 * column for items and a Cancel row, and wraps them in a titleless dialog. addSheetItem only
 * records entries, and show rebuilds the item rows from that list each time before opening the
 * dialog. builder must run before setCancelable, setCanceledOnTouchOutside or show, since those
 * use the dialog and column it creates.
 */
package com.garvadex.home.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mywatt.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sheet of choices at the bottom of the screen with a Cancel entry under them. Items are
 * numbered from 1 in the order they were added; tapping one closes the sheet and passes its
 * number to its listener.
 */
public class ActionSheetDialog
{
    /**
     * Each constant holds a hex colour string that show turns into the item's text colour with
     * Color.parseColor.
     */
    public enum SheetItemColor
    {
        Blue("#037BFF"), Green("#2E9E3F");

        private String color;

        SheetItemColor(String color)
        {
            this.color = color;
        }

        public String getColor()
        {
            return color;
        }
    }

    public interface OnSheetItemClickListener
    {
        void onClick(int which);
    }

    private Context context;
    /**
     * Both this and itemsLayout stay null until builder runs.
     */
    private Dialog dialog;
    private LinearLayout itemsLayout;
    /**
     * Kept in insertion order and never cleared, so every show draws all items added so far.
     */
    private List<SheetItem> sheetItems = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context)
    {
        this.context = context;
    }

    public ActionSheetDialog builder()
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The light grey shows through the one-pixel gaps between white rows and the 8dp gap above
        // Cancel, and these gaps act as dividers.
        layout.setBackgroundColor(Color.LTGRAY);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(itemsLayout);
        // The cast on the next line works because newItem always sets LinearLayout.LayoutParams on
        // the view it returns.
        TextView cancelTv = newItem(context.getString(R.string.cancel), context.getResources().getColor(R.color.black));
        ((LinearLayout.LayoutParams) cancelTv.getLayoutParams()).topMargin = dip(8);
        cancelTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel only closes the sheet, and no item listener is called.
                dialog.dismiss();
            }
        });
        layout.addView(cancelTv);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // Gravity.BOTTOM plus a MATCH_PARENT width makes the dialog span the screen along its
        // bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel)
    {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel)
    {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener)
    {
        sheetItems.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show()
    {
        // Clearing first keeps a second show from drawing every row twice.
        itemsLayout.removeAllViews();
        for (int i = 0; i < sheetItems.size(); i++)
        {
            // Numbers start from 1, so the third added item (i = 2) reports 3.
            final int which = i + 1;
            final SheetItem item = sheetItems.get(i);
            TextView itemTv = newItem(item.name, Color.parseColor(item.color.getColor()));
            // A one-pixel gap between items lets the grey behind them show as a divider.
            ((LinearLayout.LayoutParams) itemTv.getLayoutParams()).topMargin = i == 0 ? 0 : 1;
            itemTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The sheet is dismissed before the listener runs, and an item with a null
                    // listener just closes it.
                    dialog.dismiss();
                    if (item.listener != null)
                        item.listener.onClick(which);
                }
            });
            itemsLayout.addView(itemTv);
        }
        dialog.show();
    }

    private TextView newItem(String text, int color)
    {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(18);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(context.getResources().getColor(R.color.white));
        // Rows are 48dp high and as wide as the sheet.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip(48)));
        return textView;
    }

    private int dip(int value)
    {
        // The result is truncated: at density 2.75, 8dp gives 22px.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A plain holder for one addSheetItem call.
     */
    private static class SheetItem
    {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener)
        {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }
}
