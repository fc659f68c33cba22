/*
 * Checks DatabaseHandler's sync bookkeeping on four cards: one synced, one pending add, one
 * pending update and one soft-deleted. getResults should export only the rows with a pending flag,
 * and the readers should hide the soft-deleted row. The three cleanup calls, run in order, should
 * empty the export step by step.
 */
package com.app.e_wallet

import com.app.e_wallet.model.CardData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseHandlerTest {

    /** A synced card (server 3), a pending add, a pending update (server 4) and a soft-deleted card (server 5). */
    @Before
    fun fourCards() {
        addCard("Synced", serverId = 3)
        db.addCard(CardData(0, 0, "Added", byteArrayOf(1, 2), null, 1, 0, 0))
        db.addCard(CardData(0, 4, "Updated", null, null, 0, 1, 0))
        addCard("Deleted", serverId = 5)
        // Looked up through allCardDatas because the card's stored id is known only after addCard;
        // this runs before the soft delete hides the row.
        db.updateDeleteData(db.allCardDatas.first { it.category == "Deleted" })
    }

    private fun categories(cards: List<CardData>) = cards.map { it.category }

    @Test
    fun getResultsExportsOnlyPendingRows() {
        val rows = db.getResults()
        // The synced card has no pending flag, so three of the four rows are exported, in the
        // order they were added: the add, the update, the delete.
        assertEquals(3, rows.length())
        val added = rows.getJSONObject(0)
        assertEquals(listOf<Any>(0, "Added", "1", "0", "0", "AQI="), listOf(added.getInt("card_id"), added.getString("category"),
            added.getString("is_create"), added.getString("is_update"), added.getString("is_delete"), added.getJSONArray("image").getString(0)))
        assertEquals(listOf("1", "1"), listOf(rows.getJSONObject(1).getString("is_update"), rows.getJSONObject(2).getString("is_delete")))
        assertEquals(0, rows.getJSONObject(1).getJSONArray("image").length())
    }

    @Test
    fun readersHideSoftDeletedRows() {
        // Newest first by default and oldest first in reverse; the two sorted readers order by
        // category name.
        assertEquals(listOf("Updated", "Added", "Synced"), categories(db.allCardDatas))
        assertEquals(listOf("Synced", "Added", "Updated"), categories(db.reverseCardDatas))
        assertEquals(listOf("Added", "Synced", "Updated"), categories(db.atoZCardDatas))
        assertEquals(listOf("Updated", "Synced", "Added"), categories(db.ztoACardDatas))
        assertEquals(listOf<String>(), categories(db.getCategoryFilter("Deleted")))
        assertEquals(listOf<String>(), categories(db.getSearchData("Del")))
    }

    @Test
    fun syncCleanupDropsLocalOnlyAndDeletedRowsAndClearsUpdates() {
        // Expected to drop the pending add, so 3 exported rows become 2. The soft-deleted row
        // stays hidden from readers but is still exported until deleteDeletedData leaves 1, and
        // clearing the update flag leaves none.
        db.deleteDuplicateData()
        assertEquals(listOf("Updated", "Synced"), categories(db.allCardDatas))
        assertEquals(2, db.getResults().length())
        db.deleteDeletedData()
        assertEquals(1, db.getResults().length())
        db.updateIsUpdateData()
        assertEquals("[]", db.getResults().toString())
    }
}
