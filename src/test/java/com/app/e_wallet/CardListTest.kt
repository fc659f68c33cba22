/*
 * Tests the card list on HomeActivity: order, empty text, search, the sort dialog and the category
 * filter. setUp sets Sync_all_data and a CatArray with the placeholder plus two categories before
 * any activity starts. open adds cards, then launches Home. click presses a view on Home and
 * choose presses a row in the latest dialog, so each sort step reopens the dialog.
 */
package com.app.e_wallet

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.app.e_wallet.activity.HomeActivity
import com.app.e_wallet.utility.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CardListTest {

    private lateinit var home: HomeActivity
    /**
     * A getter, so it finds the RecyclerView on whichever Home was launched last.
     */
    private val list get() = home.findViewById<RecyclerView>(R.id.rvCardlist)

    @Before
    fun setUp() {
        Pref.setValue(app, "Sync_all_data", true)
        // The same bracketed, comma-separated form that EditDeleteActivity parses.
        pref("CatArray", "[Select Category, Credit Card, Passport]")
    }

    private fun open(vararg categories: String) {
        categories.forEach { addCard(it) }
        home = launch(HomeActivity::class.java)
    }

    private fun click(id: Int) = home.findViewById<View>(id).performClick()

    private fun choose(dialogRow: Int) = ShadowDialog.getLatestDialog().findViewById<View>(dialogRow).performClick()

    @Test
    fun listIsNewestFirstWithEmptyText() {
        open()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tvNotAvailable).visibility)
        // Cards added after launch show up after idle, newest first, and the empty text is hidden.
        listOf("Passport", "Credit Card", "Debit Card").forEach { addCard(it) }
        idle()
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvNotAvailable).visibility)
        assertEquals(listOf("Debit Card", "Credit Card", "Passport"), listed(list))
    }

    @Test
    fun aRowBoundAgainForACardWithoutImageShowsNone() {
        addCard("Passport", image = byteArrayOf(1, 2))
        // Passport, added before open, is older and sits at position 1 with an image; Credit Card
        // is at 0 with none.
        open("Credit Card")
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // One holder bound twice, as recycling does. Binding the imageless card after the imaged
        // one must clear the old picture.
        val row = adapter.createViewHolder(list, 0)
        val image = row.itemView.findViewById<ImageView>(R.id.imgCard)
        adapter.bindViewHolder(row, 1)
        assertNotNull(image.drawable)
        adapter.bindViewHolder(row, 0)
        assertNull(image.drawable)
    }

    @Test
    fun searchByCategoryPrefix() {
        open("Passport", "Credit Card", "Debit Card")
        click(R.id.ivSearch)
        // "cr" matches only Credit Card, so the match ignores case.
        home.findViewById<EditText>(R.id.search_src_text).setText("cr")
        assertEquals(listOf("Credit Card"), listed(list))
        // A second tap hides the search and brings back all three cards.
        click(R.id.ivSearch)
        assertEquals(View.GONE, home.findViewById<View>(R.id.SvSearch).visibility)
        assertEquals(3, listed(list).size)
    }

    @Test
    fun fourSortsAndClear() {
        open("Passport", "Credit Card", "Debit Card")
        // Oldest first is the order the cards were added; the name sorts are alphabetical either
        // way.
        val orders = mapOf(
            R.id.date_previous_current_layout to listOf("Passport", "Credit Card", "Debit Card"),
            R.id.date_current_previous_layout to listOf("Debit Card", "Credit Card", "Passport"),
            R.id.name_a_z_layout to listOf("Credit Card", "Debit Card", "Passport"),
            R.id.name_z_a_layout to listOf("Passport", "Debit Card", "Credit Card"))
        for ((row, order) in orders) {
            click(R.id.llSort)
            choose(row)
            assertEquals(order, listed(list))
        }
        // Reopened after the last choice, the dialog shows the chosen sort, Z to A, in the accent
        // colour.
        click(R.id.llSort)
        val chosen = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.name_z_a)
        assertEquals(home.resources.getColor(R.color.colorAccent), chosen.currentTextColor)
        choose(R.id.tvClearAll)
        // Clear all brings back the three cards; sorted() because the order after clearing is not
        // checked.
        assertEquals(listOf("Credit Card", "Debit Card", "Passport"), listed(list).sorted())
    }

    @Test
    fun filterByCategoryAndTheToastWithoutCategories() {
        open("Passport", "Credit Card")
        click(R.id.llFilter)
        val categories = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.profession_recycleview)
        // Rows 1 and 2 of the filter list line up with Credit Card and Passport in CatArray, each
        // showing only its own card.
        val filtered = tapRows(categories) { listed(list) }
        assertEquals(listOf("Credit Card"), filtered[1])
        assertEquals(listOf("Passport"), filtered[2])
        // With only the placeholder left there is nothing to filter, so a toast shows instead of
        // the dialog.
        pref("CatArray", "[Select Category]")
        click(R.id.llFilter)
        assertEquals("No categories available to filter. Please add category in Settings screen.", toast())
    }
}
