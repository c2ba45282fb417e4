/*
 * Reads and writes named values in one EasyPreference store made from the given context, and each
 * write here saves right after the value is added. When a key is missing, ints read 0, booleans
 * false and strings null, and storageUrl turns null into an empty string. The flag() delegate
 * backs each tutorial or dialog Boolean with a single key. The data-downloaded flag gets its own
 * key for each app edition id.
 */
package com.dalnobex.event.dao.preferences

import android.content.Context
import com.dalnobex.event.utils.EasyPreference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Typed view of the app preference file that easyPreference writes (same keys); BaseActivity hands
 * it out as appPreferenceManager and as editionPreferences.
 */
class AppPreferences(context: Context) {
    private val preference = EasyPreference.with(context)

    val exhibitorId: Int @JvmName("exhibitorId") get() = getInt("exhibitor_id")
    val storageUrl: String @JvmName("storageUrl") get() = getString("storage_url") ?: ""
    val registrationNumber: Int get() = getInt("reg_no")
    var editionId: Int
        get() = getInt("edition_id")
        set(value) { preference.addInt("edition_id", value).save() }
    var eventId: Int
        get() = getInt("event_id")
        set(value) { preference.addInt("event_id", value).save() }
    val fcmToken: String? get() = getString("fcm_token")
    val isUserLoggedIn: Boolean get() = preference.getBoolean("is_user_logged_in", false)
    val isGuestUser: Boolean @JvmName("guestUser") get() = preference.getBoolean("is_guest_user", false)

    /** The edition the user picked; throws when none is stored, and callers then go back to edition selection. */
    val activeAppEditionId: Int
        get() = getInt("selected_app_edition_id").takeIf { it != 0 }
            ?: throw IllegalStateException("No active app edition selected")

    /**
     * Each delegated flag reads false until its key is written. The val flags are written only
     * through the set functions below, which use the same keys.
     */
    var isSessionScanShown by flag("session_scan_shown")
    var isSessionTutorialShown by flag("session_tutorial_shown")
    var isFavProdTutorialShown by flag("fav_prod_tutorial_shown")
    var isEditButtonTutorialShown by flag("edit_button_tutorial_shown")
    val isFavoriteSpeakerShown by flag("favorite_speaker_shown")
    val isFavExTutorialShown by flag("fav_ex_tutorial_shown")
    val termsNoShowAgain by flag("terms_no_show_again")

    fun getExhibitorId() = exhibitorId
    fun getStorageUrl() = storageUrl
    fun isGuestUser() = isGuestUser
    fun isEditProfileTutorialShown() = preference.getBoolean("edit_profile_tutorial_shown", false)
    fun setEditProfileTutorialShown(shown: Boolean) = putBoolean("edit_profile_tutorial_shown", shown)
    fun setFavoriteSpeakerShown(shown: Boolean) = putBoolean("favorite_speaker_shown", shown)
    fun setFavExTutorialShown(shown: Boolean) = putBoolean("fav_ex_tutorial_shown", shown)
    fun setTermsNoShowAgain(noShow: Boolean) = putBoolean("terms_no_show_again", noShow)

    /**
     * The key includes the edition id, so edition 12 uses data_downloaded_12 and each edition
     * keeps its own flag.
     */
    fun isDataDownloaded(appEditionId: Int) = preference.getBoolean("data_downloaded_$appEditionId", false)
    fun setDataDownloaded(appEditionId: Int, downloaded: Boolean) = putBoolean("data_downloaded_$appEditionId", downloaded)

    fun getString(key: String): String? = preference.getString(key, null)
    /**
     * With the default of 0, editionId and eventId read 0 when unset, and activeAppEditionId
     * treats 0 as no edition.
     */
    fun getInt(key: String, defaultValue: Int = 0) = preference.getInt(key, defaultValue)

    private fun putBoolean(key: String, value: Boolean) {
        preference.addBoolean(key, value).save()
    }

    private fun flag(key: String) = object : ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = preference.getBoolean(key, false)
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) = putBoolean(key, value)
    }
}
