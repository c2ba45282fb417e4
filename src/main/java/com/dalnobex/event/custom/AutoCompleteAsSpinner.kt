/*
 * A text field that behaves like a dropdown picker. On focus it hides the keyboard and removes its
 * key listener so nothing can be typed, and a short tap toggles the suggestion list. isPopup
 * tracks whether the list is open; showDropDown, dismissDropDown, item clicks and focus loss keep
 * it current. populateCustomSpinner installs an adapter over HasName items that filters by
 * lowercase name substring and forwards picks to an ItemClickListener.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat
import com.dalnobex.event.R
import com.dalnobex.event.inetrfaces.HasName
import java.util.Calendar
import java.util.Locale

class AutoCompleteAsSpinner : AppCompatAutoCompleteTextView,
    AdapterView.OnItemClickListener {

    /**
     * True while this view believes its dropdown is open. onTouchEvent resets it when the popup
     * was closed some other way.
     */
    private var isPopup = false
    private var startClickTime: Long = 0
    /**
     * Taps shorter than this many milliseconds count as clicks; longer presses don't toggle the
     * list.
     */
    private val maxClickDuration = 200

    constructor(context: Context) : super(context) {
        setOnItemClickListener(this)
        setThreshold(1)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setOnItemClickListener(this)
        setThreshold(1)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setOnItemClickListener(this)
        setThreshold(1)
    }

    /**
     * Always true, so the full list can show with no typed text despite the threshold of 1.
     */
    override fun enoughToFilter(): Boolean = true

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused) {
            try {
                // Runs the adapter's filter with an empty constraint so every item is available.
                // Any exception is logged and ignored.
                performFiltering("", 0)
            } catch (e: Exception) {
                Log.e("AutoCompleteSpi", "Error catch $e")
            }
            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(windowToken, 0)
            // Clearing the key listener makes the text non-editable, so the field can only be set
            // by picking an item.
            keyListener = null
            dismissDropDown()
        } else {
            isPopup = false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startClickTime = Calendar.getInstance().timeInMillis
            }
            MotionEvent.ACTION_UP -> {
                Log.d("ASSpinner", "onTouchEvent: $isPopup ${isPopupShowing}")
                // Elapsed time since ACTION_DOWN. For example, a 150 ms tap is under the 200 ms
                // limit and toggles the list, while a 300 ms press does nothing here.
                val clickDuration = Calendar.getInstance().timeInMillis - startClickTime
                // If the popup closed on its own, the flag would be stale and the next tap would
                // dismiss instead of open; this resyncs it.
                if (!isPopupShowing && isPopup) {
                    isPopup = false
                }
                if (clickDuration < maxClickDuration) {
                    if (isPopup) {
                        dismissDropDown()
                        isPopup = false
                    } else {
                        requestFocus()
                        showDropDown()
                        isPopup = true
                        performClick()
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    override fun setCompoundDrawablesWithIntrinsicBounds(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        var drawable = right
        // Whatever right drawable is passed is replaced by the dropdown icon when it loads. Alpha
        // 128 is half opacity, and mutate keeps that change off other users of the same drawable.
        ContextCompat.getDrawable(context, R.drawable.ic_dropdown)?.let {
            it.mutate().alpha = 128
            drawable = it
        }
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, drawable, bottom)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        isPopup = false
    }

    override fun showDropDown() {
        super.showDropDown()
        isPopup = true
    }

    override fun dismissDropDown() {
        super.dismissDropDown()
        isPopup = false
    }
    /**
     * Replaces the adapter, and also the item click listener set in the constructors.
     */
    fun <T: HasName> populateCustomSpinner(eventList: List<T>, itemClickListener: ItemClickListener<T>) {
        setAdapter(object : ArrayAdapter<T>(context, 0, eventList) {
            private val eventListFull = eventList
            private val eventFilter: Filter = object : Filter() {
                override fun performFiltering(constraint: CharSequence): FilterResults {
                    val results = FilterResults()
                    val suggestions: MutableList<T> = mutableListOf()
                    if (constraint.isEmpty()) {
                        suggestions.addAll(eventListFull)
                    } else {
                        // Lowercases with an English locale so matching doesn't depend on the
                        // device language. It also trims characters at or below space, so " Derm"
                        // matches "Dermatology".
                        val filteredValue = constraint.toString().lowercase(Locale.ENGLISH).trim { it <= ' ' }
                        for (item in eventListFull) {
                            if (item.name.lowercase(Locale.ENGLISH).contains(filteredValue)) {
                                suggestions.add(item)
                            }
                        }
                    }
                    results.values = suggestions
                    results.count = suggestions.size
                    return results
                }
                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    clear()
                    // Replaces the adapter's items with the filtered list; a null result leaves
                    // the adapter empty.
                    results?.values?.let { addAll(it as MutableList<T>) }
                    notifyDataSetChanged()
                }
                override fun convertResultToString(resultValue: Any): CharSequence {
                    val item = resultValue as T
                    return item.name
                }
            }
            override fun getFilter(): Filter {
                return eventFilter
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var view = convertView
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_custom_spinner, parent, false)
                }
                val spinnerTextView = view!!.findViewById<TextView>(R.id.spinnerText)
                val item = getItem(position)
                item?.let {
                    spinnerTextView.text = item.name
                }
                return view
            }
            override fun getDropDownView(position: Int, convertView: View, parent: ViewGroup): View {
                val dropDownView = super.getDropDownView(position, convertView, parent)
                val layoutParams = dropDownView.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                return dropDownView
            }
        })
        // Reads the picked item from the adapter's current filtered list by position, then passes
        // id before position to the listener.
        setOnItemClickListener { parent, view, position, id ->
            val item = parent.getItemAtPosition(position) as T
            itemClickListener.onItemClick(parent, view, id, position, item)
        }
    }
}
