/*
 * The MVP contract between the speaker list screens and their presenter. The presenter loads
 * speakers, category filters, favourites and user details. It pushes the results back through
 * View: the speaker results with their header sections, and boolean switches for the refresh
 * spinner, the empty state, the dropdown and the filter.
 */
package com.dalnobex.event.ui.speaker.list;

import android.util.SparseArray;

import com.dalnobex.event.dao.model.session.SessionFilterDetail;
import com.dalnobex.event.helper.mvp.IBasePresenter;
import com.dalnobex.event.helper.mvp.IBaseView;
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker;
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerSection;

import java.util.List;

import io.realm.RealmResults;

/**
 * Java on purpose: the presenter hands over the DAO's results with nullable element types and the
 * views take them as non-null; only platform types allow both.
 */
public interface SpeakerListContract {

    interface View extends IBaseView {
        /**
         * mSections holds SpeakerSection headers in a SparseArray. A view that shows no headers
         * can ignore it, as the favourites fragment does.
         */
        void populateSpeakerList(SparseArray<SpeakerSection> mSections, RealmResults<RMSpeaker> speakers);

        void swipeRefreshing(boolean refreshing);

        void emptyLayoutVisibility(boolean visibility);

        void dropDownEnabled(boolean enabled);

        void filterVisibility(boolean visibility);

        void updateCategoryList(int sortByTypeId, List<SessionFilterDetail> categoryList);

        void onTrackMenuItemValidate(int count);

        /**
         * The recommendation value is passed through as is; an implementation may ignore it.
         */
        void navigateToDetailScreen(int speakerId, int registrationId, int recommendation);
    }

    /**
     * Extends IBasePresenter<View>, which supplies onViewAttached and onViewDestroy; the
     * favourites fragment calls them to bind and release its view.
     */
    interface Presenter extends IBasePresenter<View> {
        void fetchSpeakers(int session_course_id, int editionId, int sortBy, boolean isRefresh);

        void fetchCategoryList(int sortByTypeId, boolean isRefresh);

        void fetchFavoriteSpeakers(int editionId);

        void fetchUserDetail(String token, int editionId, int speakerId, int registrationId, int recommendation);

        void isTrackAvailable(int appEditionId);

        void cancelApiCalls();
    }
}
