/*
 * Opens the fingerprint screen as if from the login options, with permission granted, a sensor
 * present and one fingerprint enrolled. The scan result is driven through Robolectric's
 * fingerprint shadow. Success should store FINGER_PRINT as the login option and open Home. A
 * refused scan, a missing sensor or a missing fingerprint should each show its message in
 * tvErrorText and open nothing.
 */
package com.app.e_wallet

import android.Manifest
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.view.View
import android.widget.TextView
import com.app.e_wallet.activity.FingerPrintActivity
import com.app.e_wallet.activity.HomeActivity
import com.app.e_wallet.utility.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager

@RunWith(RobolectricTestRunner::class)
class FingerPrintTest {

    private val sensor: ShadowFingerprintManager
        get() = Shadow.extract(app.getSystemService(FingerprintManager::class.java))

    @Before
    fun grant() {
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT)
        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(1)
        pref("userid", "7")
    }

    private fun open(): FingerPrintActivity =
        launch(FingerPrintActivity::class.java, Intent(app, FingerPrintActivity::class.java).putExtra("isFromLoginOption", true))

    private fun text(activity: FingerPrintActivity) = activity.findViewById<TextView>(R.id.tvErrorText).text.toString()

    @Test
    fun acceptedFingerprintWithUserOpensHome() {
        val activity = open()
        // With isFromLoginOption set, the back arrow is expected to show.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imgBack).visibility)
        sensor.authenticationSucceeds()
        assertEquals("FINGER_PRINT", Pref.getValue(app, "LoginOption", ""))
        assertEquals(HomeActivity::class.java.name, started())
    }

    @Test
    fun refusedFingerprintShowsItsMessage() {
        val activity = open()
        sensor.authenticationFails()
        assertEquals("Fingerprint Authentication failed.", text(activity))
        assertNull(started())
    }

    @Test
    fun noSensorOrNoFingerprintSaysSo() {
        sensor.setHasEnrolledFingerprints(false)
        assertEquals("No fingerprint is enrolled. Add one in the device settings.", text(open()))
        // Both checks now fail, and the sensor message is the one expected, so a missing sensor is
        // reported ahead of a missing fingerprint.
        sensor.setIsHardwareDetected(false)
        assertEquals("This device has no fingerprint sensor.", text(open()))
    }
}
