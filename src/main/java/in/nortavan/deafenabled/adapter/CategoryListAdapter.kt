/*
 * Shows categories in a RecyclerView, turns a tap on a row into an in-app broadcast that asks for
 * the next screen, and narrows the rows by a title search. Two lists are kept: mainCategoriesList
 * is the full set that the filter always reads from, and categoryList is what is shown and what
 * click positions point into. onBindViewHolder stores each row's position in its view tag, and
 * onClick, which every row shares, reads that tag back. Each filter pass replaces categoryList on
 * the main thread, refreshes the rows and reports the new list to eventListener.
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
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import `in`.nortavan.deafenabled.R
import `in`.nortavan.deafenabled.activity.BuyCategoryActivity
import `in`.nortavan.deafenabled.beans.Category
import `in`.nortavan.deafenabled.interfaces.OnEventListner
import `in`.nortavan.deafenabled.utils.Utils
import java.io.Serializable

class CategoryListAdapter(val context: Context, var mainCategoriesList: MutableList<Category>?, var eventListener: OnEventListner): RecyclerView.Adapter<CategoryListAdapter.MyViewHolder>(), View.OnClickListener, Filterable {

    /**
     * Starts as a copy of the full list, so everything shows before any search; each filter result
     * replaces it rather than editing it.
     */
    var categoryList : MutableList<Category>? = mutableListOf()

    init {
        categoryList?.addAll(mainCategoriesList as Collection<Category>)
        Log.d("List", mainCategoriesList.toString())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return MyViewHolder(view)

    }

    override fun getItemCount(): Int {
        return categoryList?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val imageId = categoryList?.get(position)?.imageId
        Utils.loadImage(context, imageId, holder.iv_categoryImage, R.mipmap.ic_launcher)
        holder.tv_categoryName.text = categoryList?.get(position)?.categoryTitle
        // The position is kept in the tag because this adapter is the only click listener for all
        // rows; onClick reads it back to find the tapped category in the shown list.
        holder.linear_item_main.tag = position
        holder.linear_item_main.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val index = v?.tag as Int
        val intent = Intent("in.nortavan.deafenabledOPEN_FRAGMENT")
        when(v.id){
            R.id.linear_item_main -> {
                val result = categoryList?.get(index)?.subtype
                // Only subtype 1 goes straight to content and adds IS_CATEGORY true; a null
                // subtype or any other value, such as 0 or 2, opens the sub-category list instead.
                // Both kinds of intent carry the category id.
                if (result == null || result != 1){
                    intent.putExtra("DATA", "SUB_CATEGORIES")
                    intent.putExtra("CATEGORY_ID",categoryList?.get(index)?.categoryId as Serializable?)
                }
                else {
                    intent.putExtra("DATA", "CONTENT")
                    intent.putExtra("CATEGORY_ID",categoryList?.get(index)?.categoryId as Serializable?)
                    intent.putExtra("IS_CATEGORY",true)
                }
                // LocalBroadcastManager delivers this only to receivers inside this app that are
                // registered for this action.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }
    }

    /**
     * Asks whether to unlock paid categories; Yes opens BuyCategoryActivity, and Cancel only
     * closes the dialog.
     */
    private fun showAlert(){
        AlertDialog.Builder(context)
                .setMessage("This is a paid category would you like to unlock paid categories?")
                .setPositiveButton("Yes") { dialog, which ->
                    val intent = Intent(context, BuyCategoryActivity::class.java)
                    context.startActivity(intent)
                }
                .setNegativeButton("Cancel") { dialog, which ->
                    dialog.cancel()
                }
                .show()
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
                val filteredList = mutableListOf<Category>()
                // A null or empty query brings back every category. Otherwise each title in the
                // full list is matched as a case-insensitive substring, so "an" keeps "Animals"
                // and "Planets", and a category with a null title never matches. Because the
                // search reads mainCategoriesList, a new query is not narrowed by the previous
                // one.
                if (TextUtils.isEmpty(constraint)) {
                    filteredList.addAll(mainCategoriesList as Collection<Category>)
                }
                else {
                    mainCategoriesList?.forEach { category ->
                        category.categoryTitle?.let { categoryName ->
                            if (categoryName.contains(constraint ?: "", true)) {
                                filteredList.add(category)
                            }
                        }
                    }
                }

                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                categoryList = results?.values as MutableList<Category>
                notifyDataSetChanged()
                // The listener is called after the rows refresh, with code 0 and the list that is
                // now shown.
                eventListener.onEvent(0, categoryList)
            }
        }
    }
}
