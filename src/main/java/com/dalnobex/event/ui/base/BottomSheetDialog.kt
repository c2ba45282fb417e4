package com.dalnobex.event.ui.base

import android.content.Context
import com.dalnobex.event.R

/** Material bottom sheet in the app's bottom-sheet theme (rounded, transparent frame). */
class BottomSheetDialog(context: Context) :
    com.google.android.material.bottomsheet.BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme)
