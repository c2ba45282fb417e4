package com.dalnobex.event.ui.speaker.list

import android.util.SparseArray
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerSection
import io.realm.RealmResults

interface SpeakerListContract {

    interface View : IBaseView {
        fun populateSpeakerList(mSections: SparseArray<SpeakerSection>, speakers: RealmResults<RMSpeaker>)
        fun swipeRefreshing(refreshing: Boolean)
        fun emptyLayoutVisibility(visibility: Boolean)
        fun dropDownEnabled(enabled: Boolean)
        fun filterVisibility(visibility: Boolean)
        fun updateCategoryList(sortByTypeId: Int, categoryList: List<SessionFilterDetail>)
        fun onTrackMenuItemValidate(count: Int)
        fun navigateToDetailScreen(speakerId: Int, registrationId: Int, recommendation: Int)
    }

    interface Presenter : IBasePresenter<View?> {
        fun fetchSpeakers(session_course_id: Int, editionId: Int, sortBy: Int, isRefresh: Boolean)
        fun fetchCategoryList(sortByTypeId: Int, isRefresh: Boolean)
        fun fetchFavoriteSpeakers(editionId: Int)
        fun fetchUserDetail(token: String, editionId: Int, speakerId: Int, registrationId: Int, recommendation: Int)
        fun isTrackAvailable(appEditionId: Int)
        fun cancelApiCalls()
    }
}
