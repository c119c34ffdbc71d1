/*
 * Shows a filterable list of SubCategory items, each with an image and a title, and sends a local
 * broadcast with the subCategoryId of a tapped item. The constructor list is kept as the full
 * source and copied into subCategoryList, which is the list the adapter counts and binds. The
 * Filter rebuilds a list from the source for each query, swaps it in and tells the listener.
 * onClick looks up subCategoryList by the position tag that onBindViewHolder writes, so it always
 * reads from the most recently published list.
 */
package `in`.nortavan.deafenabled.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import `in`.nortavan.deafenabled.R
import `in`.nortavan.deafenabled.beans.SubCategory
import `in`.nortavan.deafenabled.interfaces.OnEventListner
import `in`.nortavan.deafenabled.utils.Utils

class SubCategoryListAdapter(
        val context : Context,
        var mainSubCategoryList: List<SubCategory>?,
        var eventListener: OnEventListner
) : RecyclerView.Adapter<SubCategoryListAdapter.MyViewHolder>(), View.OnClickListener, Filterable {

    /**
     * Holds the rows on screen. It starts empty, is filled in init, and is replaced on each
     * publishResults.
     */
    var subCategoryList: MutableList<SubCategory>? = mutableListOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int = subCategoryList?.size?:0


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            // The image and title come from the filtered list, not from mainSubCategoryList, so
            // the rows follow the current search.
            Utils.loadImage(context, subCategoryList?.get(position)?.imageId, holder.iv_categoryImage, R.mipmap.ic_launcher)
            holder.tv_categoryName.text = subCategoryList?.get(position)?.subCategoryTitle
            // The tag is the index into subCategoryList. notifyDataSetChanged after filtering
            // rebinds the rows, so the tags match the new list.
            holder.linear_item_main.tag = position
            holder.linear_item_main.setOnClickListener(this)

    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_categoryImage: ImageView = itemView.findViewById(R.id.iv_categoryImage)
        val tv_categoryName: TextView = itemView.findViewById(R.id.tv_categoryName)
        val linear_item_main: LinearLayout = itemView.findViewById(R.id.linear_item_main)

    }

    init {
        // Copies the full list, so every item is shown before any filtering.
        subCategoryList?.addAll(mainSubCategoryList as Collection<SubCategory>)
        Log.d("List", mainSubCategoryList.toString())
    }

    override fun onClick(v: View?) {
        val position = v?.tag as Int
        val intent =
                Intent("in.nortavan.deafenabledOPEN_FRAGMENT").apply {
                    putExtra("DATA", "CONTENT")
                    putExtra("CATEGORY_ID", subCategoryList?.get(position)?.subCategoryId)
                    putExtra("IS_CATEGORY", false)
                }
        when (v.id) {
            R.id.linear_item_main -> {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }
    }

    override fun getFilter(): Filter {

        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // This runs on the filter thread, so results are built in a new list, rebuilt each
                // time from mainSubCategoryList, which is never changed.
                val filteredList = mutableListOf<SubCategory>()

                // A null or empty query brings back the whole source list.
                if(TextUtils.isEmpty(constraint)){
                    filteredList.addAll(mainSubCategoryList as Collection<SubCategory>)
                }else{
                    mainSubCategoryList?.let {
                        for (item in it){
                            // The match is a case-insensitive substring check. For example, "ap"
                            // keeps both "Apple" and "Grape". Items with a null title are dropped.
                            if(item.subCategoryTitle?.contains(constraint?:"", true) == true)
                                filteredList.add(item)
                        }
                    }
                }
                val filterResult = FilterResults()
                filterResult.values = filteredList
                return filterResult
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The shown list becomes the new one that performFiltering filled.
                subCategoryList = results?.values as MutableList<SubCategory>
                notifyDataSetChanged()
                // Reports the filtered list back to the listener
                eventListener.onEvent(0, subCategoryList)
            }
        }
    }
}
