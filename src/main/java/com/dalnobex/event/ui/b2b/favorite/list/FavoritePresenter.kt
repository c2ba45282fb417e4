/*
 * Loads people for the favorites screen, either from paged network requests or from Realm, and
 * hands them to the view. When alphabetical sort is selected, it also builds letter headers for
 * them. Both network fetches store their request in one shared Call field, so cancelApiCalls stops
 * whichever was started last. Successful network pages go through handlerDataResponse, which picks
 * between the empty layout, a message, replacing the list or appending to it. The Realm path waits
 * for one result delivery from a change listener, then passes an unmanaged copy to
 * handlerDataResponseNew, which always replaces the list.
 */
package com.dalnobex.event.ui.b2b.favorite.list

import android.util.Log
import android.util.SparseArray
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.BaseResponse
import com.dalnobex.event.networking.IApiResponse
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.ui.b2b.favorite.list.adapter.FavoriteSection
import io.realm.RealmChangeListener
import io.realm.RealmResults
import java.util.HashSet
import java.util.Locale
import retrofit2.Call

class FavoritePresenter(mView: FavoriteContract.View) : BasePresenter<FavoriteContract.View>(mView), FavoriteContract.Presenter {

    private val TAG = "FavoritePresenter"

    /**
     * Overwritten by each fetch, so an earlier request still running can no longer be cancelled
     * through this field.
     */
    private var callFavoritesApi: Call<BaseResponse<List<AllPeople>>>? = null
    private lateinit var peoples: RealmResults<AllPeople>
    private lateinit var peoplesChangeListener: RealmChangeListener<RealmResults<AllPeople>>

    override fun fetchMyFavorites(registrationId: Int, editionId: Int, sortBy: Int, pageNum: Int, lastItemPosition: Int) {
        if (!isViewAttached) return
        view?.run {
            showLoader(pageNum, getStringRes(R.string.please_wait))
            callFavoritesApi = NetworkController.getInstance().b2BApi
                    .fetchUserFavourite(registrationId, editionId, pageNum)
            NetworkController.getInstance().NetworkCall(callFavoritesApi, object : IApiResponse<BaseResponse<List<AllPeople>>> {
                override fun onSuccess(baseResponse: BaseResponse<List<AllPeople>>) {
                    handlerDataResponse(this@run, pageNum, baseResponse.data, lastItemPosition, sortBy)
                }
                override fun onError(t: Throwable) {
                    hideLoader(pageNum)
                    // Only this fetch shows a failure message on error; fetchFavoritedMe just
                    // hides the loader.
                    showCustomMessage(getStringRes(R.string.failed), false)
                }
            })
        }
    }


    override fun fetchFavoritedMe(registrationId: Int, editionId: Int, sortBy: Int, pageNum: Int, lastItemPosition: Int) {
        if (!isViewAttached) return
        view?.run {
            showLoader(pageNum, getStringRes(R.string.please_wait))
            callFavoritesApi = NetworkController.getInstance().b2BApi
                    .fetchUserFavouritedYou(registrationId, editionId, pageNum)
            NetworkController.getInstance().NetworkCall(callFavoritesApi, object : IApiResponse<BaseResponse<List<AllPeople>>> {
                override fun onSuccess(baseResponse: BaseResponse<List<AllPeople>>) {
                    val peoples = baseResponse.data
                    // An empty first favorited-me page shows the empty layout; an empty later page
                    // gets the no-more-results message from handlerDataResponse.
                    if (peoples.isNullOrEmpty() && pageNum == 0) {
                        hideLoader(pageNum)
                        view?.emptyLayoutVisibility(true)
                    } else
                        handlerDataResponse(this@run, pageNum, peoples.orEmpty(), lastItemPosition, sortBy)
                }
                override fun onError(t: Throwable) {
                    hideLoader(pageNum)
                }
            })
        }
    }

    private fun handlerDataResponse(view: FavoriteContract.View, pageNum: Int, response: List<AllPeople>, lastItemPosition: Int, sortBy: Int = 0) {
        view.run {
            hideLoader(pageNum)
            // Any other sort passes an empty SparseArray, so the view gets no section headers.
            val sections = if (sortBy == R.id.sort_by_alphabet)  {
                createAlphabeticalSections(response)
            } else {
                SparseArray()
            }
            // If the pagenum is zero and the response is empty then show the empty layout
            if(pageNum == 0 &&  response.isEmpty()) {
                emptyLayoutVisibility(true)
                return
            }
            // If response list is empty, then show message for pagenum and empty list
            if (response.isEmpty()) {
                if (pageNum == 0)
                    showCustomMessage(getStringRes(R.string.no_record_found), true)
                else
                    showCustomMessage(getStringRes(R.string.no_more_result_found), true)
            } else {
                // Page 0 replaces the shown list, while later pages are added after
                // lastItemPosition through updateFavorites.
                if (pageNum == 0) {
                    populateFavorites(sections,response, pageNum)
                } else {
                    updateFavorites(sections,response, pageNum, lastItemPosition)
                }
            }
        }
    }

    /**
     * Cancels only the request held in callFavoritesApi, which is the most recently started fetch.
     */
    override fun cancelApiCalls() {
        callFavoritesApi?.cancel()
    }

    /**
     * This method creates a list of alphabetical sections
     */
    private fun createAlphabeticalSections(peoples: List<AllPeople>, presorted: Boolean = false): SparseArray<FavoriteSection> {
        return try {
            // sortedBy compares whole first names case-sensitively, so the grouping below relies
            // on names within one letter sitting next to each other.
            val sortedList = if (presorted) peoples else peoples.sortedBy { it.firstName }
            val sections = SparseArray<FavoriteSection>()
            val mapIndex = HashSet<String>()

            //generating headers with corresponding first letter
            var sectionPosition = 0
            var sectionCount = 0
            var section: FavoriteSection? = null
            // Each header takes a slot in the combined list, so its key is the first person's
            // index plus the number of earlier headers. For sorted names Adam, Anna and Bob,
            // header A goes to key 0 and its count becomes 2. Header B has firstPosition 2 and
            // goes to key 3, giving the rows A, Adam, Anna, B, Bob.
            for (i in sortedList.indices) {
                val person = sortedList[i]
                val firstLetter = person.firstName!!.substring(0, 1)
                val upperCaseLetter = firstLetter.toUpperCase(Locale.ENGLISH)
                // HashSet.add returns true only the first time a letter appears, which is what
                // starts a new section.
                if (mapIndex.add(upperCaseLetter)) {
                    section = FavoriteSection(i, upperCaseLetter, 1)
                    section.image = person.profilePicture
                    section.sectionedPosition = section.firstPosition + sectionPosition
                    sections.append(section.sectionedPosition, section)
                    sectionPosition++
                    sectionCount = 1
                } else {
                    sectionCount++
                    section?.count = sectionCount
                }

            }
            sections
        } catch (e: Exception) {
            e.printStackTrace()
            SparseArray()
        }
    }

    /**
     * Loads the stored favorite people from realm and shows them
     * once the results have been delivered
     */

    override fun loadDataFromRealm(limit: Long, sortBy: Int, offset: Int, favoriteType: Boolean, lastItemPosition: Int) {
        Log.d(TAG, "loadDataFromRealm: $limit $favoriteType")
        if(!isViewAttached) return
        // This view is captured now and used later by the listener at 165, even if the presenter's
        // view changes before results arrive.
        val view = view ?: return
        // favoriteType selects both the field name and the type id passed to the query, and offset
        // only reaches the view as the page number.
        val filterOn = if (favoriteType) "myFavorite" else "favoritedMe"
        val typeBooleanId = if (favoriteType) 1 else 2

        // Replaces the previous results on each load, and must run before the listener is attached
        // at 168.
        peoples = RealmSingleton.fetchDataWithOutStatus(AllPeople::class.java,
                filterOn,typeBooleanId, limit, null)

        // Fires at most once: the first delivery removes the listener from its own results, so
        // later Realm changes to these results, or a later load, do not refresh the list.
        peoplesChangeListener = RealmChangeListener<RealmResults<AllPeople>> { results ->
            results.removeAllChangeListeners()
            // copyFromRealm returns unmanaged objects, so the list passed to the view no longer
            // tracks the Realm.
            val response = RealmSingleton.realm.copyFromRealm(results)

            if (response.isNullOrEmpty()) {
                // Reads the presenter's current view, which may be null after detaching, unlike
                // the captured view used at 165.
                this@FavoritePresenter.view?.emptyLayoutVisibility(true)
            } else {
                handlerDataResponseNew(view, offset, response, lastItemPosition, sortBy)
            }
        }
        peoples.addChangeListener(peoplesChangeListener)
    }

    /**
     * This method has no empty checks because its caller already handles empty results. It always
     * calls populateFavorites, so even a non-zero offset replaces the shown list instead of
     * appending to it.
     */
    private fun handlerDataResponseNew(view: FavoriteContract.View, pageNum: Int, response: List<AllPeople>, lastItemPosition: Int, sortBy: Int = 0) {
        view.run {
            hideLoader(pageNum)
            val sections = if (sortBy == R.id.sort_by_alphabet)  {
                createAlphabeticalSections(response)
            } else {
                SparseArray()
            }

            populateFavorites(sections,response, pageNum)
        }
    }
}
