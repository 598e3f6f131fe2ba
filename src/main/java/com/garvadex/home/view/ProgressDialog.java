package com.garvadex.home.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The app's single busy spinner. show and dismiss may be called from any thread; the work is
 * done on the main looper. A second show for the same screen keeps the spinner already shown,
 * and dismiss closes it only for the screen that showed it. The back key closes it.
 */
public class ProgressDialog
{
    private static Dialog dialog;
    private static Context owner;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final Context context)
    {
        if (context == null)
            return;
        runOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                if (dialog != null && dialog.isShowing() && owner == context)
                    return;
                dismissNow();
                if (context instanceof Activity && ((Activity) context).isFinishing())
                    return;
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(new ProgressBar(context));
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                owner = context;
                dialog.show();
            }
        });
    }

    public static void dismiss(Context context)
    {
        runOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                if (owner == context)
                    dismissNow();
            }
        });
    }

    private static void dismissNow()
    {
        if (dialog != null && dialog.isShowing())
        {
            try
            {
                dialog.dismiss();
            } catch (IllegalArgumentException e)
            {
                // The window of a destroyed activity is already gone.
                e.printStackTrace();
            }
        }
        dialog = null;
        owner = null;
    }

    private static void runOnMain(Runnable runnable)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            mainHandler.post(runnable);
    }
}
