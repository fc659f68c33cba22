/*
 * Passcode screen that either checks an entered code against the one saved under "passcode" or, if
 * none is saved, records a new one. Either way it then opens HomeActivity. onCreate applies the
 * same status-bar setup and gives the PasscodeView one of two listeners: verify mode or create
 * mode. Both success paths save LoginOption "PASSCODE" and open Home at once if a non-blank
 * "userid" is saved. Otherwise they run Authentication, which posts the device id to
 * Constants.SERVER_URL on a worker thread. On the main thread it then parses the JSON reply, saves
 * the returned id as "userid" and opens Home.
 */
package com.app.e_wallet.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import com.app.e_wallet.R
import com.app.e_wallet.utility.Constants
import com.app.e_wallet.utility.PasscodeView
import com.app.e_wallet.utility.Pref
import com.app.e_wallet.utility.Utils
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

class PasscodeActivity : AppCompatActivity(), View.OnClickListener {
    private var imgBack : ImageView?= null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //  STATUS BAR COLOR CODE
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.KITKAT..Build.VERSION_CODES.KITKAT_WATCH) {
            Utils.setWindowFlag(
                    this,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(
                    this,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false
            )
            window.statusBarColor = Color.TRANSPARENT
        }
        //  END OF Status bar Color code
        setContentView(R.layout.activity_passcode2)
        val passcodeView = findViewById<View>(R.id.passcodeView) as PasscodeView

        imgBack= findViewById<View>(R.id.imgBack) as ImageView
        imgBack!!.setOnClickListener(this)

        if(intent.extras != null ){
            // The default of true means any extras bundle without this key also shows the back
            // image; only an explicit false leaves it at the layout's visibility.
            if(intent.getBooleanExtra("isFromLoginOption", true)){
                imgBack!!.visibility = View.VISIBLE
            }
        }

        if (Pref.getValue(this, "passcode", "") != null) {
            val passcode = Pref.getValue(this, "passcode", "")
            // Verify mode needs a non-blank saved code; a blank one such as "  " falls through to
            // create mode below.
            if (passcode.trim().length > 0) {
                // The length is fixed at 4 and the saved code is given to the view as its local
                // passcode; the view decides when onSuccess fires.
                passcodeView.setPasscodeLength(4)
                        .setLocalPasscode(Pref.getValue(this, "passcode", ""))
                        .setListener(object : PasscodeView.PasscodeViewListener {
                            override fun onSuccess(number: String?) {
                                Pref.setValue(this@PasscodeActivity, "LoginOption", "PASSCODE")
                                if(intent.extras != null){
                                    // When changing the passcode, a correct old code clears the
                                    // saved one and restarts this screen, which then finds it
                                    // blank and enters create mode. finish drops this instance and
                                    // return skips login.
                                    if(intent.extras!!.containsKey("change_passcode")){
                                        Pref.setValue(this@PasscodeActivity,"passcode", "")

                                        var intent = Intent(this@PasscodeActivity, PasscodeActivity::class.java)
                                        intent.putExtra("isFromLoginOption",true)
                                        startActivity(intent)
                                        finish()
                                        return
                                    }
                                }
                                // Only ANDROID_ID is sent to the server, as device_id; the
                                // manufacturer, model and serial string is only logged.
                                val deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
                                Log.e("DeviceId", deviceId);

                                val manufacturer = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.SERIAL
                                Log.e("DeviceId", manufacturer);
                                if (Pref.getValue(this@PasscodeActivity, "userid", "") != null) {
                                    val userId = Pref.getValue(this@PasscodeActivity, "userid", "")
                                    // A non-blank userid, which Authentication saves on a "200"
                                    // reply, skips the network call. CLEAR_TASK with NEW_TASK
                                    // makes Home the task root, so Back does not return to the
                                    // login screens.
                                    if (userId.trim().length > 0) {
                                        var intent = Intent(this@PasscodeActivity, HomeActivity::class.java)
                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                        startActivity(intent)
                                        return
                                    }
                                }
                                // Without connectivity only a toast appears and the user stays on
                                // this screen.
                                if (Utils.isNetworkConnected(this@PasscodeActivity))
                                {
                                    var authentication = Authentication()
                                    authentication.execute(deviceId)
                                }
                                else
                                {
                                    Utils.displayToast(this@PasscodeActivity, "Internet not available", Toast.LENGTH_LONG)
                                }
                            }

                            // Empty, so a failed entry brings no reaction from this activity.
                            override fun onFail() {

                            }
                        })
                // Without this return the create-mode listener below would replace the verify
                // listener.
                return
            }
        }
        passcodeView.setListener(object : PasscodeView.PasscodeViewListener {
            override fun onSuccess(number: String?) {
                Pref.setValue(this@PasscodeActivity, "LoginOption", "PASSCODE")
                // The code the view holds is saved, so the next launch takes the verify branch
                // above.
                Pref.setValue(this@PasscodeActivity, "passcode", passcodeView.localPasscode)
                val deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
                Log.e("DeviceId", deviceId);

                val manufacturer = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.SERIAL
                Log.e("DeviceId", manufacturer);
                if (Pref.getValue(this@PasscodeActivity, "userid", "") != null) {
                    val userId = Pref.getValue(this@PasscodeActivity, "userid", "")
                    if (userId.trim().length > 0) {
                        var intent = Intent(this@PasscodeActivity, HomeActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        return
                    }
                }
                if (Utils.isNetworkConnected(this@PasscodeActivity))
                {

                    var authentication = Authentication()
                    authentication.execute(deviceId)
                }
                else
                {
                    Utils.displayToast(this@PasscodeActivity, "Internet not available", Toast.LENGTH_LONG)
                }
            }

            override fun onFail() {

            }
        })
    }

    override fun onClick(v: View?) {
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }




    /**
     * Declared inner so it can start activities and show toasts through this activity; a new
     * instance is built for each login attempt.
     */
    inner class Authentication() : AsyncTask<String, Void, Void>() {
        private var mDialog: Dialog? = null
        /**
         * Stays null if the request throws; onPostExecute treats null and "" alike as a network
         * error.
         */
        internal var res: String? = null

        override fun onPreExecute() {
            super.onPreExecute()
            // The dialog is created before the background work starts and dismissed first thing in
            // onPostExecute.
            mDialog = Utils.fcreateDialog(this@PasscodeActivity)
        }

        /**
         * Runs off the main thread; params[0] is the ANDROID_ID passed to execute.
         */
        override fun doInBackground(vararg params: String?): Void? {
            val client = OkHttpClient()
            val body = FormBody.Builder()
                    .add("action", "login")
                    .add("device_id", params[0])
                    .add("device_name", "android")
                    .build()
            val request = Request.Builder()
                    .url(Constants.SERVER_URL)
                    .post(body)
                    .build()

            try {
                // execute() blocks until the reply arrives, which is acceptable only because this
                // runs on the worker thread.
                val response = client.newCall(request).execute()
                var body = response.body()!!

                res = body.string()

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            mDialog!!.dismiss()
            Log.e("Authentication API : ", res.toString())
            if (res != null && res != "") {
                try {
                    val jsonObject = JSONObject(res)

                    // status_code is compared as the string "200"; any other value shows the
                    // server's "message" instead.
                    if (jsonObject.getString("status_code") == "200") {
                        val authObj = jsonObject.optJSONObject("get_authentication")
                        // If get_authentication is missing, Home still opens but "userid" stays
                        // unset, so the next successful entry repeats this login.
                        if (authObj != null && authObj.toString() != "") {

                            Pref.setValue(this@PasscodeActivity, "userid", authObj.getString("id"))
                            Log.e("UserID :: ", "" + Pref.getValue(this@PasscodeActivity, "userid", ""))
                        }
                        var intent = Intent(this@PasscodeActivity, HomeActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    } else {
                        Utils.displayToast(this@PasscodeActivity, "" + jsonObject.optString("message"), Toast.LENGTH_SHORT)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Malformed JSON or a missing status_code throws here and shows the same toast
                    // as an empty reply.
                    Utils.displayToast(this@PasscodeActivity, "Network Error Or Error", Toast.LENGTH_SHORT)
                }

            } else {
                Utils.displayToast(this@PasscodeActivity, "Network Error Or Error", Toast.LENGTH_SHORT)
            }
        }

    }

}
