/*
 * Shows the logo slide-up animation on a full-screen window with a transparent status bar, stores
 * a default category list on first run, and passes control to a login screen when the animation
 * ends. The activity listens to its own animation, so onCreate must start it and register the
 * listener before onAnimationEnd can route. There the stored LoginOption picks the passcode
 * screen, the fingerprint screen or the login option screen. The splash always finishes itself
 * afterwards, so Back does not return to it.
 */
package com.app.e_wallet

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.app.e_wallet.activity.FingerPrintActivity
import com.app.e_wallet.activity.LoginOptionActivity
import com.app.e_wallet.activity.PasscodeActivity
import com.app.e_wallet.utility.Pref
import com.app.e_wallet.utility.Utils

class SplashActivity : Activity(), Animation.AnimationListener {
    var logoImg: ImageView? = null
    var animMoveToTop: Animation? = null
    var categoryArray: ArrayList<String>? = null
    private var handler: Handler? = null
    private var SPLASH_TIME_OUT: Long = 3000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On KitKat only, the translucent status flag lets the layout draw under the status bar;
        // from Lollipop the flag is cleared again and a transparent status bar color is used
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // Translucent status bar
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView: View = window.decorView
            val options: Int = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = options
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_splash)

        animMoveToTop = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_up)
        logoImg = findViewById(R.id.logo_img) as ImageView
        logoImg!!.startAnimation(animMoveToTop)
        animMoveToTop!!.setAnimationListener(this)

        // The list is written only when nothing is stored yet. It is saved as
        // ArrayList.toString(), e.g. "[Select Category, Credit Card, ...]", which is the
        // bracketed, comma-separated form CategoryActivity parses back.
        if (Pref.getValue(this, "CatArray", "") == null || Pref.getValue(this, "CatArray", "") == "" || Pref.getValue(this, "CatArray", "").length == 0) {
            categoryArray = ArrayList()
            categoryArray!!.add("Select Category")
            categoryArray!!.add("Credit Card")
            categoryArray!!.add("Debit Card")
            categoryArray!!.add("Driving licence")
            categoryArray!!.add("Passport")
            categoryArray!!.add("Social security card")
            Pref.setValue(this, "CatArray", categoryArray!!.toString())
        }
        Log.e("Array", categoryArray.toString())
    }

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        // Any value other than PASSCODE or FINGER_PRINT, including an empty one, falls through to
        // the login option screen and resets Sync_all_data to false first.
        if (animation == animMoveToTop) {
            if (Pref.getValue(applicationContext, "LoginOption", "").equals("PASSCODE")) {
                startActivity(Intent(applicationContext, PasscodeActivity::class.java))
                finish()
            } else if (Pref.getValue(applicationContext, "LoginOption", "").equals("FINGER_PRINT")) {
                startActivity(Intent(applicationContext, FingerPrintActivity::class.java))
                finish()
            } else {
                Pref.setValue(applicationContext, "Sync_all_data", false)
                startActivity(Intent(applicationContext, LoginOptionActivity::class.java))
                finish()
            }
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
