package com.app.e_wallet.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class Utils {

    /**
     * Sets or clears the given window flags, such as FLAG_TRANSLUCENT_STATUS.
     */
    public static void setWindowFlag(Activity activity, int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void displayToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Shows a progress dialog and returns it; the caller dismisses it when its work is done.
     */
    public static Dialog fcreateDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * The tag of a UserTextView, UserButton or UserEditText names its font: 400 is
     * assets/rawline_400.ttf, 600 is assets/rawline_600.ttf.
     */
    public static Typeface getFont(Context context, int tag) {
        return Typeface.createFromAsset(context.getAssets(), "rawline_" + tag + ".ttf");
    }
}
