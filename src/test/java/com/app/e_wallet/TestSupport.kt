package com.app.e_wallet

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.app.e_wallet.activity.ViewCardDetailActivity
import com.app.e_wallet.database.DatabaseHandler
import com.app.e_wallet.model.CardData
import com.app.e_wallet.utility.Pref
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** What the tests share: the app, its main looper, the screens that it starts, its cards. */
val app: Application get() = RuntimeEnvironment.getApplication()

val db: DatabaseHandler get() = DatabaseHandler(app)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
    Robolectric.buildActivity(cls, intent).setup().get()

/** The class name of the next activity that the app started, or null. */
fun started(): String? = shadowOf(app).nextStartedActivity?.component?.className

fun toast(): String? = ShadowToast.getTextOfLatestToast()

fun pref(key: String, value: String) = Pref.setValue(app, key, value)

fun addCard(category: String, serverId: Int = 0, isAdd: Int = 0, image: ByteArray? = null) =
    db.addCard(CardData(0, serverId, category, image, null, isAdd, 0, 0))

/** Binds each row of a list and taps it, as a user would, and gives back what the tap hands on. */
@Suppress("UNCHECKED_CAST")
fun <T> tapRows(list: RecyclerView, tapped: () -> T): List<T> {
    val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return (0 until adapter.itemCount).map {
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, it)
        holder.itemView.performClick()
        tapped()
    }
}

/** The categories of the card list, in order, each read from the detail screen that its tap opens. */
fun listed(list: RecyclerView): List<String> = tapRows(list) {
    val detail = shadowOf(app).nextStartedActivity
    assertEquals(ViewCardDetailActivity::class.java.name, detail.component!!.className)
    (detail.getSerializableExtra("card_data") as CardData).category
}

private fun buttons(view: View): List<Button> = when (view) {
    is Button -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
    else -> emptyList()
}

/** Presses the keys of the passcode pad: digits, and "<" for Del. */
fun press(activity: Activity, keys: String) {
    val pad = buttons(activity.findViewById(R.id.passcodeView))
    for (key in keys) {
        val text = if (key == '<') "Del" else key.toString()
        pad.first { it.text == text }.performClick()
    }
}
