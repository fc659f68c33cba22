/*
 * Checks what the splash screen opens after its delay, the defaults that a fresh install gets, and
 * the login options screen's buttons and back arrow. splashOpens launches a new splash each time
 * and pops the next started activity, so one test can call it more than once.
 */
package com.app.e_wallet

import android.content.Intent
import android.os.Looper
import android.view.View
import com.app.e_wallet.activity.FingerPrintActivity
import com.app.e_wallet.activity.LoginOptionActivity
import com.app.e_wallet.activity.PasscodeActivity
import com.app.e_wallet.utility.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun splashOpens(): String? {
        launch(SplashActivity::class.java)
        // Advances the looper's clock so that tasks the splash posted with a delay of up to two
        // seconds run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return started()
    }

    @Test
    fun freshInstallSeedsCategoriesAndOpensLoginOptions() {
        assertEquals(LoginOptionActivity::class.java.name, splashOpens())
        // The manifest makes no debuggable build, so Stetho's debugging server, whose thread logs
        // under "stetho" once it starts, stays off.
        repeat(50) { if (ShadowLog.getLogsForTag("stetho").isEmpty()) Thread.sleep(10) }
        // The loop above waits at most 50 times 10 ms, half a second, for such a log before this
        // check.
        assertTrue(ShadowLog.getLogsForTag("stetho").isEmpty())
        assertEquals("[Select Category, Credit Card, Debit Card, Driving licence, Passport, Social security card]",
            Pref.getValue(app, "CatArray", ""))
        // Read with true as the default, so this passes only if false was actually stored.
        assertEquals(false, Pref.getValue(app, "Sync_all_data", true))
    }

    @Test
    fun savedLoginOptionOpensItsScreenAndKeepsCategories() {
        pref("CatArray", "[Select Category, Mine]")
        pref("LoginOption", "PASSCODE")
        assertEquals(PasscodeActivity::class.java.name, splashOpens())
        pref("LoginOption", "FINGER_PRINT")
        assertEquals(FingerPrintActivity::class.java.name, splashOpens())
        // Categories already stored are kept and not replaced by the defaults.
        assertEquals("[Select Category, Mine]", Pref.getValue(app, "CatArray", ""))
    }

    @Test
    fun loginOptionButtonsOpenTheirScreens() {
        val activity = launch(LoginOptionActivity::class.java)
        // Opened without any extra, the back arrow is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.imgBack).visibility)
        // Each pair is a button and the screen it should start; each start is expected to carry
        // isFromLoginOption.
        for ((button, screen) in listOf(R.id.btnPasscode to PasscodeActivity::class.java, R.id.btnFingerPrint to FingerPrintActivity::class.java)) {
            activity.findViewById<View>(button).performClick()
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            assertTrue(intent.getBooleanExtra("isFromLoginOption", false))
        }
    }

    @Test
    fun backArrowOnlyWhenOpenedFromSettings() {
        // Only the extra's key matches here: its value is change_passcode, and the arrow is still
        // expected to show.
        val intent = Intent(app, LoginOptionActivity::class.java).putExtra("change_fingerprint", "change_passcode")
        val activity = launch(LoginOptionActivity::class.java, intent)
        val back = activity.findViewById<View>(R.id.imgBack)
        assertEquals(View.VISIBLE, back.visibility)
        back.performClick()
        assertTrue(activity.isFinishing)
    }
}
