/*
 * Receives fingerprint scan callbacks and turns a successful scan into a login. startAuth begins a
 * scan with this object as the callback, and stopAuth cancels it through the shared
 * CancellationSignal. Every callback funnels into update, which shows its text in the hosting
 * Activity's tvErrorText view. On success, update opens HomeActivity at once if a user id is
 * stored. Otherwise it runs Authentication, which posts the device id and, on status 200, stores
 * the returned id and login option before opening HomeActivity.
 */
package com.app.e_wallet.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.app.e_wallet.R;
import com.app.e_wallet.activity.HomeActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    /**
     * Must be an Activity: update casts it to find the message view, and Authentication casts it
     * to finish the screen.
     */
    private Context context;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(Context mcontext) {
        context = mcontext;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // The signal is created before the permission check, so after any startAuth call stopAuth
        // has a signal to cancel, even when no scan started.
        cancellationSignal = new CancellationSignal();
        // Without USE_FINGERPRINT granted, the method returns quietly and this call produces no
        // callback.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * Stops a scan that startAuth began, so that the sensor is released when the screen goes.
     */
    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Error, help and failed-match callbacks only display their text; passing false keeps
        // update from starting any login.
        this.update("Fingerprint Authentication error\n" + errString, false);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        this.update("Fingerprint Authentication help\n" + helpString, false);
    }

    @Override
    public void onAuthenticationFailed() {
        this.update("Fingerprint Authentication failed.", false);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        this.update("Fingerprint Authentication succeeded.", true);
    }

    /**
     * findViewById returns null if tvErrorText is not in the hosting Activity's layout, and
     * setText then throws; only a true success goes on to pick a login path.
     */
    public void update(String e, Boolean success) {
        TextView textView = ((Activity) context).findViewById(R.id.tvErrorText);
        textView.setText(e);
        if (success) {
            // ANDROID_ID is what gets sent to the server as device_id when no user id is stored
            // yet.
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.e("DeviceId", android_id);
            final String deviceName = Build.MANUFACTURER
                    + " " + Build.MODEL + " " + Build.SERIAL;

            Log.e("DeviceId", deviceName);
            // A non-blank stored user id means an earlier login succeeded; the empty default
            // covers the first run and sends the device through Authentication instead.
            if (Pref.getValue(context, Constants.PREF_USERID, "") != null && Pref.getValue(context, Constants.PREF_USERID, "").trim().length() > 0) {
                Pref.setValue(context, Constants.LOGIN_OPTION, Constants.LOGIN_FINGER_PRINT);
                Intent i = new Intent(context, HomeActivity.class);
                // CLEAR_TASK with NEW_TASK drops the current task's screens, so Back cannot return
                // to the fingerprint screen.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                // A new instance is needed per call because an AsyncTask can be executed only
                // once.
                new Authentication().execute(android_id);
            }
        }
    }


    /**
     * Inner, non-static task, so it reads the outer context; onPreExecute and onPostExecute run on
     * the main thread around the network call in doInBackground.
     */
    @SuppressLint("StaticFieldLeak")
    public class Authentication extends AsyncTask<String, Void, Void> {
        private Dialog mDialog = null;
        /**
         * Raw response body; it stays null if the request throws, which onPostExecute reports as a
         * network error.
         */
        String res;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown before the request and is dismissed first thing in
            // onPostExecute.
            mDialog = Utils.fcreateDialog(context);
        }

        @Override
        protected Void doInBackground(String... param) {

            OkHttpClient client = new OkHttpClient();

            // Form-encoded POST carrying action=login, the device id passed as execute's first
            // argument, and a fixed device_name.
            RequestBody body = new FormBody.Builder()
                    .add("action", "login")
                    .add("device_id", param[0])
                    .add("device_name", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(Constants.SERVER_URL)
                    .post(body)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Runs synchronously on the background thread; string() reads the whole body and
                // closes it.
                res = response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mDialog.dismiss();
            // Null covers a thrown request and an empty string covers a blank reply; both show the
            // same toast.
            if (res == null || res.equals("")) {

                Utils.displayToast(context, "Network Error Or Error", Toast.LENGTH_SHORT);
            } else {

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // getString throws JSONException when status_code is missing, which lands in
                    // the catch toast; any value other than "200" shows the server's message
                    // instead.
                    if (jsonObject.getString("status_code").equals("200")) {
                        // optJSONObject returns null when get_authentication is absent or not an
                        // object, and the stored user id is then left unchanged.
                        JSONObject authObj = jsonObject.optJSONObject("get_authentication");
                        if (authObj != null && !authObj.toString().equals("")) {
                            Pref.setValue(context, Constants.PREF_USERID, authObj.optString("id"));
                        }
                        Pref.setValue(context, Constants.LOGIN_OPTION, Constants.LOGIN_FINGER_PRINT);
                        Intent intent = new Intent(context, HomeActivity.class);
                        // Unlike the stored-id path, this starts HomeActivity without task flags
                        // and finishes the current Activity to take it off the back stack.
                        context.startActivity(intent);
                        ((Activity) context).finish();

                    } else {
                        Utils.displayToast(context, "" + jsonObject.optString("message"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.displayToast(context, "Network Error Or Error", Toast.LENGTH_SHORT);
                }
            }

        }
    }
}
