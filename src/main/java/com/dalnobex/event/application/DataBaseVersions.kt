/*
 * Maps the current build flavor to a database version number. Most listed flavors get 10 or 11,
 * HFS gets 1, and any flavor not listed gets 0.
 */
package com.dalnobex.event.application

import com.dalnobex.event.BuildConfig
import com.dalnobex.event.annotations.AppFlavors

object DataBaseVersions {

    val dataBaseVersion: Int
        get() {
            // Matching is on the exact flavor string. A renamed flavor falls through to the else
            // branch and gets 0, and a new flavor needs its own branch here.
            when (BuildConfig.FLAVOR) {
                AppFlavors.ASIA_DERMA -> return 11
                AppFlavors.HFS -> return 1
                AppFlavors.SIDC -> return 10
                AppFlavors.EIOC -> return 10
                AppFlavors.IFED -> return 10
                AppFlavors.FOCP -> return 10
                AppFlavors.DIHAD -> return 10
                AppFlavors.HEMAYA -> return 10
                AppFlavors.DUBAI_OTOLOGY -> return 10
                AppFlavors.DUPHAT -> return 11
                AppFlavors.ARM -> return 11
                AppFlavors.EPSC -> return 11
                AppFlavors.INDEX_IT -> return 10
                AppFlavors.DERMA -> return 11
                AppFlavors.IFM -> return 10
                AppFlavors.IUCC -> return 10
                AppFlavors.APGCS -> return 10
                AppFlavors.AEEDC -> return 11
                AppFlavors.APBCS -> return 10
                AppFlavors.MAKKAH -> return 10
                AppFlavors.INNOVATION_ARABIA -> return 10
                else -> return 0
            }
        }
}
