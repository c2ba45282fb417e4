package com.dalnobex.event.ui.base

/** Base of the pager pages that show one image or video of a slider. */
abstract class BaseImageFragment : BaseFragment()
