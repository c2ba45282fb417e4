/*
 * Fetches the B2B people listing from the network, keeps it locally in Realm where asked, and
 * hands it to the view as a flat list plus section headers. fetchAllPeople sends the sort code,
 * search text and filters to the API, then either shows the response directly or first inserts it
 * into Realm. callAllPeopleApi saves the response to Realm and then reads it back through
 * fetchDataFromRealm. loadDataFromRealm shows stored rows without any network call. Each Realm
 * read attaches a one-shot change listener that copies the results out, builds headers with one of
 * the create*Sections methods, and picks a view method from the offset, search text and filters.
 */
package com.dalnobex.event.ui.b2b.allpeople.list

import android.util.Log
import android.util.SparseArray
import com.google.gson.JsonElement
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.onboarding.response.AnswerB2B
import com.dalnobex.event.ui.b2b.allpeople.list.adapter.AllPeopleSection
import com.dalnobex.event.utils.getAsJsonElement
import com.dalnobex.event.utils.getString
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort
import retrofit2.Call
import java.util.Locale

class AllPeoplePresenter(view: AllPeopleContract.View) : BasePresenter<AllPeopleContract.View>(view),
    AllPeopleContract.Presenter {
    /**
     * Log tag shared by every Log.d call in this presenter.
     */
    private val TAG = "AllPeoplePresenter"

    /**
     * Holds only the most recent listing request, so cancelApiCalls can cancel it; a new fetch
     * replaces the reference without cancelling the previous call.
     */
    private var callPeopleListing: Call<BaseResponse<List<AllPeople>>>? = null
    /**
     * Assigned by loadDataFromRealm and fetchDataFromRealm before it is registered on peoples;
     * reading it before either has run throws.
     */
    private lateinit var peoplesChangeListener :RealmChangeListener<RealmResults<AllPeople>>
    /**
     * Kept in a field so the results and their listener stay referenced until Realm delivers the
     * change; each Realm load replaces it.
     */
    private lateinit var peoples: RealmResults<AllPeople>

    /**
     * Network path with server-side sort, search and matchmaking filters; the response may also be
     * re-sorted on the client and optionally written to Realm before the view sees it.
     */
    override fun fetchAllPeople(
        registrationId: Int,
        editionId: Int,
        sortBy: Int,
        offset: Int,
        searchedString: String?,
        lastItemPosition: Int,
        saveDataLocally: Boolean,
        filters: List<AnswerB2B>?
    ) {
        // Returns early before any request is made, so a detached view never sees a loader it
        // cannot hide.
        if (!isViewAttached())
            return
        val view = getView() ?: return
        view.showLoader(offset, view.getStringRes(R.string.please_wait))

        // Sort code sent to the API
        val sortedBy = when (sortBy) {
            // Country sort has no code of its own and falls to the else value 1, so the server
            // orders it like recommendation and onSuccess re-sorts it locally.
            R.id.sort_by_recommendation -> 1
            R.id.sort_by_alphabet -> 2
            R.id.sort_by_company -> 3
            else -> 1
        }

        // Serialises the selected answers to a JSON element for the request body; when filters is
        // null the argument is null.
        val matchmakingList: JsonElement? = filters?.getString()?.getAsJsonElement()

        // Stored in the field before the call is started, so cancelApiCalls can reach it while the
        // request is running.
        callPeopleListing = NetworkController.getInstance().b2BApi.fetchUserListing(
            registrationId,
            editionId,
            offset,
            searchedString,
            sortedBy,
            matchmakingList
        )
        NetworkController.getInstance().NetworkCall(
            callPeopleListing,
            object : IApiResponse<BaseResponse<List<AllPeople>>> {
                override fun onSuccess(response: BaseResponse<List<AllPeople>>) {
                    // compareBy compares selectors in order and puts null keys first. For example,
                    // two people in the same country with 80 and 60 percent come out as 60, then
                    // 80, and first name only breaks ties in percentage.
                    val sortedList = when (sortBy) {
                        R.id.sort_by_country -> response.data.sortedWith(
                            compareBy(CountryNameSelector, MatchmakingPercentageSelector, FirstNameSelector)
                        )
                        R.id.sort_by_company -> response.data.sortedWith(
                            compareBy(EntityNameSelector, FirstNameKeySelector)
                        )
                        else -> response.data
                    }
                    // Realm gets the unsorted response.data, but the view is later given
                    // sortedList, so local order and screen order may differ.
                    if (saveDataLocally) {
                        insertIntoRealm(
                            response.data,
                            view,
                            sortedList,
                            sortBy,
                            offset,
                            searchedString,
                            lastItemPosition,
                            filters
                        )
                    } else {
                        // With no local save, the sorted list goes straight to the view on this
                        // callback.
                        handlerDataResponse(
                            view,
                            offset,
                            sortedList,
                            searchedString,
                            lastItemPosition,
                            sortBy,
                            saveDataLocally,
                            filters
                        )
                    }
                }

                // Hides the loader for this page's offset and shows a generic failure message;
                // nothing is written to Realm.
                override fun onError(throwable: Throwable) {
                    view.hideLoader(offset)
                    view.showCustomMessage(view.getStringRes(R.string.failed), false)
                }
            }
        )
    }

    /**
     * Builds headers for the chosen sort and routes the list to populate, search-update or
     * page-append. The defaults apply when it is called from insertIntoRealm.
     */
    private fun handlerDataResponse(
        view: AllPeopleContract.View,
        offset: Int,
        sortedList: List<AllPeople>,
        searchedString: String?,
        lastItemPosition: Int,
        sortBy: Int = R.id.sort_by_recommendation,
        saveDataLocally: Boolean = true,
        filters: List<AnswerB2B>? = null
    ) {
        if (!isViewAttached())
            return
        view.hideLoader(offset)

        // Recommendation sort and unknown ids get an empty SparseArray, so the list shows without
        // any section headers.
        val sectionAdapterSectionList = when (sortBy) {
            R.id.sort_by_alphabet -> createAlphabeticalSections(sortedList)
            R.id.sort_by_company -> createSectionsByCompany(sortedList)
            R.id.sort_by_country -> createSectionsByCountry(sortedList)
            else -> SparseArray<AllPeopleSection>()
        }

        // For an empty result, the first page without search text shows the empty layout, the
        // first page with search text shows "no record", and a later page shows "no more people".
        if (sortedList.isEmpty()) {
            when {
                offset == 0  && searchedString == null -> {
                    view.emptyLayoutVisibility(true)
                }
                offset == 0 && searchedString != null -> {
                    view.showCustomMessage(view.getStringRes(R.string.no_record_found), true)
                }
                else -> view.showCustomMessage(view.getStringRes(R.string.no_more_people_found), true)
            }
        } else {
            // Only an unsearched, unfiltered first page replaces the whole list. Any search or
            // filter goes to updateSearchResult whatever the offset, and plain later pages are
            // appended at lastItemPosition.
            if (offset == 0  && searchedString == null && filters.isNullOrEmpty()) {
                view.populateAllPeople(sectionAdapterSectionList, sortedList, offset, 0, searchedString, filters)
            } else if (searchedString!=null || !filters.isNullOrEmpty()) {
                view.updateSearchResult(
                    sectionAdapterSectionList,
                    sortedList,
                    offset
                )
            } else {
                view.updatePeopleList(sectionAdapterSectionList, sortedList, offset, lastItemPosition)
            }
        }
    }

    override fun cancelApiCalls() {
        callPeopleListing?.cancel()
    }


    /**
     * Groups people by the upper-cased first letter of their first name. It assumes the same
     * letters sit next to each other, and returns an empty array if anything throws.
     */
    override fun createAlphabeticalSections(sorted: List<AllPeople>): SparseArray<AllPeopleSection> {
        try {
            val mSectionList = SparseArray<AllPeopleSection>()
            var sectionedPosition = 0

            val alphabetNumbers: MutableSet<String> = HashSet()
            var currentSection: AllPeopleSection? = null
            var rowCount = 0


            for (i in sorted.indices) {
                val people = sorted[i]
                // A null or empty firstName throws here; the catch below then turns the whole
                // result into an empty array, not a partial one.
                val alpha = people.firstName!!.substring(0, 1).uppercase(Locale.ENGLISH)

                // HashSet.add returns true only the first time a letter is seen, so that is when a
                // new header starts. A letter seen again later is counted into whichever section
                // is current.
                if (alphabetNumbers.add(alpha)) {
                    val section = AllPeopleSection(i, alpha, 1)
                    section.image = people.profilePicture
                    // The key adds the number of headers already placed to the first row index.
                    // For Ann, Amy and Bob: A is at 0 with count 2, and B has firstPosition 2 plus
                    // one earlier header, so its key is 3.
                    section.sectionedPosition = section.firstPosition + sectionedPosition
                    mSectionList.append(section.sectionedPosition, section)
                    currentSection = section
                    sectionedPosition++
                    rowCount = 1
                } else {
                    // rowCount restarts at 1 for each new header, so count ends up as the number
                    // of rows under the current section.
                    rowCount += 1
                    currentSection?.let {
                        it.count = rowCount
                    }
                }
            }
            return mSectionList
        } catch (e: Exception) {
            e.printStackTrace()
            return SparseArray<AllPeopleSection>()
        }
    }

    /**
     * Reads stored people from Realm without a network call; the listener below delivers them to
     * the view once Realm reports the results.
     */
    override fun loadDataFromRealm(
        limit: Long,
        sortBy: Int,
        offset: Int,
        searchedString: String?,
        lastItemPosition: Int,
        filters: List<AnswerB2B>?
    ) {
        Log.d(TAG, "loadDataFromRealm: $limit")
        if(!isViewAttached()){
            return
        }
        val view = getView() ?: return
        // The page limit applies only when there is no search text and no filter; otherwise 0L is
        // passed to RealmSingleton.
        val newlimt = if (searchedString==null && filters.isNullOrEmpty()){
            limit
        }else{
            0L
        }
        var sort: Array<Sort>? = null
        var  field :Array<String>? = null

       when (sortBy) {
            R.id.sort_by_alphabet ->  Unit
            R.id.sort_by_recommendation -> Unit
            R.id.sort_by_company ->  Unit
            R.id.sort_by_country -> {
                // Country sort is done by Realm here, sorting by name, then percentage, then first
                // name, as fetchDataFromRealm does.
                sort = arrayOf(Sort.ASCENDING,  Sort.ASCENDING, Sort.ASCENDING)
                field = arrayOf("country.countryName",  "clientMatchmakingCriterias.matchmakingCriteriaPercentage", "firstName")

            }
        }

        // field and sort stay null for every sort but country, so those reads pass no sort to
        // RealmSingleton.
        peoples =
            RealmSingleton.fetchRealmResultWithOutStatusAndSort(
                AllPeople::class.java,
                searchedString = searchedString,
                limit = newlimt,
                sortField = field,
                sortOrder = sort
            )

        // The listener removes itself from its own results on its first call, so a later Realm
        // change, or a later load that reassigns the fields, does not touch it. Results are copied
        // out of Realm so the list stays usable without a live Realm.
        peoplesChangeListener = RealmChangeListener { results ->
            results.removeAllChangeListeners()
            val people =   RealmSingleton.realm.copyFromRealm(results)
            handleResponseFromLocalDb(
                view,
                offset,
                people,
                lastItemPosition,
                sortBy,
                searchedString,
                filters
            )
        }
        // Nothing reaches the view until Realm calls this listener; the listener then removes
        // itself so it runs once per load.
        peoples.addChangeListener(peoplesChangeListener)

    }

    /**
     * Always resets the view's local records and repopulates from position 0, whatever the offset,
     * because the Realm read returns the whole stored set up to the limit, not a single page.
     */
    private fun handleResponseFromLocalDb(
        view: AllPeopleContract.View,
        offset: Int,
        response: List<AllPeople>,
        lastItemPosition: Int,
        sortBy: Int = R.id.sort_by_recommendation,
        searchedString: String?,
        filters: List<AnswerB2B>? = null
    ) {
        Log.d(TAG, "handlerDataResponseNew: $offset//$lastItemPosition//$sortBy")
        if (!isViewAttached())
            return


        // Cleared before populateAllPeople, so the rows from Realm replace what is shown and are
        // not appended to it.
        view.resetLocalRecords()
        view.hideLoader(offset)

        val sectionAdapterSectionList = when (sortBy) {
            R.id.sort_by_alphabet -> createAlphabeticalSections(response)
            R.id.sort_by_company -> createSectionsByCompany(response)
            R.id.sort_by_country -> createSectionsByCountry(response)
            else -> SparseArray<AllPeopleSection>()
        }

        view.populateAllPeople(sectionAdapterSectionList, response, offset, 0, searchedString, filters)


    }

    /**
     * Same grouping as the alphabetical version, keyed by country name. People without a country
     * share a single "Others" section.
     */
    override fun createSectionsByCountry(sorted: List<AllPeople>): SparseArray<AllPeopleSection> {
        try {
            val mSectionList: SparseArray<AllPeopleSection> = SparseArray<AllPeopleSection>()
            var sectionedPosition = 0

            val sections: MutableSet<String> = HashSet()
            var currentSection: AllPeopleSection? = null
            var rowCount = 0

            for (i in sorted.indices) {
                val people = sorted[i]
                // Everyone with a null country maps to the same key, so they form one section; it
                // stays together only if the sort placed them next to each other.
                val alpha = people.country?.countryName ?: "Others"
                if (sections.add(alpha)) {
                    val section = AllPeopleSection(i, alpha, 1)
                    // The section image is the flag of the first person in that country group.
                    section.image = people.country?.flagImage
                    section.sectionedPosition = section.firstPosition + sectionedPosition
                    mSectionList.append(section.sectionedPosition, section)
                    currentSection = section
                    sectionedPosition++
                    rowCount = 1
                } else {
                    rowCount += 1
                    currentSection?.let {
                        it.count = rowCount
                    }
                }
            }
            return mSectionList
        } catch (e: Exception) {
            e.printStackTrace()
            return SparseArray<AllPeopleSection>()
        }
    }

    /**
     * Same grouping, keyed by entityName, with "Others" used when it is null; the header image is
     * taken from the first person's country flag.
     */
    override fun createSectionsByCompany(sorted: List<AllPeople>): SparseArray<AllPeopleSection> {

        try {
            val mSectionList: SparseArray<AllPeopleSection> = SparseArray<AllPeopleSection>()
            var sectionedPosition = 0

            val sections: MutableSet<String> = HashSet()
            var currentSection: AllPeopleSection? = null
            var rowCount = 0

            for (i in sorted.indices) {
                val people = sorted[i]
                val alpha = people.entityName ?: "Others"
                if (sections.add(alpha)) {
                    val section = AllPeopleSection(i, alpha, 1)
                    section.image = people.country?.flagImage
                    section.sectionedPosition = section.firstPosition + sectionedPosition
                    mSectionList.append(section.sectionedPosition, section)
                    currentSection = section
                    sectionedPosition++
                    rowCount = 1
                } else {
                    rowCount += 1
                    currentSection?.let {
                        it.count = rowCount
                    }
                }
            }
            return mSectionList
        } catch (e: Exception) {
            e.printStackTrace()
            return SparseArray<AllPeopleSection>()
        }
    }

    /**
     * Older listing path: it sends no sort code or filters, stores the response in Realm, and
     * shows it only through fetchDataFromRealm.
     */
    override fun callAllPeopleApi(
        registrationId: Int,
        editionId: Int,
        sortBy: Int,
        offset: Int,
        searchedString: String?,
        lastItemPosition: Int
    ) {
        if (!isViewAttached())
            return
        val view = getView() ?: return
        view.showLoader(offset, view.getStringRes(R.string.please_wait))

        // This overload takes only registration, edition, offset and search text, so ordering
        // comes from the later Realm read.
        callPeopleListing = NetworkController.getInstance().b2BApi.fetchUserListing(
            registrationId,
            editionId,
            offset,
            searchedString
        )
        NetworkController.getInstance().NetworkCall(
            callPeopleListing,
            object : IApiResponse<BaseResponse<List<AllPeople>>> {
                override fun onSuccess(response: BaseResponse<List<AllPeople>>) {
                    // The view gets no data here; saveDataToRealm triggers the Realm read once the
                    // insert succeeds.
                    saveDataToRealm(
                        response.data,
                        searchedString,
                        sortBy,
                        offset,
                        lastItemPosition
                    )
                }

                override fun onError(throwable: Throwable) {
                    view.hideLoader(offset)
                    view.showCustomMessage(view.getStringRes(R.string.failed), false)

                }
            })
    }

    /**
     * Writes list to Realm asynchronously; sortedList reaches the view only after the insert
     * succeeds.
     */
    override fun insertIntoRealm(
        list: List<AllPeople>,
        view: AllPeopleContract.View,
        sortedList: List<AllPeople>,
        sortBy: Int,
        offset: Int,
        searchedString: String?,
        lastItemPosition: Int,
        filters: List<AnswerB2B>?
    ) {
        // On failure this only logs, so the loader shown by fetchAllPeople gets no hideLoader call
        // from this path.
        RealmSingleton.insertListAsyncT(list, object : RealmSingleton.RealmCallBack {
            override fun onSuccess() {
                Log.d(TAG, "onSuccess: ")

                handlerDataResponse(
                    view,
                    offset,
                    sortedList,
                    searchedString,
                    lastItemPosition,
                    sortBy,
                    filters = filters
                )
            }

            override fun onFailed(error: Throwable) {
                Log.d(TAG, "onFailed: $error")
            }
        })
    }

    /**
     * Hides the loader on both outcomes, but reads back from Realm only after a successful insert.
     */
    private fun saveDataToRealm(
        list: List<AllPeople>,
        searchedString: String?,
        sortBy: Int = R.id.sort_by_recommendation,
        offset: Int,
        lastItemPosition: Int
    ) {
        RealmSingleton.insertListAsyncT(list, object : RealmSingleton.RealmCallBack {
            override fun onSuccess() {
                getView()?.hideLoader(offset)
                fetchDataFromRealm(searchedString, sortBy, offset, lastItemPosition)
            }

            override fun onFailed(error: Throwable) {
                getView()?.hideLoader(offset)
                error.printStackTrace()

            }
        })
    }


    /**
     * Reads all stored people matching the search text, with country sort applied by Realm, and
     * hands them to the view once the listener fires.
     */
    override fun fetchDataFromRealm(
        searchedString: String?,
        sortBy: Int,
        offset: Int,
        lastItemPosition: Int
    ) {

        if (!isViewAttached()) return

        val view = getView() ?: return
        var sort: Array<Sort>? = null
        var  field :Array<String>? = null

        when (sortBy) {
            R.id.sort_by_alphabet -> Unit
            R.id.sort_by_recommendation -> Unit
            R.id.sort_by_company ->  Unit
            R.id.sort_by_country -> {
                sort = arrayOf(Sort.ASCENDING,  Sort.ASCENDING, Sort.ASCENDING)
                field = arrayOf("country.countryName", "clientMatchmakingCriterias.matchmakingCriteriaPercentage", "firstName")

            }
        }


        var start = -1
        var end = offset + 15
        if (searchedString != null) {
            end = -1
        } else {
            start = offset
        }
        Log.d(TAG, "fetchDataFromRealm: $start--$end -- $lastItemPosition")
        // No limit is passed, so the listener receives the whole matching set, not one page.
        peoples = RealmSingleton.fetchRealmResultWithOutStatusAndSort(
            AllPeople::class.java,
            searchedString = searchedString,
            sortField = field,
            sortOrder = sort
        )

        // Removes itself on the first call and copies the results out of Realm before building
        // sections, as loadDataFromRealm does.
        peoplesChangeListener =RealmChangeListener { results ->

            results.removeAllChangeListeners()

            val realm = RealmSingleton.realm
            val people = realm.copyFromRealm(results)
            // Company sort has no branch here, so it shows without headers on this path.
            val sectionAdapterSectionList = when (sortBy) {
                R.id.sort_by_alphabet -> createAlphabeticalSections(people)
                R.id.sort_by_country -> createSectionsByCountry(people)
                else -> SparseArray<AllPeopleSection>()
            }

            when {
                // The empty layout is keyed to offset 1 here, not 0 as in handlerDataResponse.
                offset == 1 && people.isEmpty() -> {
                    view.emptyLayoutVisibility(true)
                }
                people.isEmpty() -> {
                    when {

                        // An empty result at offset 0 with no search text shows "no record"; any
                        // other empty result shows "no more people".
                        offset == 0 && searchedString == null -> view.showCustomMessage(
                            view.getStringRes(R.string.no_record_found),
                            true
                        )
                        else -> view.showCustomMessage(
                            view.getStringRes(R.string.no_more_people_found),
                            true
                        )

                    }
                }
                else -> view.populateAllPeople(sectionAdapterSectionList, people, offset, lastItemPosition, searchedString, null)
            }

        }
        peoples.addChangeListener(peoplesChangeListener)
    }


}
