/*
 * Drives the category screen against the category list that Pref keeps under CatArray. Adding
 * appends a name and closes the dialog. Empty or already used names get a field error and change
 * nothing. Deleting a row and confirming removes its entry.
 */
package com.app.e_wallet

import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.app.e_wallet.activity.CategoryActivity
import com.app.e_wallet.utility.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CategoryTest {

    private lateinit var screen: CategoryActivity

    @Before
    fun open() {
        // Seeded before launch so the screen builds its list from these two entries; every
        // expected string below starts from them.
        pref("CatArray", "[Select Category, Credit Card]")
        screen = launch(CategoryActivity::class.java)
    }

    private fun categories() = Pref.getValue(app, "CatArray", "")

    /** Types a name into the add dialog, taps its Add and gives back the field. */
    private fun add(name: String): EditText {
        screen.findViewById<View>(R.id.tvAdd).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val field = dialog.findViewById<EditText>(R.id.edtCategoryName)
        field.setText(name)
        dialog.findViewById<View>(R.id.tvAddCategory).performClick()
        return field
    }

    @Test
    fun addCategory() {
        add("Library card")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("[Select Category, Credit Card, Library card]", categories())
        // One row per stored entry, Select Category included, so three entries give three rows.
        assertEquals(3, screen.findViewById<RecyclerView>(R.id.profession_recycleview).adapter!!.itemCount)
    }

    @Test
    fun emptyAndDuplicateNamesAreRefused() {
        assertEquals("Please enter category name", add("").error)
        // Spaces around the name and letter case are ignored when matching, so this counts as a
        // copy of Credit Card; the error is read from the field of this second dialog.
        assertEquals("Category name already exist", add(" credit CARD ").error)
        assertEquals("[Select Category, Credit Card]", categories())
    }

    @Test
    fun deleteCategory() {
        val list = screen.findViewById<RecyclerView>(R.id.profession_recycleview)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(row, 0)
        // Binding position 1 into the holder just bound to position 0 rebinds it to Credit Card,
        // as a recycled row would be, so the delete tap below acts on that entry.
        adapter.bindViewHolder(row, 1)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(android.R.id.text1).visibility)
        row.itemView.findViewById<View>(R.id.ivDel).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the confirmation left queued on the main looper before the stored list is
        // read.
        idle()
        assertEquals("[Select Category]", categories())
    }
}
