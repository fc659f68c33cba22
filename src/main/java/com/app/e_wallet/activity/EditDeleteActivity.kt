/*
 * Lets the user pick a category and capture up to two card photos, then stores the card through
 * DatabaseHandler. onCreate fills the spinner from the "CatArray" preference and, when an existing
 * card came in the intent, preselects its category and shows its images. Tapping either image
 * opens the camera and records in slot which image the result belongs to. onActivityResult
 * compresses the returned picture to JPEG and keeps it in image1 or image2. save requires a real
 * category, then either inserts a new card or updates the existing one, and finishes.
 */
package com.app.e_wallet.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.app.e_wallet.R
import com.app.e_wallet.adapter.MySpinnerAdapter
import com.app.e_wallet.database.DatabaseHandler
import com.app.e_wallet.model.CardData
import com.app.e_wallet.utility.Constants
import com.app.e_wallet.utility.Pref
import com.app.e_wallet.utility.Utils
import java.io.ByteArrayOutputStream

/**
 * Edits the card passed as "card_data", or adds a new card when there is none: a category from
 * "CatArray" and two images taken with the camera.
 */
class EditDeleteActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Null means add mode; save branches on it.
     */
    private var cardData: CardData? = null
    private var spCategory: Spinner? = null
    private var imgCard1: ImageView? = null
    private var imgCard2: ImageView? = null
    /**
     * JPEG bytes of the two images. They start as the card's stored images and are replaced by
     * each capture, so an untouched slot keeps its old image when saved.
     */
    private var image1: ByteArray? = null
    private var image2: ByteArray? = null
    /** The image slot, 1 or 2, that the camera was opened for. */
    private var slot = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_delete)
        spCategory = findViewById<View>(R.id.spCategory) as Spinner
        imgCard1 = findViewById<View>(R.id.imgCard1) as ImageView
        imgCard2 = findViewById<View>(R.id.imgCard2) as ImageView
        imgCard1!!.setOnClickListener(this)
        imgCard2!!.setOnClickListener(this)
        findViewById<View>(R.id.imgBack).setOnClickListener(this)
        findViewById<View>(R.id.btnSave).setOnClickListener(this)

        // The first entry, "Select Category", stands for no category.
        val categories = Pref.getValue(this, "CatArray", "").replace("[", "").replace("]", "")
                .split(",").filter { it.isNotEmpty() }.map { it.trim() }
        // The list above strips brackets, splits on commas and trims. For example, "[Select
        // Category, Credit Card]" becomes Select Category and Credit Card, and position 0 is the
        // placeholder.
        val adapter = MySpinnerAdapter(this, android.R.layout.simple_spinner_item, categories)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spCategory!!.adapter = adapter

        cardData = intent.getSerializableExtra("card_data") as CardData?
        if (cardData != null) {
            (findViewById<View>(R.id.tvTitle) as TextView).text = getString(R.string.edit_card)
            // indexOf gives -1 for a category missing from the list. max turns that into 0, the
            // placeholder, so save will then ask for a category.
            spCategory!!.setSelection(Math.max(categories.indexOf(cardData!!.category.trim()), 0))
            image1 = cardData!!.image_1
            image2 = cardData!!.image_2
            showImage(imgCard1!!, image1)
            showImage(imgCard2!!, image2)
        }
    }

    private fun showImage(imageView: ImageView, image: ByteArray?) {
        if (image != null && image.size > 0) {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.size))
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> onBackPressed()
            R.id.imgCard1, R.id.imgCard2 -> {
                slot = if (v.id == R.id.imgCard1) 1 else 2
                // The answer comes back in onActivityResult under this request code. slot is set
                // first so the picture lands in the tapped image.
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constants.CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
            }
            R.id.btnSave -> save()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The capture intent carries no output location, so the picture arrives as a small Bitmap
        // under the "data" extra. A cancelled capture gives no bitmap and nothing changes.
        val bitmap = data?.extras?.get("data") as Bitmap?
        if (requestCode == Constants.CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && bitmap != null) {
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            if (slot == 1) {
                image1 = stream.toByteArray()
                showImage(imgCard1!!, image1)
            } else {
                image2 = stream.toByteArray()
                showImage(imgCard2!!, image2)
            }
        }
    }

    private fun save() {
        // Position 0 is the placeholder, and an empty spinner reports a negative position. Both
        // are refused.
        if (spCategory!!.selectedItemPosition <= 0) {
            Utils.displayToast(this, "Please select category", Toast.LENGTH_SHORT)
            return
        }
        val category = spCategory!!.selectedItem.toString()
        val db = DatabaseHandler(this)
        if (cardData == null) {
            // Uses the chosen category and the captured images. A slot never captured is stored as
            // null.
            db.addCard(CardData(0, 0, category, image1, image2, 1, 0, 0))
        } else {
            cardData!!.category = category
            cardData!!.image_1 = image1
            cardData!!.image_2 = image2
            // A card that the server has not given an id yet stays a pending add.
            if (cardData!!.server_id != 0) {
                // Only a card known to the server gets the update flag. For example, a card with
                // server_id 5 gets is_update 1, while one with server_id 0 keeps its flags as they
                // were.
                cardData!!.is_update = 1
            }
            db.updateCardData(cardData)
        }
        // Returns to the previous screen after either an add or an update.
        finish()
    }
}
