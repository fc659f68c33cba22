/*
 * Opens Home on its settings tab with a stored login option and checks the passcode and
 * fingerprint switches. Tapping the switch that is off flips both switches and asks for
 * confirmation. Cancelling restores them, and confirming opens the login options screen. On coming
 * back, the switches are expected to show the stored option again.
 */
package com.app.e_wallet

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Switch
import com.app.e_wallet.activity.CategoryActivity
import com.app.e_wallet.activity.HomeActivity
import com.app.e_wallet.activity.LoginOptionActivity
import com.app.e_wallet.activity.PasscodeActivity
import com.app.e_wallet.utility.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * The controller is kept, not just the activity, so comeBack can replay the lifecycle;
     * openSettings replaces it.
     */
    private lateinit var screen: ActivityController<HomeActivity>
    private val home get() = screen.get()
    /**
     * Looked up again on each read, so they follow whichever activity screen holds at the time.
     */
    private val passcode get() = home.findViewById<Switch>(R.id.swPasscode)
    private val fingerprint get() = home.findViewById<Switch>(R.id.swFingerPrint)

    @Before
    fun openSettings() = openSettings("PASSCODE")

    private fun openSettings(option: String) {
        Pref.setValue(app, "Sync_all_data", true)
        pref("LoginOption", option)
        // The option is stored before setup so the switches start from it.
        screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home.findViewById<View>(R.id.tabSettings).performClick()
        idle()
    }

    /** The user comes back to the settings from the screen that the dialog opened. */
    private fun comeBack() {
        // Pauses, stops and restarts the same activity, so its restart and resume code runs as
        // after returning from another screen.
        screen.pause().stop().restart().start().resume()
        idle()
    }

    /**
     * False when no alert dialog has been shown yet, as well as when the latest one is closed.
     */
    private fun dialogShowing() = ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true

    private fun answer(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        idle()
    }

    @Test
    fun switchingLoginOptionAsksThenOpensLoginOptions() {
        assertTrue(passcode.isChecked)
        fingerprint.performClick()
        // Cancelling puts the switches back to the stored passcode option and starts nothing.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(passcode.isChecked)
        assertFalse(fingerprint.isChecked)
        assertNull(started())
        fingerprint.performClick()
        // The switches flip on the tap itself, before the dialog is answered, and the change
        // passcode row hides along with the passcode switch.
        assertFalse(passcode.isChecked)
        assertEquals(View.GONE, home.findViewById<View>(R.id.llChangePasscode).visibility)
        // AlertDialog inherits BUTTON_POSITIVE from DialogInterface, so either name picks the same
        // button.
        answer(AlertDialog.BUTTON_POSITIVE)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginOptionActivity::class.java.name, intent.component!!.className)
        // The extra's value repeats its key.
        assertEquals("change_fingerprint", intent.getStringExtra("change_fingerprint"))
        // Fingerprint is chosen there, so the switches already match the stored option.
        pref("LoginOption", "FINGER_PRINT")
        comeBack()
        passcode.performClick()
        assertTrue(dialogShowing())
        // With FINGER_PRINT stored, tapping the passcode switch asks again, and the fingerprint
        // switch is already off while the dialog shows.
        assertFalse(fingerprint.isChecked)
    }

    @Test
    fun cancelOrComingBackUnchangedKeepsTheStoredFingerprint() {
        openSettings("FINGER_PRINT")
        passcode.performClick()
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(dialogShowing())
        assertFalse(passcode.isChecked)
        assertTrue(fingerprint.isChecked)
        passcode.performClick()
        answer(AlertDialog.BUTTON_POSITIVE)
        // The option stayed FINGER_PRINT, so coming back should reset both switches to it and show
        // no dialog.
        comeBack()
        assertFalse(dialogShowing())
        assertFalse(passcode.isChecked)
        assertTrue(fingerprint.isChecked)
    }

    @Test
    fun changePasscodeAndCategoriesRowsOpenTheirScreens() {
        home.findViewById<View>(R.id.llChangePasscode).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PasscodeActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.hasExtra("change_passcode"))
        home.findViewById<View>(R.id.llCategory).performClick()
        assertEquals(CategoryActivity::class.java.name, started())
    }
}
