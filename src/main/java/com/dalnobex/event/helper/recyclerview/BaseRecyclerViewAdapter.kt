/*
 * Generic RecyclerView adapter base. It holds an inflater, a row list that addItems replaces
 * wholesale, and the primary and action colours subclasses theme rows with. getItemCount and
 * getItem both read that row list.
 */
package com.dalnobex.event.helper.recyclerview

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView

/** List adapter over a copied list of items, themed with the edition's colours. */
abstract class BaseRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder>(
    protected val context: Context,
    protected var recyclerViewClickListener: OnRecyclerViewClickListener? = null
) : RecyclerView.Adapter<VH>() {
    protected val inflater: LayoutInflater = LayoutInflater.from(context)
    open val items: MutableList<T> = ArrayList()

    var mPrimaryColor = Color.BLACK
        /**
         * mPrimaryColor, primaryColor, getMPrimaryColor and setPrimaryColor all read or write the
         * same value. The JvmName renames keep their JVM signatures from clashing.
         */
        @JvmName("mPrimaryColor") get
    protected var mActionColor = Color.BLACK
    var primaryColor: Int
        get() = mPrimaryColor
        @JvmName("assignPrimaryColor") set(value) {
            mPrimaryColor = value
        }

    fun getMPrimaryColor() = mPrimaryColor

    fun setPrimaryColor(color: Int) {
        mPrimaryColor = color
    }

    fun setActionColor(color: Int) {
        mActionColor = color
    }

    /**
     * Clears and copies rather than keeping the caller's list, so later changes to that list do
     * not alter the rows until addItems runs again; then it redraws everything.
     */
    open fun addItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current rows.
     */
    fun getItem(position: Int): T = items[position]

    override fun getItemCount() = items.size
}
