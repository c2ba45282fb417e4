/*
 * Writes a sync answer into Realm and reports how it went. sync queues one job on a single
 * background thread. That job applies the token, edition, cpdFor, login state and modules to
 * CreateSyncRequestUsingAsync and calls createSyncParentObject; the returned set counts as the
 * changed modules, and any exception counts as failure. broadcast then tells the screens, and the
 * optional Handler gets the code. save writes the known, non-empty module arrays, then in the same
 * transaction link turns id fields into references by reflection and speakersOfItems rebuilds
 * RMItemBased from those references.
 */
package com.dalnobex.event.service

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalnobex.event.BuildConfig
import com.dalnobex.event.networking.FailureException
import com.dalnobex.event.networking.request.sync.CreateSyncRequestUsingAsync
import com.dalnobex.event.networking.response.announcements.RMNotification
import com.dalnobex.event.networking.response.appmodules.RMAppModule
import com.dalnobex.event.networking.response.authuser.RMRegistration
import com.dalnobex.event.networking.response.messaging.RMExhibitorAppMessage
import com.dalnobex.event.networking.response.syncresponse.abstracts.RMAbstract
import com.dalnobex.event.networking.response.syncresponse.abstracts.RMAbstractContent
import com.dalnobex.event.networking.response.syncresponse.abstracts.RMAuthor
import com.dalnobex.event.networking.response.syncresponse.ads.RMAds
import com.dalnobex.event.networking.response.syncresponse.cme.RMCmeLecture
import com.dalnobex.event.networking.response.syncresponse.cme.RMCmeSession
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMCountry
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMFavoriteExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMFavoriteProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMLead
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMProductCategory
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMProductImage
import com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag.RMExhibitorBrochure
import com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag.RMMyBag
import com.dalnobex.event.networking.response.syncresponse.floor_plan.RMFloorPlan
import com.dalnobex.event.networking.response.syncresponse.items.RMItem
import com.dalnobex.event.networking.response.syncresponse.items.RMLocation
import com.dalnobex.event.networking.response.syncresponse.items.RMSalutation
import com.dalnobex.event.networking.response.syncresponse.lectures.RMAgenda
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.lectures.RMTrack
import com.dalnobex.event.networking.response.syncresponse.partners.RMPartner
import com.dalnobex.event.networking.response.syncresponse.pivot.RMLectureSpeaker
import com.dalnobex.event.networking.response.syncresponse.pivot.RMSessionSpeaker
import com.dalnobex.event.networking.response.syncresponse.sessions.RMAgendaSession
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.networking.response.syncresponse.speakers.RMFavoriteSpeaker
import com.dalnobex.event.networking.response.syncresponse.speakers.RMItemBased
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import com.dalnobex.event.networking.response.syncresponse.sponsors.RMSponsor
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingAnswer
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingSubject
import com.google.gson.JsonObject
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmModel
import java.lang.reflect.Field
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Stores a sync answer (per module, the rows as JSON with the Realm models' field names) in
 * Realm, off the main thread, and tells the screens by local broadcasts with action [TAG].
 */
object SaveDataService {
    /**
     * Action of every status broadcast sent here: isException on failure, reload with reload_ads
     * and reload_map on a reload, and isShow with isSuccess at the end of each sync.
     */
    const val TAG = "SaveDataService"

    /** Sync modules and the models their rows are stored as. */
    val MODULES: Map<String, Class<out RealmModel>> = linkedMapOf(
        "appModules" to RMAppModule::class.java,
        "countries" to RMCountry::class.java,
        "salutations" to RMSalutation::class.java,
        "locations" to RMLocation::class.java,
        "tracks" to RMTrack::class.java,
        "items" to RMItem::class.java,
        "speakers" to RMSpeaker::class.java,
        "sessions" to RMSession::class.java,
        "lectures" to RMLecture::class.java,
        "sessionSpeakers" to RMSessionSpeaker::class.java,
        "lectureSpeakers" to RMLectureSpeaker::class.java,
        "exhibitors" to RMExhibitor::class.java,
        "productCategories" to RMProductCategory::class.java,
        "products" to RMExhibitorProduct::class.java,
        "productImages" to RMProductImage::class.java,
        "brochures" to RMExhibitorBrochure::class.java,
        "partners" to RMPartner::class.java,
        "sponsors" to RMSponsor::class.java,
        "ads" to RMAds::class.java,
        "floorPlans" to RMFloorPlan::class.java,
        "notifications" to RMNotification::class.java,
        "votingSubjects" to RMVotingSubject::class.java,
        "abstracts" to RMAbstract::class.java,
        "abstractContents" to RMAbstractContent::class.java,
        "authors" to RMAuthor::class.java,
        "cmeSessions" to RMCmeSession::class.java,
        "cmeLectures" to RMCmeLecture::class.java,
        "registration" to RMRegistration::class.java,
        "messages" to RMExhibitorAppMessage::class.java,
        "agenda" to RMAgenda::class.java,
        "agendaSessions" to RMAgendaSession::class.java,
        "favoriteSpeakers" to RMFavoriteSpeaker::class.java,
        "favoriteExhibitors" to RMFavoriteExhibitor::class.java,
        "favoriteProducts" to RMFavoriteProduct::class.java,
        "myBag" to RMMyBag::class.java,
        "leads" to RMLead::class.java,
        "votingAnswers" to RMVotingAnswer::class.java
    )

    /** A link of [model] rows: [field] gets the [target] rows whose [targetKey] is (in) the row's [key]. */
    private class Link(
        val model: Class<out RealmModel>, val field: String, val key: String,
        val target: Class<out RealmModel>, val targetKey: String
    )

    /**
     * A key holding a list matches every target whose key is in it, so a session with speakerIds
     * [4, 7] gets the speakers with id 4 and 7, in the order the target query returns them rather
     * than the order of the ids.
     */
    private val LINKS = listOf(
        Link(RMSession::class.java, "speakers", "speakerIds", RMSpeaker::class.java, "id"),
        Link(RMSession::class.java, "lecturesList", "lectureIds", RMLecture::class.java, "id"),
        Link(RMSession::class.java, "itemsList", "itemIds", RMItem::class.java, "id"),
        Link(RMSession::class.java, "sessionLocation", "sessionLocationId", RMLocation::class.java, "sessionLocationId"),
        Link(RMSession::class.java, "agendaSession", "id", RMAgendaSession::class.java, "sessionId"),
        Link(RMLecture::class.java, "speakers", "speakersIds", RMSpeaker::class.java, "id"),
        Link(RMLecture::class.java, "session", "sessionId", RMSession::class.java, "id"),
        Link(RMLecture::class.java, "location", "sessionLocationId", RMLocation::class.java, "sessionLocationId"),
        Link(RMLecture::class.java, "track", "sessionTrackId", RMTrack::class.java, "id"),
        Link(RMLecture::class.java, "agenda", "id", RMAgenda::class.java, "lectureId"),
        Link(RMItem::class.java, "sessions", "sessionIds", RMSession::class.java, "id"),
        Link(RMSessionSpeaker::class.java, "session", "sessionId", RMSession::class.java, "id"),
        Link(RMSessionSpeaker::class.java, "speaker", "speakerId", RMSpeaker::class.java, "id"),
        Link(RMLectureSpeaker::class.java, "lecture", "lectureId", RMLecture::class.java, "id"),
        Link(RMLectureSpeaker::class.java, "speaker", "speakerId", RMSpeaker::class.java, "id"),
        Link(RMSpeaker::class.java, "favoriteSpeaker", "id", RMFavoriteSpeaker::class.java, "speakerId"),
        Link(RMSpeaker::class.java, "spCountry", "countryId", RMCountry::class.java, "countryId"),
        Link(RMSpeaker::class.java, "spSalutation", "salutationId", RMSalutation::class.java, "salutationId"),
        Link(RMExhibitor::class.java, "exProductList", "exhibitorId", RMExhibitorProduct::class.java, "exhibitorId"),
        Link(RMExhibitor::class.java, "exBrochureList", "exhibitorId", RMExhibitorBrochure::class.java, "exhibitorId"),
        Link(RMExhibitor::class.java, "favoriteExhibitor", "exhibitorId", RMFavoriteExhibitor::class.java, "exhibitorId"),
        Link(RMExhibitor::class.java, "rmCountry", "countryId", RMCountry::class.java, "countryId"),
        Link(RMExhibitor::class.java, "floorPlan", "floorPlanId", RMFloorPlan::class.java, "floorPlanId"),
        Link(RMExhibitorProduct::class.java, "productImages", "exhibitorProductId", RMProductImage::class.java, "productId"),
        Link(RMExhibitorProduct::class.java, "favoriteProduct", "exhibitorProductId", RMFavoriteProduct::class.java, "exhibitorProductId"),
        Link(RMExhibitorProduct::class.java, "exProductsCategoriesList", "productCategoryId", RMProductCategory::class.java, "productCategoryId"),
        Link(RMExhibitorBrochure::class.java, "myBag", "id", RMMyBag::class.java, "id"),
        Link(RMRegistration::class.java, "exhibitor", "exhibitorId", RMExhibitor::class.java, "exhibitorId")
    )

    /**
     * Looks in the class, then each superclass up to Object, and returns the first declared field
     * with that name, opened for reflection; null when none declares it.
     */
    private fun field(c: Class<*>, name: String): Field? = generateSequence<Class<*>>(c) { it.superclass }
        .mapNotNull { k -> k.declaredFields.firstOrNull { it.name == name } }.firstOrNull()?.apply { isAccessible = true }

    /** Sets the links between the stored rows from their ids; removed rows (status 3) are left out. */
    @Suppress("UNCHECKED_CAST")
    private fun link(realm: Realm) {
        for (link in LINKS) {
            // An entry whose link, key or target key field is not found is skipped without error.
            val linkField = field(link.model, link.field) ?: continue
            val key = field(link.model, link.key) ?: continue
            val targetKey = field(link.target, link.targetKey) ?: continue
            // Null for a target model with no status field, and then no target is filtered out.
            val status = field(link.target, "status")
            // Targets are read once per link and reused for every row; dropping status 3 here is
            // what removes links to such rows on the next save.
            val targets = realm.where(link.target).findAll().filter { status?.get(it) != 3 }
            // Every stored row is visited, not only those of this answer, so older rows also get
            // links to newly arrived targets.
            for (row in realm.where(link.model).findAll()) {
                val value = key.get(row)
                // A scalar key compares by equality, so a lecture with sessionLocationId 5 matches
                // the location whose sessionLocationId is 5.
                val found = targets.filter { t -> targetKey.get(t).let { if (value is List<*>) it in value else it == value } }
                // A RealmList field gets every match; any other field gets the first match or
                // null, which also clears a link whose target is gone.
                val list = linkField.get(row)
                // Left as it is when unchanged: a screen may be showing the list meanwhile.
                if (list is RealmList<*>) { if (list != found) (list as RealmList<Any>).apply { clear(); addAll(found) } }
                else linkField.set(row, found.firstOrNull())
            }
        }
    }

    /** Stores each course's (item's) speakers, those of its sessions and of their lectures, as SpeakerDao reads them. */
    private fun speakersOfItems(realm: Realm) {
        // Each save writes a fresh RMItemBased under the item's id, and insertOrUpdate replaces
        // the stored one, so the lists are rebuilt rather than appended to.
        for (item in realm.where(RMItem::class.java).findAll()) realm.insertOrUpdate(RMItemBased().apply {
            id = item.id
            editionId = item.editionId
            // This reads the links that link just set, so it must run after it in the same
            // transaction; duplicates are kept, so sessions with speakers [1, 2] and [2] give [1,
            // 2, 2].
            sessionSpeakerIds.addAll(item.sessions.flatMap { s -> s.speakers.map { it.id } })
            // Goes through each session's lecturesList to the lectures' speakers, keeping
            // duplicates in the same way.
            lectureSpeakerIds.addAll(item.sessions.flatMap { s -> s.lecturesList.flatMap { l -> l.speakers.map { it.id } } })
        })
    }

    /**
     * A single thread, so jobs queued by sync run one at a time, in call order, and never overlap.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Syncs [modules] (null: all) of the edition in the background, then broadcasts the outcome
     * and sends [handler] "response_code", "SUCCESS" and "MESSAGE" as MyHandlerImpl reads them.
     */
    fun sync(
        context: Context, token: String?, editionId: Int, cpdFor: Int, loggedIn: Boolean,
        modules: Collection<String>?, isReload: Boolean, handler: Handler?
    ) {
        // Taken before queueing, so the job holds no reference to a short-lived caller context.
        val appContext = context.applicationContext
        executor.execute {
            var code = 200
            var message: String? = "Saved"
            val changed = try {
                // Every setting is applied to this shared object before createSyncParentObject
                // runs.
                with(CreateSyncRequestUsingAsync) {
                    setToken(token)
                    setEditionID(editionId)
                    setCpdFor(cpdFor)
                    setLoggedIn(loggedIn)
                    setModules(modules)
                    createSyncParentObject(getSyncArray())
                }
            } catch (e: Exception) {
                // A FailureException gives its error code; any other exception, or one with no
                // error or code, gives 0 and its localized message.
                code = (e as? FailureException)?.error?.code ?: 0
                message = e.localizedMessage
                null
            }
            // Screens hear the outcome before the Handler does; a null changed means failure.
            broadcast(appContext, editionId, changed, isReload)
            handler?.let {
                val msg = it.obtainMessage(code)
                msg.data = Bundle().apply {
                    putInt("response_code", code)
                    // True whenever nothing was thrown, even if the set of changed modules is
                    // empty.
                    putBoolean("SUCCESS", changed != null)
                    putString("MESSAGE", message)
                }
                it.sendMessage(msg)
            }
        }
    }

    /** Stores every module of [data] in one transaction; returns the modules that had rows. */
    fun save(data: JsonObject): Set<String> {
        // Only keys in MODULES whose value is a non-empty array are kept, so an unknown key, a
        // non-array value or an empty array leaves that module's stored rows untouched.
        val changed = data.entrySet().filter { (key, rows) ->
            MODULES.containsKey(key) && rows.isJsonArray && rows.asJsonArray.size() > 0
        }
        // use closes the instance even on failure, and an exception inside executeTransaction
        // cancels it, so rows, links and item speakers are committed together or not at all.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // Modules are written in the answer's key order, and a row whose primary key is
                // already stored is updated.
                for ((key, rows) in changed) it.createOrUpdateAllFromJson(MODULES.getValue(key), rows.toString())
                // Runs only after every module is written, so a link can reach targets from any
                // module of this answer.
                link(it)
                speakersOfItems(it)
            }
        }
        // Names the modules that had rows, whether or not their content differed from what was
        // stored.
        return changed.map { it.key }.toSet()
    }

    /** Tells the screens that a sync of [editionId] ended, with what changed or that it failed. */
    private fun broadcast(context: Context, editionId: Int, changed: Set<String>?, isReload: Boolean) {
        val manager = LocalBroadcastManager.getInstance(context)
        // On failure only isException is sent here, followed by the closing broadcast below.
        if (changed == null) {
            manager.sendBroadcast(Intent(TAG).putExtra("isException", true))
        } else {
            // Reload extras are sent only on request, while announcement and message broadcasts
            // follow either way.
            if (isReload) {
                // True when agenda, agendaSessions, myBag or any module whose key starts with
                // favorite, such as favoriteSpeakers, had rows.
                val bookmarks = changed.any { it in listOf("agenda", "agendaSessions", "myBag") || it.startsWith("favorite") }
                val reloadAds = hashMapOf(editionId to hashMapOf(1 to ("ads" in changed)))
                // Only what changed is put.
                val reloadMap = hashMapOf(editionId to HashMap(hashMapOf(
                    1 to changed.any { it in listOf("sessions", "lectures", "speakers") },
                    2 to changed.any { it in listOf("appModules", "exhibitors", "products", "sessions", "lectures") },
                    3 to bookmarks).filterValues { it }))
                // If only speakers changed, keys 1, 2 and 3 are true, false and false, so
                // reload_map is {editionId: {1: true}}; if nothing relevant changed, the inner map
                // is empty.
                manager.sendBroadcast(Intent(TAG).putExtra("reload", true)
                    .putExtra("reload_ads", reloadAds).putExtra("reload_map", reloadMap))
            }
            // These actions carry the edition id, so only receivers for this edition are told.
            if ("notifications" in changed)
                manager.sendBroadcast(Intent("${BuildConfig.APPLICATION_ID}.ANNOUNCEMENT.$editionId"))
            if ("messages" in changed)
                manager.sendBroadcast(Intent("${BuildConfig.APPLICATION_ID}.MESSAGE_INTENT.$editionId"))
        }
        // Sent on every path and always last, with isSuccess false exactly when changed is null.
        manager.sendBroadcast(Intent(TAG).putExtra("isShow", false).putExtra("isSuccess", changed != null))
    }
}
