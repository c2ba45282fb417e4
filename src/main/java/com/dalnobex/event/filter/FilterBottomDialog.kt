/*
 * Builds a bottom sheet from the filter layout and keeps its list and clear-all text view as
 * public fields, with no adapter or clear-all click handler set here. The constructor tints the
 * clear-all text with the given colour, closes the sheet from the close view and paints the root
 * background white.
 */
package com.dalnobex.event.filter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dalnobex.event.R

class FilterBottomDialog(mPrimaryColor : Int, context: Context) : BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme) {

    /**
     * Both lateinit fields are set in init, so they are ready as soon as the constructor returns.
     */
    lateinit var filtersRecyclerView: RecyclerView
    lateinit var txtClearAll: AppCompatTextView
    init {
        val view = layoutInflater.inflate(R.layout.filter_dynamic_layout,null)
        setContentView(view)
        val parentLayout = view.findViewById<ConstraintLayout>(com.dalnobex.derma032019.R.id.parent_layout)
        filtersRecyclerView = view.findViewById<RecyclerView>(R.id.rv_filters)
        val imgClose = view.findViewById<AppCompatTextView>(com.dalnobex.derma032019.R.id.img_close)
        txtClearAll = view.findViewById<AppCompatTextView>(R.id.txt_clear_all)

        txtClearAll.setTextColor(mPrimaryColor)
        imgClose.setOnClickListener {
            dismiss()
        }
        // The cast throws if the root background is missing or is not a GradientDrawable.
        val shape = parentLayout.background as GradientDrawable
        // setColor changes only the fill, so the drawable's shape and corners stay as they are.
        shape.setColor(ContextCompat.getColor(context, R.color.white))
        //set the recoloured gradient drawable back as the layout background
        parentLayout.background = shape
    }

    /**
     * Only calls show().
     */
    fun showDialog(){
        show()
    }

}
