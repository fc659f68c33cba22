/*
 * Shows the cards stored in the local DatabaseHandler in a RecyclerView, and lets the user narrow
 * or reorder them by search text, a category filter dialog or a sort dialog. Each of these paths
 * runs a database query, stores the rows in cardDataList and hands them to setData, which rebuilds
 * the list. onCreateView binds the views, loads every card, wires the search field, registers a
 * receiver that reloads on item changes, and starts the first sync while the "Sync_all_data"
 * preference is still false. SyncCards posts the pending rows to the server on a worker thread.
 * Back on the main thread it stores the returned cards, runs the database cleanup calls and
 * reloads the list.
 */
package com.app.e_wallet.fragment

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Context.INPUT_METHOD_SERVICE
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.app.e_wallet.R
import com.app.e_wallet.activity.ViewCardDetailActivity
import com.app.e_wallet.adapter.CardListAdapter
import com.app.e_wallet.adapter.ProfessionListAdapter
import com.app.e_wallet.customcontrol.UserTextView
import com.app.e_wallet.database.DatabaseHandler
import com.app.e_wallet.model.CardData
import com.app.e_wallet.utility.Constants
import com.app.e_wallet.utility.Pref
import com.app.e_wallet.utility.Utils
import com.google.gson.Gson

import java.io.File
import java.util.Base64
import java.util.Objects

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

class CardListFragment : Fragment(), View.OnClickListener {

    /**
     * The rows last loaded. Every query path replaces this list and then passes it to setData, so
     * it always matches the latest query rather than a merge of several.
     */
    private var cardDataList = ArrayList<CardData>()

    private var tvNotAvailable: TextView? = null
    private var db: DatabaseHandler? = null

    private var categoryArray = ArrayList<String>()

    /**
     * Label of the last sort chosen in openSortDialog. It outlives each dialog, and the block at
     * the end of openSortDialog reads it to highlight that choice again. Only the four labels set
     * by the click handlers match there (case is ignored). The empty start value highlights
     * nothing.
     */
    internal var sorting = ""
    internal var filter_profession = ""
    internal var filter_post = ""
    internal var sort = ""

    /**
     * Each opening of a dialog builds a new Dialog and overwrites its field. The click handlers
     * dismiss through the field, so they act on the dialog opened last.
     */
    private var dialog: Dialog? = null

    private var dialogfilter: Dialog? = null
    private var rvCardlist: RecyclerView? = null
    private var llSort: LinearLayout? = null
    private var llFilter: LinearLayout? = null
    private var SvSearch: SearchView? = null
    private var ivSearch: ImageView? = null
    private var ivSync: ImageView? = null

    private var imageListAdapter: CardListAdapter? = null
    private var professionListAdapter: ProfessionListAdapter? = null
    private var imm: InputMethodManager? = null

    private var image1: ByteArray? = null
    private var image2: ByteArray? = null

    /**
     * Text last submitted with the keyboard action. Closing search and either Clear All reset it
     * to "" and then reload through getSearchData("").
     */
    private var SearchString = ""
    /**
     * Set in onCreateView and set again at the start of each doInBackground. The value read on the
     * worker thread is the one sent in the request.
     */
    private var SyncData: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_card_list, container, false)
        // The !! calls below need the inflated layout to contain each of these ids; a missing id
        // throws a NullPointerException here.
        rvCardlist = view.findViewById(R.id.rvCardlist)
        llSort = view.findViewById(R.id.llSort)
        llFilter = view.findViewById(R.id.llFilter)
        SvSearch = view.findViewById(R.id.SvSearch)
        ivSearch = view.findViewById(R.id.ivSearch)
        ivSync = view.findViewById(R.id.ivSync)
        tvNotAvailable = view.findViewById(R.id.tvNotAvailable)
        llSort!!.setOnClickListener(this)
        llFilter!!.setOnClickListener(this)
        ivSearch!!.setOnClickListener(this)
        ivSync!!.setOnClickListener(this)


        // db must exist before setData, the listeners or SyncCards run, because all of them
        // dereference it with !!.
        db = DatabaseHandler(activity)
        cardDataList = db!!.getAllCardDatas()
        setData(cardDataList)

        // Listens on the SearchView's inner text field directly, so changes are seen as they are
        // typed and not only when the query is submitted.
        val item = SvSearch!!.findViewById<EditText>(R.id.search_src_text)
        item.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Each text change runs a database search and rebuilds the list. Typing "ab" queries
            // twice, first with "a" and then with "ab". SearchString is not changed here; only the
            // editor action below sets it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                cardDataList = db!!.getSearchData(s.toString())
                setData(cardDataList)
            }
        })

        item.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Hides the soft keyboard in two ways: the window's input mode and the
                // InputMethodManager call below.
                activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                SearchString = v.text.toString()
                cardDataList = db!!.getSearchData(SearchString)
                setData(cardDataList)
                imm = activity!!.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm!!.hideSoftInputFromWindow(this@CardListFragment.view!!.windowToken, 0)

                // Returning false reports the action as unhandled, so the default handling for the
                // editor action still runs.
                return false
            }
        })
        item.typeface = Typeface.createFromAsset(resources.assets, "rawline_600.ttf")
        // The filter must list both actions, or registerReceiver would not deliver them to
        // receiverUpdate.
        val intentFilter = IntentFilter()
        intentFilter.addAction("ItemUpdate")
        intentFilter.addAction("ItemAdd")
        // Other screens send the "ItemUpdate" and "ItemAdd" broadcasts to make this list reload.
        // The receiver goes with this view, in onDestroyView.
        activity!!.registerReceiver(receiverUpdate, intentFilter)


        // The pending rows as JSON text. Each sync takes this string anew, so that the rows
        // changed since this view was made go out too.
        SyncData = db!!.getResults().toString()
        var gson = Gson()
        val result = db!!.getResults().toString()
        var arrayList = gson.fromJson(result, ArrayList::class.java)
        Log.e("Data : ", SyncData)

        // The first full sync runs automatically; later syncs are started from the sync button
        if(!(Pref.getValue(activity, "Sync_all_data", false))) {
            // With no network the preference stays false, so the next onCreateView tries the first
            // sync again. The flag is only set inside doInBackground.
            if (Utils.isNetworkConnected(activity)) {
                // The "" argument is passed through to doInBackground, which does not read it.
                SyncCards().execute("")
            } else {
                Utils.displayToast(activity, "Internet not available", Toast.LENGTH_LONG)
            }
        }
        return view
    }

    /**
     * onReceive runs on the main thread. It reloads only while the fragment is added and visible,
     * so a broadcast that arrives while the fragment is hidden leaves the old rows on screen. Any
     * exception from the reload is printed and dropped.
     */
    private val receiverUpdate = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "ItemUpdate" || intent.action == "ItemAdd") {

                try {
                    if (isVisible && isAdded) {
                        cardDataList = db!!.getAllCardDatas()
                        setData(cardDataList)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Splits a comma-separated list, dropping trailing empty entries and trimming each word
    private fun stringToWords(mnemonic: String): ArrayList<String> {
        val words = ArrayList<String>()
        // Example: "a,,b," splits to ["a", "", "b", ""]. Only the trailing empty entry is dropped,
        // giving three words. An empty input splits to [""] and ends as an empty list.
        for (word in mnemonic.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            words.add(word.trim())
        }
        return words
    }

    override fun onClick(v: View?) {

        // v!! throws if the click comes with a null view. Only the four ids wired in onCreateView
        // are handled; any other id does nothing.
        when (v!!.id) {

            R.id.ivSync -> {
                // Manual sync. Once the first sync has set "Sync_all_data", these requests send
                // all_data as 0.
                if (Utils.isNetworkConnected(activity)) {
                    SyncCards().execute("")
                } else {
                    Utils.displayToast(activity, "Internet not available", Toast.LENGTH_LONG)
                }
            }

            R.id.ivSearch -> {
                // The icon toggles the SearchView. Hiding it resets SearchString and reloads
                // through getSearchData(""). The text inside the search field itself is not
                // cleared here.
                if (SvSearch!!.visibility == View.VISIBLE) {
                    SvSearch!!.visibility = View.GONE
                    if (SearchString != "") {
                        SearchString = ""
                    }
                    cardDataList = db!!.getSearchData(SearchString)
                    setData(cardDataList)
                    imm = activity!!.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm!!.hideSoftInputFromWindow(view!!.windowToken, 0)
                } else {
                    SvSearch!!.visibility = View.VISIBLE
                }
            }
            R.id.llFilter -> {
                // CatArray holds a bracketed, comma-separated list. Example: "[x, y]" loses its
                // brackets to become "x, y", which gives two words, so the dialog opens. "[x]"
                // gives one word and shows the toast. At least two entries are needed.
                var data = Pref.getValue(context,"CatArray","")
                data = data.replace("[","")
                data = data.replace("]","")

                if (stringToWords(data).size > 1)
                    openFilterDialog()
                else
                    Utils.displayToast(activity, "No categories available to filter. Please add category in Settings screen.", Toast.LENGTH_LONG)
            }
            R.id.llSort -> openSortDialog()
        }
    }


    private fun openFilterDialog() {

        // Both fields are cleared each time the filter dialog opens.
        filter_profession = ""
        sort = ""
        dialogfilter = Dialog(activity, R.style.DialogSlideAnim)
        dialogfilter!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogfilter!!.setContentView(R.layout.dialog_filter_by)

        val ivSaveData = dialogfilter!!.findViewById(R.id.save_data) as ImageView
        val tvClearAll = dialogfilter!!.findViewById(R.id.tvClearAll) as UserTextView

        tvClearAll.setOnClickListener {
            // Stores -1 under "index" and loads every card. The list is then rebuilt a second time
            // from getSearchData(""), so that second result is the one left on screen.
            Pref.setValue(context, "index", -1)
            cardDataList = db!!.getAllCardDatas()
            setData(cardDataList)
            dialogfilter!!.dismiss()
            SvSearch!!.visibility = View.GONE
            if (SearchString != "")
                SearchString = ""
            cardDataList = db!!.getSearchData(SearchString)
            setData(cardDataList)
            imm = activity!!.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm!!.hideSoftInputFromWindow(view!!.windowToken, 0)
        }
        val rvProfession = dialogfilter!!.findViewById(R.id.profession_recycleview) as RecyclerView
        val tvProfession = dialogfilter!!.findViewById(R.id.profession) as UserTextView
        tvProfession.setTextColor(resources.getColor(R.color.colorAccent))
        dialogfilter!!.setCanceledOnTouchOutside(true)
        dialogfilter!!.setCancelable(true)
        // requireNonNull throws a NullPointerException if the dialog has no window. The three
        // calls below make the dialog full width, as tall as its content, pinned to the bottom of
        // the screen and drawn on a transparent background.
        Objects.requireNonNull<Window>(dialogfilter!!.window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialogfilter!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialogfilter!!.window!!.setGravity(Gravity.BOTTOM)
        dialogfilter!!.window!!.setBackgroundDrawableResource(R.color.transparent)
        rvProfession.layoutManager = LinearLayoutManager(activity)
        // In the callback, an empty item means show every card. Any other value, null included
        // since null is not equal to "", is passed to getCategoryFilter. Both branches dismiss the
        // dialog.
        professionListAdapter = ProfessionListAdapter(activity, false, object : ProfessionListAdapter.ListItemClickListener {
            override fun onCategorySelectClick(item: String?) {

                if (item != "") {
                    cardDataList = db!!.getCategoryFilter(item)
                    setData(cardDataList)
                    dialogfilter!!.dismiss()
                } else {
                    cardDataList = db!!.getAllCardDatas()
                    setData(cardDataList)
                    dialogfilter!!.dismiss()
                }
            }
        })
        rvProfession.adapter = professionListAdapter
        dialogfilter!!.show()
    }

    /**
     * Every call builds a new adapter, layout manager and animator, so the list is rebuilt rather
     * than diffed. An empty list shows tvNotAvailable. A sync that ends after this fragment has
     * left its activity has no list to show.
     */
    fun setData(cardDataList: ArrayList<CardData>) {
        // The activity!! further down depends on this early return.
        if (activity == null) return

        if (cardDataList.size > 0)
            tvNotAvailable!!.visibility = View.GONE
        else
            tvNotAvailable!!.visibility = View.VISIBLE
        // A tap opens ViewCardDetailActivity with the tapped card under the "card_data" extra. For
        // putExtra to accept it, CardData has to be Serializable or Parcelable.
        val onCardClick = object : CardListAdapter.OnCardClick {
            override fun OnCardClickListener(cardData: CardData) {
                val intent = Intent(activity, ViewCardDetailActivity::class.java)
                intent.putExtra("card_data", cardData)
                startActivity(intent)
            }
        }

        // The adapter gets this fragment, the rows and the host activity.
        imageListAdapter = CardListAdapter(this@CardListFragment, cardDataList, activity!!, onCardClick)
        val layoutManager = LinearLayoutManager(activity)
        rvCardlist!!.layoutManager = layoutManager
        rvCardlist!!.itemAnimator = DefaultItemAnimator()
        rvCardlist!!.adapter = imageListAdapter
    }

    private fun openSortDialog() {

        // Each opening builds the dialog and its views again. The highlighted choice is restored
        // from sorting at the end of this method, not kept from the last opening.
        dialog = Dialog(activity, R.style.DialogSlideAnim)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialog_sort_by)

        val tvClearAll = dialog!!.findViewById(R.id.tvClearAll) as UserTextView
        tvClearAll.setOnClickListener {
            cardDataList = db!!.getAllCardDatas()
            setData(cardDataList)
            dialog!!.dismiss()
            SvSearch!!.visibility = View.GONE
            if (SearchString != "")
                SearchString = ""
            cardDataList = db!!.getSearchData(SearchString)
            setData(cardDataList)
            imm = activity!!.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm!!.hideSoftInputFromWindow(view!!.windowToken, 0)
        }

        val ivPToC = dialog!!.findViewById(R.id.p_to_c) as ImageView

        val ivCToP = dialog!!.findViewById(R.id.c_to_p) as ImageView

        val ivZToA = dialog!!.findViewById(R.id.z_to_a) as ImageView

        val ivAtoZ = dialog!!.findViewById(R.id.a_to_z) as ImageView

        val llNameZA = dialog!!.findViewById(R.id.name_z_a_layout) as LinearLayout
        val llNameAZ = dialog!!.findViewById(R.id.name_a_z_layout) as LinearLayout
        val llDatePreviousCurrent = dialog!!.findViewById(R.id.date_previous_current_layout) as LinearLayout
        val llDateCurrentPrevious = dialog!!.findViewById(R.id.date_current_previous_layout) as LinearLayout

        val tvNameZA = dialog!!.findViewById(R.id.name_z_a) as TextView
        val tvNameAz = dialog!!.findViewById(R.id.name_a_z) as TextView
        val tvDatePreviousCurrent = dialog!!.findViewById(R.id.date_previous_current) as TextView
        val tvDateCurrentPrevious = dialog!!.findViewById(R.id.date_current_previous) as TextView
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.setCancelable(true)
        Objects.requireNonNull<Window>(dialog!!.window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.window!!.setBackgroundDrawableResource(R.color.transparent)

        // Each handler sets both labels, loads rows from its own query, recolours the dialog and
        // dismisses it. The recolouring only affects this dialog instance; the next opening
        // repaints from sorting.
        llDatePreviousCurrent.setOnClickListener {
            sorting = "previous to current"
            sort = "prev_current"

            // Oldest first comes from getReverseCardDatas. The newest-first option below uses
            // getAllCardDatas, the same query the default list uses.
            cardDataList = db!!.getReverseCardDatas()
            setData(cardDataList)

            tvDatePreviousCurrent.setTextColor(resources.getColor(R.color.colorAccent))
            tvDateCurrentPrevious.setTextColor(resources.getColor(android.R.color.black))
            tvNameAz.setTextColor(resources.getColor(android.R.color.black))
            tvNameZA.setTextColor(resources.getColor(android.R.color.black))
            ivPToC.setImageResource(R.drawable.blueup)
            ivCToP.setImageResource(R.drawable.blackdown)
            ivAtoZ.setImageResource(R.drawable.blackdown)
            ivZToA.setImageResource(R.drawable.blackup)

            dialog!!.dismiss()
        }
        llDateCurrentPrevious.setOnClickListener {
            sorting = "current to previous"
            sort = "current_prev"

            cardDataList = db!!.getAllCardDatas()
            setData(cardDataList)
            tvDateCurrentPrevious.setTextColor(resources.getColor(R.color.colorAccent))
            tvDatePreviousCurrent.setTextColor(resources.getColor(android.R.color.black))
            tvNameAz.setTextColor(resources.getColor(android.R.color.black))
            tvNameZA.setTextColor(resources.getColor(android.R.color.black))
            ivCToP.setImageResource(R.drawable.bluedown)
            ivPToC.setImageResource(R.drawable.blackup)
            ivAtoZ.setImageResource(R.drawable.blackdown)
            ivZToA.setImageResource(R.drawable.blackup)

            dialog!!.dismiss()
        }

        llNameAZ.setOnClickListener {
            sorting = "a to z"
            sort = "a_z"

            // Name order comes from the database query itself; the list is not sorted in memory.
            cardDataList = db!!.getAtoZCardDatas()
            setData(cardDataList)

            tvNameAz.setTextColor(resources.getColor(R.color.colorAccent))
            tvDateCurrentPrevious.setTextColor(resources.getColor(android.R.color.black))
            tvDatePreviousCurrent.setTextColor(resources.getColor(android.R.color.black))
            tvNameZA.setTextColor(resources.getColor(android.R.color.black))
            ivCToP.setImageResource(R.drawable.blackdown)
            ivPToC.setImageResource(R.drawable.blackup)
            ivAtoZ.setImageResource(R.drawable.bluedown)
            ivZToA.setImageResource(R.drawable.blackup)

            dialog!!.dismiss()
        }

        llNameZA.setOnClickListener {
            sorting = "z to a"
            sort = "z_a"

            // Reverse name order also comes from its own query, getZtoACardDatas.
            cardDataList = db!!.getZtoACardDatas()
            setData(cardDataList)

            tvNameZA.setTextColor(resources.getColor(R.color.colorAccent))
            tvDatePreviousCurrent.setTextColor(resources.getColor(android.R.color.black))
            tvDatePreviousCurrent.setTextColor(resources.getColor(android.R.color.black))
            tvNameAz.setTextColor(resources.getColor(android.R.color.black))
            ivCToP.setImageResource(R.drawable.blackdown)
            ivPToC.setImageResource(R.drawable.blackup)
            ivAtoZ.setImageResource(R.drawable.bluedown)
            ivZToA.setImageResource(R.drawable.blueup)

            dialog!!.dismiss()
        }

        // Repaints the saved choice before show(). Example: after "a to z" was picked, the next
        // opening colours tvNameAz with the accent colour and sets the a-to-z arrow to bluedown.
        if (sorting.equals("previous to current", ignoreCase = true)) {
            tvDatePreviousCurrent.setTextColor(resources.getColor(R.color.colorAccent))
            tvDateCurrentPrevious.setTextColor(resources.getColor(android.R.color.black))
            tvNameAz.setTextColor(resources.getColor(android.R.color.black))
            tvNameZA.setTextColor(resources.getColor(android.R.color.black))
            ivPToC.setImageResource(R.drawable.blueup)
            ivCToP.setImageResource(R.drawable.blackdown)
            ivAtoZ.setImageResource(R.drawable.blackdown)
            ivZToA.setImageResource(R.drawable.blackup)
        } else if (sorting.equals("current to previous", ignoreCase = true)) {
            tvDateCurrentPrevious.setTextColor(resources.getColor(R.color.colorAccent))
            tvDatePreviousCurrent.setTextColor(resources.getColor(android.R.color.black))
            tvNameAz.setTextColor(resources.getColor(android.R.color.black))
            tvNameZA.setTextColor(resources.getColor(android.R.color.black))
            ivCToP.setImageResource(R.drawable.bluedown)
            ivPToC.setImageResource(R.drawable.blackup)
            ivAtoZ.setImageResource(R.drawable.blackdown)
            ivZToA.setImageResource(R.drawable.blackup)
        } else if (sorting.equals("a to z", ignoreCase = true)) {
            tvNameAz.setTextColor(resources.getColor(R.color.colorAccent))
            tvDateCurrentPrevious.setTextColor(resources.getColor(android.R.color.black))
            tvDatePreviousCurrent.setTextColor(resources.getColor(android.R.color.black))
            tvNameZA.setTextColor(resources.getColor(android.R.color.black))
            ivCToP.setImageResource(R.drawable.blackdown)
            ivPToC.setImageResource(R.drawable.blackup)
            ivAtoZ.setImageResource(R.drawable.bluedown)
            ivZToA.setImageResource(R.drawable.blackup)
        } else if (sorting.equals("z to a", ignoreCase = true)) {
            tvNameZA.setTextColor(resources.getColor(R.color.colorAccent))
            tvDatePreviousCurrent.setTextColor(resources.getColor(android.R.color.black))
            tvDatePreviousCurrent.setTextColor(resources.getColor(android.R.color.black))
            tvNameAz.setTextColor(resources.getColor(android.R.color.black))
            ivCToP.setImageResource(R.drawable.blackdown)
            ivPToC.setImageResource(R.drawable.blackup)
            ivAtoZ.setImageResource(R.drawable.blackdown)
            ivZToA.setImageResource(R.drawable.blueup)
        }
        dialog!!.show()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun encoder(filePath: String): String {
        val bytes = File(filePath).readBytes()
        return Base64.getEncoder().encodeToString(bytes)
    }

    /**
     * The request runs off the main thread in doInBackground. Database writes and list updates
     * happen in onPostExecute on the main thread, using this fragment's fields. Preferences and
     * toasts go through the app's context, which stays when the fragment leaves its activity.
     */
    inner class SyncCards : AsyncTask<String?, Void?, Void?>() {
        /**
         * The raw response text. It stays null if the request throws, which leads onPostExecute to
         * show the network error toast.
         */
        internal var res: String? = null
        private var mDialog: Dialog? = null
        /**
         * Read when the task is built, so SyncCards must be created while the fragment is
         * attached; otherwise activity!! throws. Later preference writes and toasts use this
         * context.
         */
        private val appContext = activity!!.applicationContext
        /**
         * Sent as 1 only on the sync that first finds "Sync_all_data" false; every later sync
         * sends 0.
         */
        private var all_data = 0

        override fun onPreExecute() {
            super.onPreExecute()
            // onPostExecute dismisses this dialog whether or not the request succeeded.
            mDialog = Utils.fcreateDialog(activity)
        }

        override fun doInBackground(vararg strings: String?): Void? {
            // Reads the pending rows again here, so rows changed since onCreateView are included.
            SyncData = db!!.getResults().toString()

            Log.e("Sync_data", "user_id : "+Pref.getValue(appContext, "userid", "")+"\n Sync data : "+SyncData)
            val client = OkHttpClient()

            // The flag is stored before the request is sent. If this request then fails, the flag
            // is still true and the next sync sends all_data as 0.
            if(!(Pref.getValue(appContext, "Sync_all_data", false))) {
                all_data = 1
                Pref.setValue(appContext, "Sync_all_data", true)
            }

            // Form fields: the fixed action name, the pending rows as JSON text, the stored user
            // id, and the all_data flag as "0" or "1".
            val body = FormBody.Builder()
                .add("action", "sync_cards")
                .add("card_data", SyncData)
                .add("user_id", Pref.getValue(appContext, "userid", ""))
                .add("all_data", all_data.toString())
                .build()

            Log.e("(All_data)--> ",""+ all_data.toString())

            val request = Request.Builder()
                .url(Constants.SERVER_URL)
                .post(body)

                .build()

            try {
                // execute() blocks this worker thread until the server answers. Any exception is
                // printed and leaves res null, including the NullPointerException from a missing
                // body.
                val response = client.newCall(request).execute()
                val responseBody = response.body()
                res = responseBody!!.string()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        @RequiresApi(Build.VERSION_CODES.O)
        override fun onPostExecute(unused: Void?) {
            super.onPostExecute(unused)
            mDialog!!.dismiss()
            Log.e("Sync Data :FINAL ", ""+res)

            // A null or empty reply skips parsing and shows the error toast.
            if (res != null && res != "") {
                try {
                    // Malformed JSON, a missing "status_code" or a missing "response" throws a
                    // JSONException. The catch below only prints it, so no toast is shown and no
                    // cleanup runs.
                    val jsonObject = JSONObject(res!!)
                    val statusCode = jsonObject.getString("status_code")
                    // getString also turns a numeric 200 into "200", so the status matches whether
                    // the server sends it as a string or a number.
                    if (statusCode == "200") {
                        Utils.displayToast(appContext, "Data Synchronized successfully", Toast.LENGTH_LONG)
                        val response = jsonObject.getJSONArray("response")
                        if (response != null)
                        {

                            if(response.length() > 0) {
                                // Each item gives an id, a category and up to two images taken
                                // from path_base_64 in the first two entries of "images". Any
                                // further images are ignored.
                                for (i in 0..response.length() - 1 step 1) {
                                    val item = response.getJSONObject(i)
                                    val id = item.getString("id")
                                    val category = item.getString("category")
                                    val image = item.getJSONArray("images")
                                    // Reset for each item so that a card with fewer images does
                                    // not keep the bytes of the card before it.
                                    image1 = null
                                    image2 = null

                                    if (image.length() > 0) {
                                        val item1 = image.getJSONObject(0)
                                        image1 = Base64.getDecoder().decode(item1.getString("path_base_64"))
                                    }

                                    if (image.length() > 1) {
                                        val item2 = image.getJSONObject(1)
                                        image2 = Base64.getDecoder().decode(item2.getString("path_base_64"))
                                    }

                                    // id must be a decimal integer string for toInt(); a
                                    // NumberFormatException is not a JSONException and is not
                                    // caught here.
                                    val contact = CardData(0, id.toInt(), category, image1, image2, 0, 0, 0)

                                    db!!.addCard(contact)
                                    // The cleanup and reload run once, after the last card is
                                    // added. With 3 items they run when i is 2.
                                    if (i == response.length() - 1) {
                                        db!!.deleteDuplicateData()
                                        db!!.deleteDeletedData()
                                        db!!.updateIsUpdateData()
                                        cardDataList = db!!.getAllCardDatas()
                                        setData(cardDataList)
                                    }

                                }
                            }
                            else
                            {
                                // An empty response still runs the same cleanup and reload.
                                db!!.deleteDuplicateData()
                                db!!.deleteDeletedData()
                                db!!.updateIsUpdateData()
                                cardDataList = db!!.getAllCardDatas()
                                setData(cardDataList)
                            }

                        } else
                        {
                            db!!.deleteDuplicateData()
                            db!!.deleteDeletedData()
                            db!!.updateIsUpdateData()
                            cardDataList = db!!.getAllCardDatas()
                            setData(cardDataList)
                        }

                    } else {
                        // Any status other than "200" shows the server's message. optString gives
                        // "" when there is no message.
                        Utils.displayToast(appContext, "" + jsonObject.optString("message"), Toast.LENGTH_SHORT)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                Utils.displayToast(appContext, "Network Error Or Error", Toast.LENGTH_SHORT)
            }
        }
    }

    override fun onDestroyView() {
        // Pairs with the registerReceiver in onCreateView, so each created view registers exactly
        // once and unregisters exactly once. activity!! throws if the fragment is no longer
        // attached.
        activity!!.unregisterReceiver(receiverUpdate)
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onDetach() {
        super.onDetach()
    }
}
