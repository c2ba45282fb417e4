/*
 * Hosts a visitor search screen: the user types a query and submits it from the keyboard, and the
 * presenter's results fill a list. Tapping a visitor asks the presenter to save it. The presenter
 * is created in onCreate and answers through the SearchVisitorContract.View methods: it binds
 * visitors, toggles the refresh spinner and finally calls navigateToMessage, which hands the
 * chosen visitor back to the calling screen as an activity result. The search field's listeners
 * are attached in onApplyTheme, so input is only handled once a theme has been applied. If no
 * active app edition can be read, the screen redirects and closes before loading anything.
 */
package com.dalnobex.event.ui.directory.search

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.ui.base.BaseActivity

import java.io.Serializable

class SearchVisitorActivity : BaseActivity(), SearchVisitorContract.View {

    var adapter: VisitorListAdapter? = null
    private lateinit var rvVisitor: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var editSearch: EditText
    private lateinit var imgClear: ImageView
    var presenter: SearchVisitorContract.Presenter? = null

    /**
     * Clicks on rows whose item is not a VisitorInfo are ignored. For a visitor, the presenter
     * receives the current edition id together with the item.
     */
    private val onVisitorItemClickListener = OnRecyclerViewClickListener { item, _, _, _ ->
        if (item is VisitorInfo) {
            presenter?.saveVisitor(selectedAppEditionId, item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_visitor)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        rvVisitor = findViewById(R.id.rv_visitor)
        editSearch = findViewById(R.id.edit_search)
        imgClear = findViewById(R.id.img_clear)
        // Setting null empties the field; once the watcher from onApplyTheme is attached, that
        // change hides this button again.
        imgClear.setOnClickListener { editSearch.setText(null) }

        adapter = VisitorListAdapter(this, onVisitorItemClickListener)
        rvVisitor.layoutManager = LinearLayoutManager(this)
        rvVisitor.adapter = adapter

        // Create the Presenter
        presenter = SearchVisitorPresenter(this)

        // Load the active app edition
        try {
            // If reading the active edition throws, the user is sent to pick one and the method
            // returns early, so no edition detail is requested with a missing id.
            this.selectedAppEditionId = appPreferenceManager.activeAppEditionId
        } catch (e: Exception) {
            navigateToExSelectionAffinity()
            finish()
            return
        }

        getAppEditionDetail(this.selectedAppEditionId)
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)

        adapter?.setPrimaryColor(appEdition.getPrimaryColorInt())

        // The clear button is shown only while the field holds text. INVISIBLE rather than GONE
        // keeps its layout space, so the field does not shift.
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.isNotEmpty() == true) {
                    imgClear.visibility = View.VISIBLE
                } else {
                    imgClear.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Search runs only on the keyboard's Search or Done action, not on each keystroke. The
        // keyboard is hidden, the current text goes to the presenter, and true marks the action as
        // consumed. Any other action returns false so it gets default handling.
        editSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE
            ) {
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0);
                presenter?.searchVisitor(editSearch.text.toString())
                return@setOnEditorActionListener true
            }
            false
        }
    }

    override fun onBindVisitors(list: List<VisitorInfo>) {
        adapter?.addItems(list)
    }

    override fun navigateToMessage(visitorInfo: VisitorInfo) {
        val intent = Intent()
        // The registration id and full name go back to the screen that started this one under
        // these two extra keys, and the screen then closes.
        intent.putExtra("VISITOR_REG_ID", visitorInfo.registrationId as Serializable?)
        intent.putExtra("MSG_RECEIVED_FROM_NAME", visitorInfo.fullName)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun setRefreshing(refreshing: Boolean) {
        // The layout is enabled only while loading, so the user cannot pull to refresh; it serves
        // purely as a progress spinner driven by the presenter.
        swipeRefreshLayout.isRefreshing = refreshing
        swipeRefreshLayout.isEnabled = refreshing
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Check for the activity back command from the toolbar at the top
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }

        // Return default menu option
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // finishAfterTransition exists only from Lollipop on, so older devices simply finish.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish()
        } else {
            finishAfterTransition()
        }
    }

}
