/*
 * Binds a list of Sponsor records to RecyclerView rows inflated from item_sponsor, each row
 * showing the sponsor's image through Utils.loadImage and the sponsor's name. The constructor
 * copies the given entries into the adapter's own list, so later adds or removals on the caller's
 * list do not reach it. getItemCount and onBindViewHolder both read that copy, and MyViewHolder
 * looks up the two views once per inflated row so that rebinding reuses them.
 */
package `in`.nortavan.deafenabled.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import `in`.nortavan.deafenabled.R
import `in`.nortavan.deafenabled.beans.Sponsor
import `in`.nortavan.deafenabled.utils.Utils

class SponsorListAdapter(val context: Context, mainSponsorList: List<Sponsor>) :
    RecyclerView.Adapter<SponsorListAdapter.MyViewHolder>() {
    /**
     * Starts as an empty list that init fills, so it is non-null unless a caller later sets it to
     * null.
     */
    var sponsorList: MutableList<Sponsor>? = ArrayList()

    init {
        sponsorList?.addAll(mainSponsorList)
        Log.d("List", mainSponsorList.toString())
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Passing false for attachToRoot leaves adding the row to RecyclerView, which does it
        // itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_sponsor, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is never asked for a position.
        return sponsorList?.size?:0
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
           // R.mipmap.ic_launcher is passed as the last argument, next to an imageId that may be
           // null.
           Utils.loadImage(
                    context,
                    sponsorList?.get(position)?.imageId,
                    holder.iv_categoryImage,
                    R.mipmap.ic_launcher
                )
        holder.tv_categoryName.text = sponsorList?.get(position)?.sponsorName
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_categoryImage: ImageView = itemView.findViewById(R.id.iv_categoryImage)
        val tv_categoryName: TextView = itemView.findViewById(R.id.tv_categoryName)
    }


}
