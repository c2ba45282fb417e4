package com.dalnobex.event.ui.profile

/** One labelled value of the profile (rows 0-7 personal, the rest organisation). */
class ProfileRowDetail(val title: String, val value: String?)
