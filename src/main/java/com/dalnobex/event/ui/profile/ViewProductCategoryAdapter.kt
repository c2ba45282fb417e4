/*
 * Shows the user's interest categories as single text rows in the edition's primary colour and
 * reports taps to an optional listener. addItems replaces the whole list, and getCheckedList
 * returns a copy of it.
 */
package com.dalnobex.event.ui.profile

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.product.ProdCategoryResponse.ProductCategoryDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener

/** The product categories the user is interested in, in the edition's colour. */
class ViewProductCategoryAdapter(private val context: Context, private val listener: OnRecyclerViewClickListener?) :
    RecyclerView.Adapter<ViewProductCategoryAdapter.Holder>() {

    private val items = mutableListOf<ProductCategoryDetail>()
    /**
     * Black until the host sets it. It is applied at bind time, so rows bound before a change keep
     * the old colour until they are bound again.
     */
    var primaryColor: Int = Color.BLACK

    /**
     * Replaces rather than appends, so the shown list is exactly the argument.
     */
    fun addItems(list: List<ProductCategoryDetail>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Leaves an empty list and redraws.
     */
    fun removeAll() {
        items.clear()
        notifyDataSetChanged()
    }

    /** Every listed category is a chosen one. */
    fun getCheckedList(): List<ProductCategoryDetail> = items.toList()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.home_row_item_view, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = items[position].name
        holder.title.setTextColor(primaryColor)
        // A tap reports the item with a null parent; with a null listener taps do nothing.
        holder.itemView.setOnClickListener { listener?.onItemViewClick(items[position], null, it, position) }
    }

    /**
     * Holds only the row layout's title view.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.text_title)
    }
}
