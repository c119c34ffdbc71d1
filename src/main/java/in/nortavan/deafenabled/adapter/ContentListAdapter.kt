/*
 * Shows content items in a RecyclerView, using the category row layout, and turns a tap into an
 * in-app broadcast that asks for the video detail screen. mainSubCategoryList is the full set that
 * the title filter reads from, and subCategoryList is the shown list that positions and clicks
 * refer to. Each row's position sits in its view tag, so onClick, the one listener all rows share,
 * can find the tapped item. Filter results replace the shown list on the main thread, refresh the
 * rows and are reported to eventListener.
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
import `in`.nortavan.deafenabled.beans.Content
import `in`.nortavan.deafenabled.interfaces.OnEventListner
import `in`.nortavan.deafenabled.utils.Utils
import java.io.Serializable

class ContentListAdapter(val context: Context, var mainSubCategoryList: MutableList<Content>?, var eventListener: OnEventListner): RecyclerView.Adapter<ContentListAdapter.MyViewHolder>(), View.OnClickListener, Filterable {

    var subCategoryList : MutableList<Content>? = mutableListOf()

    init {
        subCategoryList?.addAll(mainSubCategoryList as Collection<Content>)
        Log.d("List", mainSubCategoryList.toString())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return subCategoryList?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val imageId = subCategoryList?.get(position)?.imageId
        Utils.loadImage(context, imageId, holder.iv_categoryImage, R.mipmap.ic_launcher)
        holder.tv_categoryName.text = subCategoryList?.get(position)?.contentTitle
        // onClick reads this back as an index into subCategoryList.
        holder.linear_item_main.tag = position
        holder.linear_item_main.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val index = v?.tag as Int
        // The broadcast carries the tapped item, the shown list and the item's category id; if a
        // value is not Serializable, its cast throws a ClassCastException.
        val intent = Intent("in.nortavan.deafenabledOPEN_FRAGMENT")
        intent.putExtra("DATA", "SUB_CATEGORY_DETAILS_VIDEO")
        intent.putExtra("SUB_DATA", subCategoryList?.get(index) as Serializable?)
        // This is the shown list, so after a search only the matching items travel with the
        // intent, not the full set.
        intent.putExtra("CONTENT_LIST", subCategoryList as Serializable)
        intent.putExtra("CATEGORY_ID",subCategoryList?.get(index)?.categoryId as Serializable?)
        // The intent is built for any view, but only a row click sends it.
        when(v.id){
            R.id.linear_item_main -> {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val iv_categoryImage : ImageView = itemView.findViewById(R.id.iv_categoryImage)
        val tv_categoryName : TextView = itemView.findViewById(R.id.tv_categoryName)
        val linear_item_main : LinearLayout = itemView.findViewById(R.id.linear_item_main)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // This runs on the filter thread, so the matches go into a new list, and the shown
                // list changes only in publishResults, on the main thread.
                val filteredList = mutableListOf<Content>()
                // A null or empty query returns every item. Otherwise titles are matched
                // case-insensitively as substrings across the full list, so "ice" keeps "Police"
                // and "Ice cream", and items with a null title are left out.
                if (TextUtils.isEmpty(constraint)) {
                    filteredList.addAll(mainSubCategoryList as Collection<Content>)
                }
                else {
                    mainSubCategoryList?.forEach { content ->
                        content.contentTitle?.let { contentName ->
                            if (contentName.contains(constraint ?: "", true)) {
                                filteredList.add(content)
                            }
                        }
                    }
                }

                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                subCategoryList = results?.values as MutableList<Content>
                notifyDataSetChanged()
                // The listener gets code 0 and the new shown list after the rows refresh.
                eventListener.onEvent(0, subCategoryList)
            }
        }
    }

}
