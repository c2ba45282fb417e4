package com.dalnobex.event.ui.base

import com.dalnobex.event.utils.EasyPreference

/** Session storage handed to presenters (the login presenter saves the session through it). */
class IBaseRepository(val easyPreference: EasyPreference.Builder)
