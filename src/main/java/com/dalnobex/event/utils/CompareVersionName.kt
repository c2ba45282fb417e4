package com.dalnobex.event.utils

/**
 * Compares the installed version name with the one the backend reports, part by part as numbers
 * ("1.10" is newer than "1.9"; a missing part counts as 0).
 */
class CompareVersionName(private val currentVersion: String, private val latestVersion: String?) {

    /** True when the installed version is the same as or newer than the backend's. */
    val isLatestVersionName: Boolean
        get() {
            val current = parts(currentVersion)
            // Without a backend version, the installed one counts as the latest.
            val latest = parts(latestVersion ?: return true)
            for (i in 0 until maxOf(current.size, latest.size)) {
                val a = current.getOrElse(i) { 0 }
                val b = latest.getOrElse(i) { 0 }
                // The first differing part decides: "2.0.1" against "2.0" compares 1 with 0, so it
                // is newer.
                if (a != b) return a > b
            }
            return true
        }

    /**
     * Only leading digits count: "3-beta" reads 3 and "rc" reads 0.
     */
    private fun parts(version: String) =
        version.trim().split('.').map { part -> part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }
}
