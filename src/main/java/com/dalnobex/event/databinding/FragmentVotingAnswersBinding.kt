/*
 * Binds the voting-answers layout by finding all six views in bind and passing them to the private
 * constructor in parameter order. inflate has no default arguments, so callers always pass a
 * parent and an attach flag.
 */
package com.dalnobex.event.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.viewbinding.ViewBinding
import com.dalnobex.event.R
import com.dalnobex.event.custom.MyViewPager

/** View binding of layout fragment_voting_answers, as the generator writes it. */
class FragmentVotingAnswersBinding private constructor(
    private val rootView: LinearLayout,
    val btnNext: AppCompatButton,
    val btnPrev: AppCompatButton,
    val layoutFooter: LinearLayout,
    val myViewPager: MyViewPager,
    val textPageCount: TextView,
    val textSubject: TextView
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentVotingAnswersBinding {
            // Inflating with attach false and adding by hand afterwards keeps the parent's layout
            // params without adding the view twice.
            val root = inflater.inflate(R.layout.fragment_voting_answers, parent, false)
            // A null parent skips the add, even when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The arguments must stay in the constructor's order, and a non-LinearLayout root throws
         * ClassCastException.
         */
        @JvmStatic
        fun bind(rootView: View) = FragmentVotingAnswersBinding(
            rootView as LinearLayout, rootView.findViewById(R.id.btn_next), rootView.findViewById(R.id.btn_prev),
            rootView.findViewById(R.id.layout_footer), rootView.findViewById(R.id.my_view_pager),
            rootView.findViewById(R.id.text_page_count), rootView.findViewById(R.id.text_subject)
        )
    }
}
