/*
 * Shows a list of Content items as clickable text rows and reports which row was tapped to the
 * OnEventListner. onBindViewHolder stores each row's position in its TextView tag and makes the
 * adapter the click listener, so onClick reads the tag back and passes it on with the view id.
 */
package `in`.nortavan.deafenabled.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import `in`.nortavan.deafenabled.R
import `in`.nortavan.deafenabled.beans.Content
import `in`.nortavan.deafenabled.interfaces.OnEventListner

class RelatedSubCategoriesAdapter(
        val context: Context?,
        var subCategoryList: List<Content>?,
        var subCategory: Content?,
        val eventListner: OnEventListner
) :
        RecyclerView.Adapter<RelatedSubCategoriesAdapter.MyViewHolder>(), View.OnClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_related_items_textview, parent, false)
        return MyViewHolder(view)
    }

    /**
     * A null list counts as empty, so no rows are shown.
     */
    override fun getItemCount(): Int = subCategoryList?.size ?: 0

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The currently shown sub category is hidden from its own related list
        if (subCategory?.contentId == subCategoryList?.get(position)?.contentId) {
            // The hidden row still counts in getItemCount, and only its text view collapses, so
            // positions still match subCategoryList.
            holder.textView.visibility = View.GONE
        } else {
            holder.textView.visibility = View.VISIBLE
            holder.textView.text = subCategoryList?.get(position)?.contentTitle
        }
        // The tag is set on hidden rows too, so every tag holds the index it was bound at.
        holder.textView.tag = position
        holder.textView.setOnClickListener(this)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_name)
    }

    override fun onClick(v: View) {
        val position = v.tag as Int

        when (v.id) {
            R.id.tv_name -> {
                eventListner.onEvent(v.id, position)
            }
        }
    }

}
