/*
 * Exercises the add and edit card screen: a category is picked from a spinner filled from
 * CatArray, an image can come from the camera, and Save writes the card and finishes. Where Home
 * is opened first, its card list is read back through listed. The stored flags then show how a
 * change is marked for sync. Editing a card that has a server id sets is_update, while editing a
 * pending add leaves it an add.
 */
package com.app.e_wallet

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import com.app.e_wallet.activity.EditDeleteActivity
import com.app.e_wallet.activity.HomeActivity
import com.app.e_wallet.utility.Constants
import com.app.e_wallet.utility.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditDeleteTest {

    /**
     * Set only by openHome, so only tests that open Home may read it.
     */
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        Pref.setValue(app, "Sync_all_data", true)
        pref("CatArray", "[Select Category, Credit Card, Passport]")
    }

    private fun openHome() {
        list = launch(HomeActivity::class.java).findViewById(R.id.rvCardlist)
    }

    private fun open(intent: Intent = Intent(app, EditDeleteActivity::class.java)) = launch(EditDeleteActivity::class.java, intent)

    private fun spinner(screen: Activity) = screen.findViewById<Spinner>(R.id.spCategory)

    private fun save(screen: Activity) = screen.findViewById<View>(R.id.btnSave).performClick()

    @Test
    fun editCategoryAndImageMarksTheCardForSync() {
        addCard("Credit Card", serverId = 5)
        openHome()
        val screen = open(Intent(app, EditDeleteActivity::class.java).putExtra("card_data", db.allCardDatas[0]))
        // Spinner entries follow CatArray, so position 1 is Credit Card, the card's category, and
        // position 2 is Passport.
        assertEquals(1, spinner(screen).selectedItemPosition)
        spinner(screen).setSelection(2)
        screen.findViewById<View>(R.id.imgCard1).performClick()
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        assertEquals(Constants.CAMERA_CAPTURE_IMAGE_REQUEST_CODE, camera.requestCode)
        val photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // Hands the screen a camera result whose data extra holds a 4 by 4 bitmap.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        save(screen)
        assertTrue(screen.isFinishing)
        // Runs what Save left queued on the main looper so the Home list shows the edit before it
        // is read.
        idle()
        assertEquals(listOf("Passport"), listed(list))
        val card = db.allCardDatas[0]
        assertEquals(1, card.is_update)
        // The captured image is expected to be stored as bytes in image_1; only its first byte is
        // checked.
        assertEquals(0xFF.toByte(), card.image_1!![0])
    }

    @Test
    fun addCardShowsInTheListAsAPendingAdd() {
        openHome()
        val screen = open()
        spinner(screen).setSelection(1)
        save(screen)
        idle()
        assertEquals(listOf("Credit Card"), listed(list))
        val card = db.allCardDatas[0]
        // A new card has no server id yet, so it is flagged as an add and not as an update.
        assertEquals(listOf(0, 1, 0), listOf(card.server_id, card.is_add, card.is_update))
        val edit = open(Intent(app, EditDeleteActivity::class.java).putExtra("card_data", card))
        spinner(edit).setSelection(2)
        save(edit)
        val edited = db.allCardDatas[0]
        // Editing a card that is still a pending add keeps is_add at 1 and is_update at 0, unlike
        // the edit of the server card in the test above.
        assertEquals(listOf<Any>("Passport", 1, 0), listOf(edited.category, edited.is_add, edited.is_update))
    }

    @Test
    fun saveWithoutCategoryIsRefused() {
        val screen = open()
        save(screen)
        // The spinner still stands on Select Category, so Save is refused with a toast, the screen
        // stays open and nothing is stored.
        assertEquals("Please select category", toast())
        assertFalse(screen.isFinishing)
        assertEquals(0, db.allCardDatas.size)
    }
}
