/*
 * Inflates a fixed test layout as its view and does nothing once the view is created; this
 * fragment never reads the ARG_OBJECT key it declares.
 */
package com.dalnobex.event.ui.voting.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dalnobex.event.R

class DemoObjectFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.test_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    companion object {
        const val ARG_OBJECT = "object"
    }
}
