/*
 * Lists stored categories and lets the user add new ones through a dialog. On create it reads the
 * CatArray preference, strips its brackets and splits it into categoryArray. The Add button opens
 * a dialog whose confirm button checks the name, appends it to categoryArray, writes the whole
 * list back to the same preference and swaps in a new adapter. categoryArray is the in-memory copy
 * that both the duplicate check and the save use, so it must be loaded in onCreate before any
 * dialog is shown.
 */
package com.app.e_wallet.activity

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.app.e_wallet.R
import com.app.e_wallet.adapter.ProfessionListAdapter
import com.app.e_wallet.customcontrol.UserTextView
import com.app.e_wallet.utility.Pref
import com.app.e_wallet.utility.Utils

class CategoryActivity : AppCompatActivity(), View.OnClickListener {

    var category: String? = null
    var categoryArray: ArrayList<String>? = null

    var professionrecycleview: RecyclerView? = null
    private lateinit var professionListAdapter: ProfessionListAdapter
    var tvAdd: TextView? = null
    private var dialogfilter: Dialog? = null
    var imgBack: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // Translucent status bar
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView: View = window.decorView
            val options: Int = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = options
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_category)

        // Removes the brackets that ArrayList.toString() wrote, so "[Passport, Social security
        // card]" becomes "Passport, Social security card" before splitting.
        category = Pref.getValue(this, "CatArray", "").replace("[", "").replace("]", "")
        categoryArray = stringToWords(category!!)

        professionrecycleview = findViewById(R.id.profession_recycleview) as RecyclerView

        tvAdd = findViewById(R.id.tvAdd) as TextView
        tvAdd!!.setOnClickListener(this)


        val mLayoutManager = LinearLayoutManager(this)
        professionrecycleview!!.setLayoutManager(mLayoutManager)
        // The click callback passed here has an empty body, and the same empty callback is used
        // when the adapter is rebuilt after an add.
        professionListAdapter = ProfessionListAdapter(this, true, object : ProfessionListAdapter.ListItemClickListener {
            override fun onCategorySelectClick(item: String?) {
            }

        })

        imgBack = findViewById(R.id.imgBack) as ImageView
        imgBack!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })

        professionrecycleview!!.setAdapter(professionListAdapter)
    }

    /**
     * Splits on commas and trims each piece, so each comma starts a new entry. A blank input gives
     * [""], whose single piece is skipped, so the result is empty. Pieces are length-checked
     * before trimming, so a piece made only of spaces is kept as an empty string.
     */
    private fun stringToWords(mnemonic: String): ArrayList<String> {
        val mnemonicArray = mnemonic.trim(' ').split(",")
        val words = ArrayList<String>()
        for (word in mnemonicArray) {
            if (word.length > 0) words.add(word.trim())
        }
        return words
    }

    /**
     * Compares trimmed names ignoring case, so "credit card " matches a stored "Credit Card". It
     * scans the whole list rather than stopping at the first hit.
     */
    private fun isCategoryExist(mnemonic: String): Boolean {
        var isExist = false
        for (word in categoryArray!!) {
            val res = word.trim()
            if (res.equals(mnemonic.trim(), ignoreCase = true)) {
                isExist = true
            }
        }
        return isExist
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    /**
     * Every click on tvAdd builds a fresh dialog, so its field starts empty each time.
     */
    override fun onClick(v: View?) {
        dialogfilter = Dialog(this, R.style.DialogSlideAnim)
        dialogfilter!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogfilter!!.setContentView(R.layout.dialog_add_category)

        val edtCategoryName = dialogfilter!!.findViewById<EditText>(R.id.edtCategoryName)
        val tvAddCategory = dialogfilter!!.findViewById<UserTextView>(R.id.tvAddCategory)
        tvAddCategory.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Empty input and duplicates keep the dialog open with an error on the field. Only
                // a new name is appended, saved as the full list string, then followed by a
                // rebuilt adapter and dismissal. The name is stored as typed, untrimmed, while the
                // duplicate check trims it.
                if (TextUtils.isEmpty(edtCategoryName.text.toString())) {
                    edtCategoryName.requestFocus()
                    edtCategoryName.setError("Please enter category name")
                } else if (isCategoryExist(edtCategoryName.text.toString())) {
                    edtCategoryName.requestFocus()
                    edtCategoryName.setError("Category name already exist")
                } else {
                    categoryArray!!.add(edtCategoryName.text.toString());
                    Log.e("Array", categoryArray!!.toString())
                    Pref.setValue(this@CategoryActivity, "CatArray", categoryArray!!.toString())
                    professionListAdapter = ProfessionListAdapter(this@CategoryActivity, true, object : ProfessionListAdapter.ListItemClickListener {
                        override fun onCategorySelectClick(item: String?) {
                        }
                    })
                    professionrecycleview!!.setAdapter(professionListAdapter)
                    dialogfilter!!.dismiss()
                }
            }
        })

        dialogfilter!!.show()

    }
}
