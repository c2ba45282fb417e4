// Stand-in for RtlViewPager (com.duolingo.open.rtlviewpager, not served by any registry): the
// app only uses the ViewPager API, so this is a plain ViewPager (pages are not mirrored in RTL).
package com.duolingo.open.rtlviewpager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class RtlViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
