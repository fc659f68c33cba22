/*
 * Draws the fingerprint screen under a transparent status bar and listens for a fingerprint when
 * the device can take one. onCreate checks in order: no manager or no hardware, then no enrolled
 * fingerprint. Each of these writes a message into tvErrorText and starts nothing. Otherwise
 * onCreate creates a FingerprintHandler and starts authentication. onDestroy stops that listening.
 * The back arrow, shown only when the screen was opened from the login options, just goes back.
 */
package com.app.e_wallet.activity

import android.content.Context
import android.graphics.Color
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.app.e_wallet.R
import com.app.e_wallet.utility.FingerprintHandler
import com.app.e_wallet.utility.Utils

/**
 * Unlocks with a fingerprint: FingerprintHandler listens to the sensor and writes its messages
 * into tvErrorText, then opens HomeActivity once a fingerprint is accepted.
 */
class FingerPrintActivity : AppCompatActivity(), View.OnClickListener {
    private var imgBack : ImageView?= null
    private var tvErrorText : TextView?= null
    private var fingerprintHandler : FingerprintHandler?= null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //  STATUS BAR COLOR CODE
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.KITKAT..Build.VERSION_CODES.KITKAT_WATCH) {
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            window.statusBarColor = Color.TRANSPARENT
        }
        //  END OF Status bar Color code
        setContentView(R.layout.activity_finger_print)
        tvErrorText = findViewById<View>(R.id.tvErrorText) as TextView
        imgBack = findViewById<View>(R.id.imgBack) as ImageView
        imgBack!!.setOnClickListener(this)
        if (intent.getBooleanExtra("isFromLoginOption", false)) {
            imgBack!!.visibility = View.VISIBLE
        }

        // getSystemService may return null when the service is absent, hence the nullable cast and
        // the first check.
        val manager = getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager?
        if (manager == null || !manager.isHardwareDetected) {
            tvErrorText!!.text = "This device has no fingerprint sensor."
        } else if (!manager.hasEnrolledFingerprints()) {
            tvErrorText!!.text = "No fingerprint is enrolled. Add one in the device settings."
        } else {
            fingerprintHandler = FingerprintHandler(this)
            fingerprintHandler!!.startAuth(manager, null)
        }
    }

    override fun onDestroy() {
        // The handler is null when either sensor check failed, so ?. skips the stop then.
        fingerprintHandler?.stopAuth()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        onBackPressed()
    }
}
