/*
 * Tests the card detail screen opened with a CardData under "card_data": its category, its image
 * pager, and the options dialog for editing or deleting. open builds that intent. option taps the
 * options icon, then clicks an item in the latest AlertDialog. The delete test runs through two
 * cards, one with a server id and one without. It checks both the visible list and the rows the
 * database still reports.
 */
package com.app.e_wallet

import android.content.DialogInterface
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.app.e_wallet.activity.EditDeleteActivity
import com.app.e_wallet.activity.HomeActivity
import com.app.e_wallet.activity.ViewCardDetailActivity
import com.app.e_wallet.model.CardData
import com.app.e_wallet.utility.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CardDetailTest {

    private fun open(card: CardData) = launch(ViewCardDetailActivity::class.java,
        Intent(app, ViewCardDetailActivity::class.java).putExtra("card_data", card))

    /** Picks an entry of the card's options: 0 edit, 1 delete, 2 cancel. */
    private fun option(detail: ViewCardDetailActivity, index: Int) {
        detail.findViewById<View>(R.id.imgOption).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
    }

    @Test
    fun detailShowsCategoryAndAPageWithADotForEachImage() {
        // The spaces around the category are trimmed on screen. Two images give two pages and two
        // dots.
        val detail = open(CardData(1, 0, " Passport ", byteArrayOf(1), byteArrayOf(2), 1, 0, 0))
        assertEquals("Passport", detail.findViewById<TextView>(R.id.tvCategory).text.toString())
        assertEquals(2, detail.findViewById<ViewPager>(R.id.slidepager).adapter!!.count)
        assertEquals(2, detail.findViewById<LinearLayout>(R.id.dotsIndicator).childCount)
        val single = open(CardData(1, 0, "Passport", byteArrayOf(1), null, 1, 0, 0))
        assertEquals(1, single.findViewById<ViewPager>(R.id.slidepager).adapter!!.count)
        // A single image gives one page and no dots at all.
        assertEquals(0, single.findViewById<LinearLayout>(R.id.dotsIndicator).childCount)
    }

    @Test
    fun editOptionOpensTheEditScreenWithTheCard() {
        val detail = open(CardData(3, 0, "Passport", null, null, 1, 0, 0))
        option(detail, 0)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(EditDeleteActivity::class.java.name, intent.component!!.className)
        // The edit screen receives the same card, id 3, and the detail screen closes behind it.
        assertEquals(3, (intent.getSerializableExtra("card_data") as CardData).id)
        assertTrue(detail.isFinishing)
    }

    @Test
    fun deleteIsHardWithoutServerIdAndSoftWithOneAndTheListReloads() {
        Pref.setValue(app, "Sync_all_data", true)
        addCard("Passport", serverId = 5)
        addCard("Credit Card")
        val list = launch(HomeActivity::class.java).findViewById<RecyclerView>(R.id.rvCardlist)
        // Newest first, the loop deletes Credit Card, which has no server id, and then Passport,
        // which has server id 5. The list holds Passport after the first delete and nothing after
        // the second.
        for ((card, left) in db.allCardDatas.zip(listOf(listOf("Passport"), listOf()))) {
            val detail = open(card)
            option(detail, 1)
            (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertTrue(detail.isFinishing)
            assertEquals(left, listed(list))
        }
        // Only the soft-deleted card remains for sync: card_id 5 with is_delete "1". The card
        // without a server id left no row.
        val rows = db.getResults()
        assertEquals(1, rows.length())
        assertEquals(5, rows.getJSONObject(0).getInt("card_id"))
        assertEquals("1", rows.getJSONObject(0).getString("is_delete"))
    }
}
