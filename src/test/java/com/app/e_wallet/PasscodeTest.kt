/*
 * Drives the passcode screen through its keypad with press and reads its prompt from the first
 * child of PasscodeView. Setting a passcode takes two equal four-key entries, then stores it with
 * PASSCODE as the login option and opens Home. Unlocking compares against the stored passcode.
 * With change_passcode, the right passcode clears it and opens a new setup instead of Home.
 */
package com.app.e_wallet

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.app.e_wallet.activity.HomeActivity
import com.app.e_wallet.activity.PasscodeActivity
import com.app.e_wallet.utility.PasscodeView
import com.app.e_wallet.utility.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PasscodeTest {

    private fun message(activity: Activity) =
        (activity.findViewById<PasscodeView>(R.id.passcodeView).getChildAt(0) as TextView).text.toString()

    @Test
    fun setPasscodeWithUserOpensHome() {
        pref("userid", "7")
        val activity = launch(PasscodeActivity::class.java)
        press(activity, "1234")
        // The first entry only asks for a repeat; nothing is stored yet.
        assertEquals("Enter the passcode again", message(activity))
        press(activity, "1234")
        assertEquals("1234", Pref.getValue(app, "passcode", ""))
        assertEquals("PASSCODE", Pref.getValue(app, "LoginOption", ""))
        assertEquals(HomeActivity::class.java.name, started())
    }

    @Test
    fun setupEntriesThatDifferStartOver() {
        pref("userid", "7")
        val activity = launch(PasscodeActivity::class.java)
        press(activity, "1234")
        press(activity, "4321")
        assertEquals("Passcodes do not match, set a passcode", message(activity))
        assertEquals("", Pref.getValue(app, "passcode", ""))
        assertNull(started())
        // Setup starts over after the mismatch. Trace: 1, 2, 9 and Del leave 12; 3 and 5 complete
        // the first entry, 1235; the last four keys repeat it, so 1235 is stored.
        press(activity, "129<351235")
        assertEquals("1235", Pref.getValue(app, "passcode", ""))
    }

    @Test
    fun unlockWithWrongThenRightPasscode() {
        pref("userid", "7")
        pref("passcode", "1234")
        val activity = launch(PasscodeActivity::class.java)
        press(activity, "1111")
        assertEquals("Wrong passcode, try again", message(activity))
        // started pops the next started activity, so null means the wrong code opened nothing.
        assertNull(started())
        assertFalse(activity.isFinishing)
        press(activity, "1234")
        assertEquals(HomeActivity::class.java.name, started())
    }

    @Test
    fun changePasscodeOpensANewSetupAndNotHome() {
        pref("userid", "7")
        pref("passcode", "1234")
        val intent = Intent(app, PasscodeActivity::class.java).putExtra("change_passcode", "change_passcode")
        val activity = launch(PasscodeActivity::class.java, intent)
        press(activity, "1234")
        // Entering the current passcode in change mode clears the stored one.
        assertEquals("", Pref.getValue(app, "passcode", ""))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(PasscodeActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isFromLoginOption", false))
        // The setup screen was the only activity started; Home was not.
        assertNull(started())
        assertTrue(activity.isFinishing)
    }
}
