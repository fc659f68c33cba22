/*
 * Shows one stored card passed in through the "card_data" intent extra: its category text, up to
 * two stored images in a swipeable pager with dot indicators, and an options menu to edit or
 * delete it. onCreate prepares the window for edge-to-edge drawing and then calls initialization,
 * which reads the card, builds the image list and wires the listeners. The inner CPagerAdapter
 * decodes each image's bytes into a bitmap page. Editing hands the card to EditDeleteActivity and
 * closes this screen; deleting asks for confirmation, writes through DatabaseHandler and then
 * closes.
 */
package com.app.e_wallet.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.app.e_wallet.R
import com.app.e_wallet.customcontrol.UserTextView
import com.app.e_wallet.database.DatabaseHandler
import com.app.e_wallet.model.CardData
import com.app.e_wallet.utility.Utils

class ViewCardDetailActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Receives clicks from the back and option icons, which are the only views registered with
     * this listener in initialization; the v!! throws if a null view is passed.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.back -> {
                onBackPressed()
                super.onBackPressed()
            }
            R.id.imgOption -> {
                val options = arrayOf<CharSequence>(
                    resources.getString(R.string.edit_card),
                    resources.getString(R.string.delete_card),
                    resources.getString(R.string.cancel)
                )
                val builder = AlertDialog.Builder(this)
                builder.setTitle(resources.getString(R.string.card_options))
                builder.setCancelable(false)
                // The chosen item is matched by comparing its label with the resource strings, not
                // by index, so reordering the options array keeps each action working; if two
                // labels had the same text, the earlier branch would always win.
                builder.setItems(options, DialogInterface.OnClickListener { dialogInterface, i ->
                    if (options[i] == resources.getString(R.string.edit_card)) {
                        editCard()
                    } else if (options[i] == resources.getString(R.string.delete_card)) {
                        deleteCard()
                    } else if (options[i] == resources.getString(R.string.cancel)) {
                        dialogInterface.dismiss()
                    }
                })
                builder.show()
            }
        }
    }


    private fun deleteCard() {
        val builder = android.support.v7.app.AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.app_name))
        builder.setMessage("Are you want to delete this card?")
        // The branch depends only on server_id: a card with server_id 5 goes through
        // updateDeleteData, while a card with server_id 0 goes through deleteCardData. Both
        // branches close the screen afterwards.
        builder.setPositiveButton("Yes") { dialog, which ->
            if (cardData!!.server_id != 0) {
                Log.e("Card_ID", cardData!!.id.toString() + "")
                db!!.updateDeleteData(cardData)
                finish()
            } else {
                Log.e("Card_ID", cardData!!.id.toString() + "")
                db!!.deleteCardData(cardData)
                finish()
            }

        }

        builder.setNegativeButton("No") { dialog, which ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
    }

    private fun editCard() {
        val intent = Intent(this, EditDeleteActivity::class.java)
        // Uses the same "card_data" key that initialization reads, so the edit screen receives the
        // card in the same form.
        intent.putExtra("card_data", cardData)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so leaving the edit screen does not
        // return to these card details.
        finish()
    }

    private var imgOption: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvCategory: TextView? = null
    private var back: ImageView? = null

    private var slidepager: ViewPager? = null
    private var cPagerAdapter: CPagerAdapter? = null
    private var dots: Array<ImageView?>? = null
    private var dotsIndicator: LinearLayout? = null

    /**
     * Stays null until initialization runs. The click and dialog handlers use !! on it and rely on
     * onCreate having set it first.
     */
    var cardData: CardData? = null
    private val filePaths = ArrayList<String>()
    private var db: DatabaseHandler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 19 and 20 only, the status bar is made translucent so the content can extend
        // beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
        }

        // From API 19 on, the layout is allowed to draw behind the status bar while keeping stable
        // insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        // From API 21 on, the translucent flag is cleared and the status bar colour is set to
        // transparent instead, which gives the same edge-to-edge look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_view_card_detail)
        initialization()
    }


    private fun initialization() {

        db = DatabaseHandler(this)
        back = findViewById<View>(R.id.back) as ImageView
        tvTitle = findViewById<View>(R.id.tvTitle) as UserTextView
        slidepager = findViewById<View>(R.id.slidepager) as ViewPager
        dotsIndicator = findViewById<View>(R.id.dotsIndicator) as LinearLayout
        imgOption = findViewById<View>(R.id.imgOption) as ImageView
        tvCategory = findViewById<View>(R.id.tvCategory) as UserTextView
        // The cast throws if the extra is missing or has another type, and category!! throws if
        // the card has no category.
        cardData = intent.getSerializableExtra("card_data") as CardData
        tvCategory!!.text = cardData!!.category!!.trim()
        back!!.setOnClickListener(this)
        imgOption!!.setOnClickListener(this)

        // Images keep the fixed order image_1 then image_2, and null slots are skipped, so the
        // list holds zero to two entries.
        var imageArray = ArrayList<ByteArray>()
        if (cardData!!.image_1 != null) {
            imageArray.add(cardData!!.image_1!!)
        }
        if (cardData!!.image_2 != null) {
            imageArray.add(cardData!!.image_2!!)
        }
        try {

            cPagerAdapter = CPagerAdapter(imageArray, "")
            slidepager!!.adapter = cPagerAdapter

            if (imageArray.size > 0) {
                slidepager!!.currentItem = 0
            }
            dotsIndicator!!.removeAllViews()
            // The dots array is sized to the image count. With one image, dots[0] is created but
            // never added to the layout, so no indicator appears. With two images, the loop below
            // replaces it.
            dots = arrayOfNulls(imageArray.size)
            if (imageArray.size > 0) {
                dots!![0] = ImageView(this)
            }
            // page indicator dots are only shown when there is more than one image
            if (imageArray.size > 1) {
                val mCount = imageArray.size
                for (i in 0 until mCount) {
                    dots!![i] = ImageView(this)
                    if (i == 0) {
                        dots!![i]?.setImageDrawable(resources.getDrawable(R.drawable.selected_item))
                    } else {
                        dots!![i]?.setImageDrawable(resources.getDrawable(R.drawable.nonselected_item))
                    }
                    var params = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    // These margins are raw pixels, not dp.
                    params.setMargins(4, 0, 4, 0)

                    dotsIndicator!!.addView(dots!![i], params)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        slidepager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Re-marks every dot on each page change. For example, with two images and position 1,
            // dots[0] gets nonselected_item and dots[1] gets selected_item. With one image nothing
            // is updated.
            override fun onPageSelected(position: Int) {
                if (imageArray.size > 1) {
                    for (i in 0 until imageArray.size) {
                        if (i == position) {
                            dots!![i]?.setImageDrawable(resources.getDrawable(R.drawable.selected_item))
                        } else {
                            dots!![i]?.setImageDrawable(resources.getDrawable(R.drawable.nonselected_item))
                        }
                    }
                }
            }
        })

    }


    inner class CPagerAdapter(
            var imagesDatasets: ArrayList<ByteArray>,
            var from: String
    ) : PagerAdapter() {
        /**
         * The inflater comes from the enclosing activity's system services, which this inner class
         * can reach.
         */
        var mLayoutInflater: LayoutInflater
        /**
         * These three view fields are overwritten by each instantiateItem call, so they only ever
         * refer to the most recently built page.
         */
        private var addimage: ImageView? = null
        private var deleteimage: FrameLayout? = null
        private var imgpageritem: ImageView? = null


        init {
            mLayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return imagesDatasets.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView: View =
                    mLayoutInflater.inflate(
                            R.layout.pager_item,
                            container,
                            false
                    )


            addimage = itemView.findViewById(R.id.add_image)
            deleteimage = itemView.findViewById(R.id.delete_image)
            imgpageritem = itemView.findViewById(R.id.img_pager_item)
            // The shared pager_item layout has add and delete controls. They are hidden here so
            // the pager only displays images.
            deleteimage!!.visibility = View.INVISIBLE

            addimage!!.visibility = View.INVISIBLE

            if (imagesDatasets.size > 0) {
                val imgByte = imagesDatasets[position]
                // decodeByteArray returns null when the bytes cannot be decoded, which leaves that
                // page's image empty instead of throwing.
                val bmp = BitmapFactory.decodeByteArray(imgByte, 0, imagesDatasets[position].size)
                imgpageritem!!.setImageBitmap(bmp)

            }

            // The inflated view itself is returned as the page key, which is why isViewFromObject
            // compares by identity.
            container.addView(itemView)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
            // The cast assumes the root of pager_item is a FrameLayout; any other root type would
            // throw here when a page is destroyed.
            container.removeView(page as FrameLayout)
        }

        override fun isViewFromObject(view: View, page: Any): Boolean {
            return view === page
        }
    }


}
