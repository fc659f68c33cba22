/*
 * Lets the user pick passcode or fingerprint login, with a transparent status bar and content
 * drawn edge to edge. onCreate styles the window, inflates the layout and sends clicks from both
 * buttons and the back image to one onClick handler. That handler opens FingerPrintActivity or
 * PasscodeActivity with the extra "isFromLoginOption" set to true. The back image is shown only
 * when this screen was started with an extra named "change_fingerprint".
 */
package com.app.e_wallet.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import com.app.e_wallet.R
import com.app.e_wallet.utility.Utils

class LoginOptionActivity : AppCompatActivity(), View.OnClickListener {
    var btnPasscode : Button?= null
    var btnFingerPrint : Button?= null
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
            // Lays content out under the status bar while keeping the inset values stable.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
        }

        // From API 21 the translucent flag is cleared again so that statusBarColor can take effect
        // and be set to transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(
                    this,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false
            )
            window.statusBarColor = Color.TRANSPARENT
        }
        //  END OF Status bar Color code

        setContentView(R.layout.activity_login_option)
        btnPasscode = findViewById<View>(R.id.btnPasscode) as Button
        btnPasscode!!.setOnClickListener(this)
        btnFingerPrint = findViewById<View>(R.id.btnFingerPrint) as Button
        btnFingerPrint!!.setOnClickListener(this)

        imgBack = findViewById<View>(R.id.imgBack) as ImageView
        imgBack!!.setOnClickListener(this)
        // Only whether the key is present decides: its value is ignored, and no extras or other
        // extras hide the back image.
        if(intent.extras != null){
            if(intent.extras!!.containsKey("change_fingerprint")){
                imgBack!!.visibility = View.VISIBLE
            }else{
                imgBack!!.visibility = View.GONE
            }
        }else{
            imgBack!!.visibility = View.GONE
        }
    }

    fun View.setVisible(visible :Boolean){
        visibility = if(visible) View.VISIBLE else View.GONE
    }
    override fun onClick(v: View?) {
        // All three registered views arrive here; any other id does nothing.
        when (v!!.id) {
            R.id.btnFingerPrint -> {
                var intent = Intent(this, FingerPrintActivity::class.java)
                // PasscodeActivity reads this flag to decide whether to show its back image.
                intent.putExtra("isFromLoginOption",true)
                startActivity(intent)
            }

            R.id.btnPasscode -> {
                var intent = Intent(this, PasscodeActivity::class.java)
                intent.putExtra("isFromLoginOption", true)
                startActivity(intent)
            }

            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
