/*
 * Runs the app's login and card sync against a local HTTP server started for each test, with the
 * JVM proxy properties routing the app's requests to it. startServer also makes AsyncTask work run
 * at once and gives the device an ANDROID_ID. stopServer shuts the server and clears the proxy.
 * api posts form fields straight to Constants.SERVER_URL so a test can seed or read the server's
 * side. localCards prints the local table in a compact form for comparison. The tests cover
 * passcode and fingerprint login, a first sync and the sync button, a sync finishing after a
 * rebuild, a refused user and the no-network path.
 */
import android.Manifest
import android.hardware.fingerprint.FingerprintManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import com.app.e_wallet.R
import com.app.e_wallet.activity.FingerPrintActivity
import com.app.e_wallet.activity.HomeActivity
import com.app.e_wallet.activity.PasscodeActivity
import com.app.e_wallet.addCard
import com.app.e_wallet.app
import com.app.e_wallet.db
import com.app.e_wallet.idle
import com.app.e_wallet.launch
import com.app.e_wallet.pref
import com.app.e_wallet.press
import com.app.e_wallet.started
import com.app.e_wallet.toast
import com.app.e_wallet.utility.Constants
import com.app.e_wallet.utility.Pref
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowPausedAsyncTask

/** The app's login and sync against the stand-in server, reached through the JVM's proxy settings. */
@RunWith(RobolectricTestRunner::class)
class ServerTest {

    private lateinit var server: ApiServer

    @Before
    fun startServer() {
        server = ApiServer.start(0)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port().toString())
        // Each AsyncTask runs as soon as it is executed, so results are in place after idle. The
        // rebuild test replaces this with a queue.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // A device has its own id, which Robolectric leaves unset.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "4f6a2c9e1b7d3a58")
    }

    @After
    fun stopServer() {
        server.stop()
        // Cleared so the proxy does not carry over to later tests in the same JVM.
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    /** Calls the server API as the app does and gives back its answer. */
    private fun api(vararg fields: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val call = OkHttpClient().newCall(Request.Builder().url(Constants.SERVER_URL).post(body).build())
        // A blocking call on the test thread. The body must be one JSON object, or the test fails
        // here.
        return JSONObject(call.execute().body()!!.string())
    }

    /** The user id that the server gives to this device's unique id. */
    private fun userOfThisDevice() = api("action" to "login", "device_id" to
        Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)).getJSONObject("get_authentication").getString("id")

    /** Each local card as "category server_id flags", newest first. */
    private fun localCards() = db.allCardDatas.map { "${it.category} ${it.server_id} ${it.is_add}${it.is_update}${it.is_delete}" }

    @Test
    fun firstPasscodeLogsInAndOpensHome() {
        // With no local passcode, the default four-digit pad takes 1234 twice as setup. The
        // assertions then show a login that stores user 1 and starts HomeActivity.
        press(launch(PasscodeActivity::class.java), "12341234")
        idle()
        assertEquals("1", Pref.getValue(app, "userid", ""))
        // The server has this device's ANDROID_ID on user 1, so the app's login sent the id set in
        // startServer.
        assertEquals("1", userOfThisDevice())
        assertEquals(HomeActivity::class.java.name, started())
    }

    @Test
    fun acceptedFingerprintWithoutUserLogsInAndOpensHome() {
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT)
        // Hardware present and one enrolled fingerprint, so FingerPrintActivity passes both checks
        // and starts listening.
        val sensor = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(1)
        val activity = launch(FingerPrintActivity::class.java)
        // Reports a successful match to the listening handler; the assertions show login, the
        // FINGER_PRINT option, Home, and the screen finishing.
        sensor.authenticationSucceeds()
        idle()
        assertEquals("1", Pref.getValue(app, "userid", ""))
        assertEquals("FINGER_PRINT", Pref.getValue(app, "LoginOption", ""))
        assertEquals("1", userOfThisDevice())
        assertEquals(HomeActivity::class.java.name, started())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstSyncAndSyncButtonExchangeCardsWithTheServer() {
        // Another device logs in first and seeds a Passport card, which the server gives id 1
        // under that user.
        val user = api("action" to "login", "device_id" to "other phone").getJSONObject("get_authentication").getString("id")
        api("action" to "sync_cards", "user_id" to user, "all_data" to "0", "card_data" to
            """[{"card_id":0,"category":"Passport","image":["AQI="],"is_create":"1","is_update":"0","is_delete":"0"}]""")
        pref("userid", user)
        // A local-only card with the add flag, to be uploaded by the sync that runs when Home
        // opens.
        addCard("Credit Card", isAdd = 1)
        val home = launch(HomeActivity::class.java)
        idle()
        // After that first sync, Credit Card was uploaded as server id 2 and Passport downloaded
        // as id 1, both with all flags cleared.
        assertEquals(listOf("Credit Card 2 000", "Passport 1 000"), localCards())
        assertNull(db.allCardDatas[0].image_1)
        // The uploaded card had no image; the downloaded one carries the image stored on the
        // server.
        assertEquals(listOf<Byte>(1, 2), db.allCardDatas[1].image_1!!.toList())

        addCard("Debit Card", isAdd = 1)
        // drop(1) skips the newest row, Debit Card, leaving Credit Card and then Passport.
        val (credit, passport) = db.allCardDatas.drop(1)
        passport.category = "Driving licence"
        passport.is_update = 1
        db.updateCardData(passport)
        db.updateDeleteData(credit)
        // The sync button sends a new card, a rename and a delete together. Afterwards Debit Card
        // has server id 3, the rename is kept under id 1, and Credit Card is gone both locally and
        // on the server.
        home.findViewById<View>(R.id.ivSync).performClick()
        idle()
        assertEquals(listOf("Debit Card 3 000", "Driving licence 1 000"), localCards())
        assertEquals(2, home.findViewById<RecyclerView>(R.id.rvCardlist).adapter!!.itemCount)
        // all_data 1 with an empty card list reads back every card the server holds for this user.
        val onServer = api("action" to "sync_cards", "user_id" to user, "all_data" to "1", "card_data" to "[]").getJSONArray("response")
        assertEquals(listOf("1 Driving licence", "3 Debit Card"),
            (0 until onServer.length()).map { onServer.getJSONObject(it).let { card -> "${card.getInt("id")} ${card.getString("category")}" } })
    }

    @Test
    fun syncEndingAfterTheScreenIsRebuiltStillStoresItsCards() {
        val waiting = ArrayList<Runnable>()
        // Queues AsyncTasks instead of running them, so the sync started by the click is still
        // pending during recreate.
        ShadowPausedAsyncTask.overrideExecutor { waiting.add(it) }
        Pref.setValue(app, "Sync_all_data", true)
        pref("userid", userOfThisDevice())
        addCard("Credit Card", isAdd = 1)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home.get().findViewById<View>(R.id.ivSync).performClick()
        home.recreate()
        // The queued sync runs only after the rebuild, yet its result still reaches the database:
        // Credit Card ends with server id 1 and cleared flags.
        waiting.forEach { it.run() }
        idle()
        assertEquals(listOf("Credit Card 1 000"), localCards())
    }

    @Test
    fun serverRefusalShowsItsMessage() {
        // A user id the server does not know; its refusal text is what the toast shows.
        pref("userid", "42")
        launch(HomeActivity::class.java)
        idle()
        assertEquals("Unknown user", toast())
    }

    @Test
    fun noNetworkSaysInternetNotAvailable() {
        // With no active network, both Home's sync and the passcode login stop with the same
        // toast, and no screen is started.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        pref("userid", "1")
        launch(HomeActivity::class.java)
        assertEquals("Internet not available", toast())
        // Clears the user so the passcode setup needs a login, which needs the network.
        pref("userid", "")
        press(launch(PasscodeActivity::class.java), "12341234")
        assertNull(started())
        assertEquals("Internet not available", toast())
    }
}
