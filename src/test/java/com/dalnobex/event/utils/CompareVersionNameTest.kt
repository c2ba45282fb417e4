package com.dalnobex.event.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The splash screen's force-update gate: the app (1.1.5) against the backend's Android version. */
class CompareVersionNameTest {

    @Test
    fun updateIsForcedWhenTheBackendHasANewerVersion() {
        assertFalse(CompareVersionName("1.1.5", "1.1.6").isLatestVersionName)
        // The second part decides even though 1.2 has fewer parts.
        assertFalse(CompareVersionName("1.1.5", "1.2").isLatestVersionName)
        // parts compare as numbers, not text
        assertFalse(CompareVersionName("1.1.5", "1.1.10").isLatestVersionName)
    }

    @Test
    fun noUpdateWhenTheAppIsAsNewAsTheBackend() {
        assertTrue(CompareVersionName("1.1.5", "1.1.5").isLatestVersionName)
        // Missing parts count as lower: 1.1 is older than 1.1.5.
        assertTrue(CompareVersionName("1.1.5", "1.1").isLatestVersionName)
        assertTrue(CompareVersionName("1.1.5", "1.0.9").isLatestVersionName)
    }
}
