/*
 * Starts Realm once when the process starts, using the schema version from DataBaseVersions, and
 * keeps the Application so getMyAppContext can hand out its context; calling it before onCreate
 * throws, since instance is lateinit.
 */
package com.dalnobex.event.application

import android.app.Application
import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Realm.init(this)
        Realm.setDefaultConfiguration(
            RealmConfiguration.Builder().schemaVersion(DataBaseVersions.dataBaseVersion.toLong()).build()
        )
    }

    companion object {
        private lateinit var instance: MyApp

        fun getMyAppContext(): Context = instance.applicationContext
    }
}
