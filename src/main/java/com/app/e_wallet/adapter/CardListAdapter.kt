/*
 * Shows a list of cards as image rows, each decoded from a card's image_1 bytes, and hands the
 * card of a tapped row to the OnCardClick callback given at construction. RecyclerView asks
 * getItemCount for the size, onCreateViewHolder for new rows and onBindViewHolder to fill a row
 * for a position. The adapter keeps the caller's list object itself, not a copy.
 */
package com.app.e_wallet.adapter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.app.e_wallet.R
import com.app.e_wallet.fragment.CardListFragment
import com.app.e_wallet.model.CardData

import java.util.ArrayList

class CardListAdapter(fragment: CardListFragment, allCardDatas: ArrayList<CardData>, activity: FragmentActivity,mOnCardClick:OnCardClick)  : RecyclerView.Adapter<CardListAdapter.MyViewHolder>() {

    private var fragment: CardListFragment

    private var cardDataList = ArrayList<CardData>()
    private var mOnCardClick : OnCardClick
    private var mContext : FragmentActivity
    init {
        this.fragment = fragment
        this.cardDataList = allCardDatas
        this.mContext = activity
        this.mOnCardClick = mOnCardClick
    }
    /**
     * Callback through which the host learns which card's row was tapped.
     */
    interface OnCardClick {
        fun OnCardClickListener(cardData : CardData)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once when the holder is made, then reused for every card later bound to this
         * row.
         */
        var imgCard: ImageView? =   itemView.findViewById(R.id.imgCard) as ImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardListAdapter.MyViewHolder {
        // Passing parent with attachToRoot false gives the row its layout parameters from parent
        // while RecyclerView attaches the row itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.raw_card_list, parent, false)
        return MyViewHolder(v)
    }

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: CardListAdapter.MyViewHolder, position: Int) {
        // A missing or zero-length image_1 is not decoded, and the image view is cleared of the
        // card that the row showed before.
        if (cardDataList[position].image_1!=null && cardDataList[position].image_1!!.size>0){
            val bitmap: Bitmap = BitmapFactory.decodeByteArray(cardDataList[position].image_1, 0, cardDataList[position].image_1!!.size)
            holder.imgCard!!.setImageBitmap(bitmap)
        } else {
            holder.imgCard!!.setImageDrawable(null)
        }
        // Replaced on each bind, so a recycled row reports the card it now shows rather than an
        // earlier one.
        holder.itemView.setOnClickListener {
            mOnCardClick.OnCardClickListener(cardDataList[position])
        }

    }

    override fun getItemCount(): Int {
        return cardDataList.size
    }
}
