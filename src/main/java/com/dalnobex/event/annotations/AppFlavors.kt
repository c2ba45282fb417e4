/*
 * Defines the string values a build flavor name may take, and a source-only annotation that lets
 * lint check String parameters or fields against exactly that set. The constants are compared with
 * BuildConfig.FLAVOR, so each value must match a flavor name character for character.
 */
package com.dalnobex.event.annotations

import androidx.annotation.StringDef

@StringDef(
    AppFlavors.ASIA_DERMA, AppFlavors.HFS, AppFlavors.SIDC, AppFlavors.EIOC, AppFlavors.IFED,
    AppFlavors.FOCP, AppFlavors.DIHAD, AppFlavors.HEMAYA, AppFlavors.DUBAI_OTOLOGY, AppFlavors.DUPHAT,
    AppFlavors.ARM, AppFlavors.EPSC, AppFlavors.DERMA, AppFlavors.IFM, AppFlavors.APGCS, AppFlavors.INDEX_IT,
    AppFlavors.IUCC, AppFlavors.AEEDC, AppFlavors.APBCS, AppFlavors.MAKKAH,
    AppFlavors.INNOVATION_ARABIA
)
/**
 * SOURCE retention keeps the annotation out of compiled classes, so it only serves lint checks.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class AppFlavors {
    companion object {
        const val ASIA_DERMA = "asiaderma"
        const val HFS = "hfs"
        const val SIDC = "sidc"
        const val EIOC = "eioc"
        const val IFED = "ifed"
        const val FOCP = "focp"
        const val DIHAD = "dihad"
        const val HEMAYA = "hemaya"
        const val DUBAI_OTOLOGY = "dubaiotology"
        const val DUPHAT = "duphat"
        const val ARM = "arm"
        const val EPSC = "epsc"
        const val DERMA = "derma"
        const val IFM = "ifm"
        const val APGCS = "apgcs"
        const val INDEX_IT = "indexit"
        const val IUCC = "iucc"
        const val AEEDC = "aeedc"
        const val APBCS = "apbcs"
        const val MAKKAH = "makkah"
        const val INNOVATION_ARABIA = "innovationarabia"
    }
}
