package com.dalnobex.event.api

import com.dalnobex.event.application.MyApp
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.utils.EasyPreference

/**
 * The backend's addresses. [baseUrl] is a setting: the system property "event.api.base_url"
 * (the start sets it to the backend stand-in) or a test assigning it. The B2B and storage
 * addresses are the ones the backend gave in its auth-app answer.
 */
object ApiServiceUtil {
    /**
     * The system property is read once, when the object is first used. A later change to the
     * property is only seen if it is assigned here.
     */
    @JvmStatic
    var baseUrl: String = System.getProperty("event.api.base_url") ?: "https://api.eventapp.example/"

    @JvmStatic
    var vimeoUrl: String = System.getProperty("event.vimeo.base_url") ?: "https://vimeo.com/"

    private fun preference(key: String): String? =
        EasyPreference.with(MyApp.getMyAppContext()).getString(key, null)

    /**
     * The stored B2B address when the backend gave one, else the main backend address.
     */
    @JvmStatic
    fun b2bBaseUrl(): String = preference("b2b_base_url") ?: baseUrl

    /** Full address of a stored file: the storage URL plus [path]; null without a path. */
    @JvmStatic
    fun makeUrl(appPreferences: AppPreferences?, path: String?): String? =
        join(appPreferences?.storageUrl, path)

    /**
     * Same rules as the other makeUrl, but the storage URL comes from the stored preference.
     */
    @JvmStatic
    fun makeUrl(path: String?): String? = join(preference("storage_url"), path)

    /**
     * An empty or missing path gives null. An address starting with "http" is kept as it is.
     * Otherwise one leading slash is dropped and the path is appended to the storage URL, e.g.
     * "x/" + "/a.png" gives "x/a.png". Without a storage URL the path stands alone.
     */
    private fun join(storageUrl: String?, path: String?): String? = when {
        path.isNullOrEmpty() -> null
        path.startsWith("http") -> path
        else -> (storageUrl ?: "") + path.removePrefix("/")
    }
}
