/*
 * Walks from a passcode unlock into Home, then checks its two tabs, the one ItemUpdate receiver it
 * registers and the add button.
 */
package com.app.e_wallet

import android.view.View
import com.app.e_wallet.activity.EditDeleteActivity
import com.app.e_wallet.activity.HomeActivity
import com.app.e_wallet.activity.PasscodeActivity
import com.app.e_wallet.fragment.CardListFragment
import com.app.e_wallet.fragment.SettingsFragment
import com.app.e_wallet.utility.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun unlockShowsCardListThenTabsSwitchAndPlusOpensAddScreen() {
        Pref.setValue(app, "Sync_all_data", true)
        pref("userid", "7")
        pref("passcode", "1234")
        press(launch(PasscodeActivity::class.java), "1234")
        // Home is launched with the very intent the passcode screen started, so it gets whatever
        // extras that screen set.
        val home = launch(HomeActivity::class.java, shadowOf(app).nextStartedActivity)
        val shown = { home.supportFragmentManager.findFragmentById(R.id.homeContainer) }
        assertTrue(shown() is CardListFragment)
        home.findViewById<View>(R.id.tabSettings).performClick()
        // Fragment transactions are committed asynchronously, so the looper is idled before the
        // shown fragment is read.
        idle()
        assertTrue(shown() is SettingsFragment)
        home.findViewById<View>(R.id.tabCards).performClick()
        idle()
        assertTrue(shown() is CardListFragment)
        // After going to Settings and back, exactly one receiver for ItemUpdate is expected, so
        // returning to the card list must not register a second one.
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction("ItemUpdate") })
        home.findViewById<View>(R.id.btnAddCard).performClick()
        assertEquals(EditDeleteActivity::class.java.name, started())
    }
}
