package com.dalnobex.event.ui.home.home

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.exhibitor.list.ExhibitorListActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.MultiStateView
import com.dalnobex.event.utils.MyCountDownTimer
import com.dalnobex.event.utils.squareprogressbar.SquareProgressView
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.show
import com.dalnobex.event.utils.setEmptySate
import com.dalnobex.event.utils.getActionbarHeight
import com.rd.utils.DensityUtils
import io.realm.RealmResults

class HomeFragment : BaseFragment(), OnRecyclerViewClickListener, View.OnClickListener,
    HomePageActivity.FragmentInterface, ReloadScreen, ReloadAttendees {

    private  lateinit var contentFrame: RelativeLayout
    private  lateinit var multiStateView: MultiStateView

    private lateinit var meetings: RealmResults<Meeting>

    // Counts down for 10 seconds, filling the progress frame, then covers the code again
    private fun handlerTimer(
        params: ConstraintLayout.LayoutParams,
        bitmap: Bitmap,
        squareProgressBar:SquareProgressView,
        codeView: AppCompatImageView,
        overlayLayout: ConstraintLayout
    ): MyCountDownTimer {
        // Runs for 10000 ms with a 1 ms tick interval, so the bar is redrawn as often as the timer
        // can fire.
        val timer = object : MyCountDownTimer(10000L, 1L) {
            override fun onTick(millisUntilFinished: Long) {
                // Remaining milliseconds divided by 100 gives a 0–100 percentage: 10000 ms left
                // gives 100.0, 2500 ms left gives 25.0.
                squareProgressBar.setProgress(millisUntilFinished / 100.0)
            }

            // When the countdown ends, the bar is emptied, the margins are cleared, the bitmap is
            // put back and the overlay is shown again.
            override fun onFinish() {
                squareProgressBar.setProgress(0.0)
                params.setMargins(0, 0, 0, 0)
                codeView.setImageBitmap(bitmap)
                overlayLayout.show()
            }
        }
        // The timer is returned after starting so the caller can keep it and cancel it.
        timer.start()
        return timer
    }

    private fun showEmptyState(title: String) {
        // 2 = empty state
        multiStateView.viewState = 2

        multiStateView.setEmptySate(
            R.drawable.ic_no_exhibitor,
            mPrimaryColor,
            title
        )
        applyBottomMargin(multiStateView)

    }

    private fun showEmptyStateWithCustomLayout(title:String) {
        // The custom empty layout has to be set before the state switch and before the lookups
        // below, because the title and link views only exist inside that layout.
        multiStateView.setEmptyView(R.layout.home_recommended_exhibitor_empty_layout)
        multiStateView.viewState = 2
        val emptyExResourceTitle = multiStateView.findViewById<AppCompatTextView>(R.id.text_ex_tool_title_empty)
        val textViewAllExhibitor = multiStateView.findViewById<AppCompatTextView>(R.id.text_view_all_exhibitor_error)

        emptyExResourceTitle.text = getStringRes(R.string.home_recommended_exhibitor)

        // The link is hidden, so its click listener only matters if the view is shown again
        // somewhere else.
        textViewAllExhibitor.gone()
        textViewAllExhibitor.setOnClickListener {
            val fragment = ExhibitorListActivity()
            (activity as HomePageActivity).showFragment(fragment)
        }

        multiStateView.setEmptySate(
            R.drawable.ic_no_exhibitor,
            mPrimaryColor,
            title
        )
        applyBottomMargin(multiStateView)
    }

    private fun applyBottomMargin(multiStateView: MultiStateView, isMeetingView: Boolean = false) {
        // Bottom margin is 0 dp only when meetings have been loaded, the caller is not the meeting
        // view, and at least one meeting exists; otherwise it is 72 dp. Checking isInitialized
        // first keeps the size read from throwing before meetings is assigned.
        val bottomMargin = if (::meetings.isInitialized && !isMeetingView && meetings.size != 0) {
            0
        } else {
            72
        }

        val params = multiStateView.layoutParams
        // Only FrameLayout and RelativeLayout parents get the margin; any other parent type is
        // left unchanged.
        if (params is FrameLayout.LayoutParams) {
            params.bottomMargin = DensityUtils.dpToPx(bottomMargin)
        } else if (params is RelativeLayout.LayoutParams) {
            params.bottomMargin = DensityUtils.dpToPx(bottomMargin)
        }
    }

    private fun showLoadingState() {
        // 3 = loading state
        multiStateView.viewState = 3
    }

    private fun showContent(multiStateView: MultiStateView) {

        // 0 = content state
        multiStateView.viewState = 0
        val params = multiStateView.layoutParams
        Log.d("ABCD", params.toString())
        if (params is ConstraintLayout.LayoutParams) {
            // A width of 0 in a ConstraintLayout means match-constraint, so the view stretches
            // between its constraints.
            params.width = 0
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin)
            multiStateView.setLayoutParams(params)
        }
        val contentParams = contentFrame.layoutParams
        if (contentParams is ConstraintLayout.LayoutParams) {
            contentParams.width = contentParams.width
            contentParams.height = contentParams.height
            // Keeps the existing left, top and right margins and reserves 72 dp at the bottom of
            // the content frame.
            contentParams.setMargins(contentParams.leftMargin, contentParams.topMargin, contentParams.rightMargin, DensityUtils.dpToPx(72))
            contentFrame.setLayoutParams(contentParams)
        }

        if (contentParams is RelativeLayout.LayoutParams) {
            contentParams.width = contentParams.width
            contentParams.height = contentParams.height
            contentParams.setMargins(contentParams.leftMargin, contentParams.topMargin, contentParams.rightMargin, DensityUtils.dpToPx(72))
            contentFrame.setLayoutParams(contentParams)
        }

        if (params is FrameLayout.LayoutParams) {
            // Inside a FrameLayout, the bottom margin matches the action bar height instead of a
            // fixed dp value.
            params.bottomMargin= baseActivity.getActionbarHeight()
            multiStateView.setLayoutParams(params)
        }
    }
}
