/*
 * Contract of the paged directory list. The presenter loads people from the server or from Realm
 * at an offset and builds SparseArray sections alphabetically, by country or by company. It hands
 * sections and people to the view, which draws a first page, a search result or an appended page.
 * As AllPeopleFragment calls it, offset is the number of people already loaded (0 for a fresh
 * list) and lastItemPosition is the adapter's item count when the load began.
 */
package com.dalnobex.event.ui.b2b.allpeople.list

import android.util.SparseArray
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.onboarding.response.AnswerB2B
import com.dalnobex.event.ui.b2b.allpeople.list.adapter.AllPeopleSection

interface AllPeopleContract {
    interface View : IBaseView {
        /**
         * The offset tells which page the loader is shown for.
         */
        fun showLoader(offset: Int, message: String)
        fun hideLoader(offset: Int)
        fun emptyLayoutVisibility(visibility: Boolean)
        fun populateAllPeople(sections: SparseArray<AllPeopleSection>, list: List<AllPeople>, offset: Int, lastItemPosition: Int,
                              searchedString: String?, filters: List<AnswerB2B>?)
        fun updateSearchResult(sections: SparseArray<AllPeopleSection>, list: List<AllPeople>, offset: Int)
        fun updatePeopleList(sections: SparseArray<AllPeopleSection>, list: List<AllPeople>, offset: Int, lastItemPosition: Int)
        /**
         * Empties the list on screen.
         */
        fun resetLocalRecords()
    }

    interface Presenter : IBasePresenter<View> {
        /**
         * AllPeopleFragment passes true for saveDataLocally and the chosen sort radio id as
         * sortBy.
         */
        fun fetchAllPeople(registrationId: Int, editionId: Int, sortBy: Int, offset: Int, searchedString: String?, lastItemPosition: Int,
                           saveDataLocally: Boolean, filters: List<AnswerB2B>?)
        fun cancelApiCalls()
        fun createAlphabeticalSections(sorted: List<AllPeople>): SparseArray<AllPeopleSection>
        /**
         * limit is the page size; AllPeopleFragment passes 20.
         */
        fun loadDataFromRealm(limit: Long, sortBy: Int, offset: Int, searchedString: String?, lastItemPosition: Int, filters: List<AnswerB2B>?)
        fun createSectionsByCountry(sorted: List<AllPeople>): SparseArray<AllPeopleSection>
        fun createSectionsByCompany(sorted: List<AllPeople>): SparseArray<AllPeopleSection>
        fun callAllPeopleApi(registrationId: Int, editionId: Int, sortBy: Int, offset: Int, searchedString: String?, lastItemPosition: Int)
        /**
         * Takes both the raw and the sorted list, together with the load's parameters, so the same
         * page can be drawn after it is stored.
         */
        fun insertIntoRealm(list: List<AllPeople>, view: View, sortedList: List<AllPeople>, sortBy: Int, offset: Int, searchedString: String?,
                            lastItemPosition: Int, filters: List<AnswerB2B>?)
        fun fetchDataFromRealm(searchedString: String?, sortBy: Int, offset: Int, lastItemPosition: Int)
    }
}
