/*
 * Builder collects texts, resolving resource ids as soon as they are set, along with an optional
 * content view and listeners. create then lays them out top to bottom in a white column: title,
 * message, content view and a right-aligned button row. Any part left null is skipped, and the
 * window is sized to five sixths of the screen width.
 */
package com.garvadex.home.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mywatt.home.R;

/**
 * Hint dialog built in code: an optional title, a message or a content view, and up to two
 * buttons. A button only calls its listener with the dialog and the button constant; the
 * listener dismisses the dialog itself.
 */
public class CustomDialog extends Dialog
{
    public CustomDialog(Context context)
    {
        super(context);
        // The no-title feature has to be requested before content is set, which is why it is done
        // here, ahead of create calling setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder
    {
        private Context context;
        /**
         * A null text means that part or button is left out of the layout.
         */
        private String title, message, positiveText, negativeText;
        private View contentView;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setTitle(int title)
        {
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(int message)
        {
            this.message = context.getString(message);
            return this;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setContentView(View view)
        {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener)
        {
            this.positiveText = context.getString(text);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener)
        {
            this.negativeText = context.getString(text);
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create()
        {
            final CustomDialog dialog = new CustomDialog(context);
            // 16dp of padding: at density 2 this is 32px, with only half of it below the buttons.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            layout.setPadding(padding, padding, padding, padding / 2);
            if (title != null)
            {
                TextView titleTv = newText(title, 20, R.color.black);
                titleTv.setTypeface(Typeface.DEFAULT_BOLD);
                // Bottom padding separates the bold title from the message.
                titleTv.setPadding(0, 0, 0, padding);
                layout.addView(titleTv);
            }
            if (message != null)
                layout.addView(newText(message, 16, R.color.black));
            if (contentView != null)
                layout.addView(contentView);

            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.RIGHT);
            buttons.setPadding(0, padding, 0, 0);
            // Negative is added before positive, so in the right-aligned row it sits to the left
            // of it.
            if (negativeText != null)
                buttons.addView(newButton(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE));
            if (positiveText != null)
                buttons.addView(newButton(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE));
            layout.addView(buttons);

            dialog.setContentView(layout);
            // Width is five sixths of the screen: on a 1080px-wide display, 900px.
            dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 5 / 6,
                    LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        private TextView newText(String text, int size, int color)
        {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextSize(size);
            textView.setTextColor(context.getResources().getColor(color));
            return textView;
        }

        /**
         * Buttons are plain TextViews in the main colour with 12dp padding, which enlarges the tap
         * area.
         */
        private TextView newButton(final CustomDialog dialog, String text,
                final DialogInterface.OnClickListener listener, final int which)
        {
            TextView button = newText(text, 16, R.color.maincolor_normal);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With a listener, the dialog stays open unless the listener closes it;
                    // without one, the tap just dismisses it.
                    if (listener != null)
                        listener.onClick(dialog, which);
                    else
                        dialog.dismiss();
                }
            });
            return button;
        }
    }
}
