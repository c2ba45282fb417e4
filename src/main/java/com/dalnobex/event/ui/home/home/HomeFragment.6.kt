package com.dalnobex.event.ui.home.home

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.JsonObject
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.networking.response.appmodules.RMAppModule
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.exhibitor.list.adapter.ExhibitorHomeListAdapter
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.home.adapter.ExToolGridAdapter
import com.dalnobex.event.ui.session.list.adapter.HomeLectureListAdapter
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.MultiStateSingleTon
import com.dalnobex.event.utils.MultiStateView
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.hide
import com.dalnobex.event.utils.setEmptySate
import com.dalnobex.event.utils.show
import com.rd.utils.DensityUtils
import io.realm.RealmChangeListener
import io.realm.RealmResults
import retrofit2.Call

class HomeFragment : BaseFragment(), OnRecyclerViewClickListener,
    View.OnClickListener, HomePageActivity.FragmentInterface, ReloadScreen, ReloadAttendees {


    private lateinit var contentFrame: RelativeLayout
    private var textSectionTitle: TextView? = null

    private lateinit var multiStateView: MultiStateView
    private lateinit var multiStateViewLectures: MultiStateView
    private lateinit var multiStateMyProductsLayout: MultiStateView
    var checkMeetingCount: Call<BaseResponse<JsonObject>>? = null


    private var exhibitorListAdapter: ExhibitorHomeListAdapter? = null
    private var exToolGridAdapter: ExToolGridAdapter? = null
    private var lecturesListAdapter: HomeLectureListAdapter? = null


    private lateinit var exhibitors: RealmResults<RMExhibitor>
    private lateinit var exhibitorChangeListener: RealmChangeListener<RealmResults<RMExhibitor>>

    private var meetings: RealmResults<Meeting>? = null

    private lateinit var upcomingLectures: RealmResults<RMLecture>
    private lateinit var upcomingLecturesChangeListener: RealmChangeListener<RealmResults<RMLecture>>

    private fun createGuestView() {

        if (!isAdded)
            return

        // The exhibitor section is built only when the edition has an app module named
        // "Exhibitors"; otherwise the screen goes straight to upcoming lectures.
        val exhibitorsCount = RealmSingleton.checkContains(RMAppModule::class.java, "editionId", selectedAppEditionID(), RMAppModule::name.name, "Exhibitors")
        if (exhibitorsCount > 0) {
            multiStateView.show()
            multiStateViewLectures.gone()
            multiStateMyProductsLayout.gone()

            createHomeRecyclerView()
            // Published exhibitors (publish = 1) of the current edition, ordered by catalogName,
            // limited to 10.
            exhibitors = RealmSingleton.fetchRealmResultsAsync<RMExhibitor>(RMExhibitor::class.java, arrayOf("editionId", RMExhibitor::publish.name),
                    arrayOf(baseActivity.editionID, 1), RMExhibitor::catalogName.name, 10)


            exhibitorChangeListener = RealmChangeListener<RealmResults<RMExhibitor>> { t ->
                exhibitors.removeChangeListener(exhibitorChangeListener)

                // The query completes asynchronously, so the fragment may already be detached by
                // the time results arrive; views and getString need it attached.
                if (!isAdded)
                    return@RealmChangeListener
                // No exhibitors for this edition: the section shows its empty state, then all
                // sections are hidden and the upcoming lectures section is shown in their place.
                if (t.size > 0 && isAdded) {
                    showContent(multiStateView)
                    exhibitorListAdapter?.addRealmResultItems(t)
                } else {
                    showEmptyState(getString(R.string.no_exhibitors))
                    hideAllViews()
                    upcomingLecturesView()
                }
            }

            exhibitors.addChangeListener(exhibitorChangeListener)
        } else {
            hideAllViews()
            upcomingLecturesView()
        }

    }
    private fun upcomingLecturesView(showLive: Boolean = false) {
        if (!isAdded)
            return

        multiStateView.gone()
        multiStateMyProductsLayout.gone()
        multiStateViewLectures.show()
        createLecturesRecyclerView()
        // 3 = loading state
        multiStateViewLectures.viewState = 3
        MultiStateSingleTon.loadingLoaderTint(multiStateViewLectures, mPrimaryColor)
        // Live mode filters on isVirtual = 1, videoIdLink = 1 and videoStatus = 2; both queries
        // use endtime against the current date, order by starttime and take 5.
        upcomingLectures = if (showLive)
            RealmSingleton.fetchRealmListWithBackLinkMultiple<RMLecture>(RMLecture::class.java, arrayOf("editionId", RMLecture::isVirtual.name,RMLecture::videoIdLink.name,RMLecture::videoStatus.name), arrayOf(baseActivity.editionID,1,1,2),
                    RMLecture::endtime.name, DateTimeUtil.getInstance().currentDate, RMLecture::starttime.name,5)
        else
            RealmSingleton.fetchRealmResultsContains<RMLecture>(RMLecture::class.java, "editionId", baseActivity.editionID, RMLecture::endtime.name, DateTimeUtil.getInstance().currentDate, RMLecture::starttime.name, 5)


        // Detached on first delivery like the exhibitor listener; each call to
        // upcomingLecturesView builds a new query and a new listener.
        upcomingLecturesChangeListener = RealmChangeListener<RealmResults<RMLecture>> { t ->
            upcomingLectures.removeChangeListener(upcomingLecturesChangeListener)
            if (!isAdded)
                return@RealmChangeListener
            if (t.size > 0 && isAdded) {

                // 0 = content state
                multiStateViewLectures.viewState = 0
                if (t.isValid) {
                    if (showLive) {
                        // In live mode the "view all" link and the date title are hidden, and the
                        // heading is rewritten to the live wording.
                        view?.findViewById<AppCompatTextView>(R.id.text_upcoming_lectures)?.text = String.format(getString(R.string.upcming_live_se_le), getString(R.string.lectures))
                        view?.findViewById<AppCompatTextView>(R.id.text_lectures_view_all)?.hide()
                        textSectionTitle?.gone()

                    } else {
                        // The section title shows the start date of the first lecture in the
                        // results.
                        t.where().distinct(RMLecture::starttime.name).findFirst()?.let {
                            textSectionTitle?.text = it.startUIDate
                        }
                    }

                    lecturesListAdapter?.addRealmResultItems(t)
                }
            } else {
                if (isAdded) {
                    // Only the live query falls back to the plain upcoming query, which passes
                    // showLive false, so the fallback happens at most once and cannot loop.
                    if(showLive){
                        // No live lectures: fall back to the upcoming ones
                        upcomingLecturesView()
                    }else {
                        // 2 = empty state
                        multiStateViewLectures.viewState = 2
                        multiStateViewLectures.setEmptySate(
                                R.drawable.ic_no_lectures,
                                mPrimaryColor,
                                if (showLive) String.format(getString(R.string.no_live_se_le_available), getString(R.string.lectures)) else getString(R.string.no_upcoming_lectures),
                                "", "path0", "path1", "path2", "path3")
                        applyBottomMargin(multiStateViewLectures.layoutParams)
                    }
                }
            }
        }
        upcomingLectures.addChangeListener(upcomingLecturesChangeListener)
    }

    /**
     * Width 0 lets the ConstraintLayout constraints size the frame, and the 72dp bottom margin
     * keeps its content clear of whatever sits at the bottom of the screen.
     */
    private fun bottomMarginToContent() {
        val params = contentFrame.layoutParams
        if (params is ConstraintLayout.LayoutParams) {
            params.width = 0
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    DensityUtils.dpToPx(72))
            contentFrame.layoutParams = params
            Log.d("Avery", contentFrame.layoutParams.toString())
        }

    }

    private fun hideAllViews() {
        multiStateView.gone()
        multiStateViewLectures.gone()
        multiStateMyProductsLayout.gone()

    }


    /**
     * Sections that end in an empty state get 72dp of bottom space unless meetings holds at least
     * one entry; only Frame and Relative layout params are adjusted, others are left unchanged.
     */
    private fun applyBottomMargin(params: ViewGroup.LayoutParams) {
        val margin = if (meetings != null && meetings!!.size != 0)
            0
        else
            72

        if (params is FrameLayout.LayoutParams)
            params.bottomMargin = DensityUtils.dpToPx(margin)
        else if (params is RelativeLayout.LayoutParams)
            params.bottomMargin = DensityUtils.dpToPx(margin)

    }

    private fun fetchToolsMenuList() {
        val exToolTems = getLocalModuleList(baseActivity.selectedAppEditionId,"Visitor", baseActivity.userType)
        updateMeetingCount(exToolTems)
        exToolGridAdapter?.addItems(exToolTems)
    }

    private fun updateMeetingCount(exToolsMenu: List<RMAppModule>) {
        // The tool is found by calling indexOf with a probe module that has only its action set,
        // so this relies on RMAppModule equality matching on action; with no match the index is -1
        // and no request is made.
        val exToolIndex = exToolsMenu.indexOf(RMAppModule().apply {
            this.action = "MY_AGENDA"
        })

        // The meeting count is requested only when B2B access is allowed and the menu contains the
        // MY_AGENDA tool.
        if (baseActivity.isB2BAccessAllowed() && exToolIndex != -1) {
            checkMeetingCount = NetworkController.getInstance().b2BApi.getMeetingsCount(appToken, editionID, registrationNumber)
            NetworkController.getInstance().NetworkCall(checkMeetingCount, object : IApiResponse<BaseResponse<JsonObject>> {
                override fun onSuccess(response: BaseResponse<JsonObject>) {
                    // The count is stored even when the fragment is detached; only the tile update
                    // needs the fragment to be attached.
                    pendingCount = response.data["count"].asInt
                    val exAgenda = exToolsMenu[exToolIndex]
                    if (isAdded) {
                        // The agenda tile's description is updated in place and only that grid
                        // cell is redrawn.
                        exAgenda.desc = String.format(getString(R.string.agenda_count), pendingCount)
                        exToolGridAdapter?.notifyItemChanged(exToolIndex)
                    }
                }

                override fun onError(throwable: Throwable) {

                }
            })
        }


    }


}
