package com.dalnobex.event.helper.mvp

import android.database.sqlite.SQLiteDatabase
import androidx.annotation.StringRes
import com.dalnobex.event.dao.preferences.AppPreferences

/** What the DAOs take from a view: preferences, strings and the app's SQLite database. */
interface IDataManager {
    val appPreferenceManager: AppPreferences
    val sqLiteDatabase: SQLiteDatabase
    fun getStringRes(@StringRes resId: Int): String

    /**
     * The distinct JVM name keeps this default from clashing with the property getter
     * getAppPreferenceManager().
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("appPreferences")
    fun getAppPreferenceManager(): AppPreferences = appPreferenceManager
}
