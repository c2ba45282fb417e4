/*
 * Checks that the Realm schema version is 11 in this build, which must be the DERMA flavor.
 */
package com.dalnobex.event.application

import com.dalnobex.event.BuildConfig
import com.dalnobex.event.annotations.AppFlavors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataBaseVersionsTest {

    @Test
    fun dermaBuildOpensRealmAtSchemaVersion11() {
        // Fails here first when the tests run in another flavor.
        assertEquals(AppFlavors.DERMA, BuildConfig.FLAVOR)
        assertEquals(11, DataBaseVersions.dataBaseVersion)
    }
}
