// Stand-in for uCrop (com.yalantis.ucrop): builds the crop request intent and reads its result.
// The app's own CropActivity (the intent's target) does the cropping.
package com.yalantis.ucrop

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * The context given to getIntent is ignored, so the intent has no target class; uCrop's own intent
 * targets its UCropActivity.
 */
class UCrop private constructor(source: Uri, destination: Uri) {
    private val extras = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    fun withAspectRatio(x: Float, y: Float) = apply {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x)
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y)
    }

    fun withMaxResultSize(width: Int, height: Int) = apply {
        extras.putInt(EXTRA_MAX_SIZE_X, width)
        extras.putInt(EXTRA_MAX_SIZE_Y, height)
    }

    fun withOptions(options: Options) = apply { extras.putAll(options.bundle) }

    /** The request; its receiver sets the activity class that crops. */
    @Suppress("UNUSED_PARAMETER")
    fun getIntent(context: Context): Intent = Intent().putExtras(extras)

    class Options {
        val bundle = Bundle()

        fun setCompressionQuality(quality: Int) = bundle.putInt(EXTRA_COMPRESSION_QUALITY, quality)
        fun setToolbarColor(color: Int) = bundle.putInt(EXTRA_TOOL_BAR_COLOR, color)
        fun setToolbarWidgetColor(color: Int) = bundle.putInt(EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, color)
        fun setActiveControlsWidgetColor(color: Int) = bundle.putInt(EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE, color)
        fun setToolbarTitle(title: String?) = bundle.putString(EXTRA_UCROP_TITLE_TEXT_TOOLBAR, title)
        fun setStatusBarColor(color: Int) = bundle.putInt(EXTRA_STATUS_BAR_COLOR, color)
        fun setHideBottomControls(hide: Boolean) = bundle.putBoolean(EXTRA_HIDE_BOTTOM_CONTROLS, hide)
        fun setFreeStyleCropEnabled(enabled: Boolean) = bundle.putBoolean(EXTRA_FREE_STYLE_CROP, enabled)
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96
        private const val PREFIX = "com.yalantis.ucrop."
        const val EXTRA_INPUT_URI = PREFIX + "InputUri"
        const val EXTRA_OUTPUT_URI = PREFIX + "OutputUri"
        const val EXTRA_ERROR = PREFIX + "Error"
        const val EXTRA_ASPECT_RATIO_X = PREFIX + "AspectRatioX"
        const val EXTRA_ASPECT_RATIO_Y = PREFIX + "AspectRatioY"
        const val EXTRA_MAX_SIZE_X = PREFIX + "MaxSizeX"
        const val EXTRA_MAX_SIZE_Y = PREFIX + "MaxSizeY"
        const val EXTRA_COMPRESSION_QUALITY = PREFIX + "CompressionQuality"
        const val EXTRA_TOOL_BAR_COLOR = PREFIX + "ToolbarColor"
        const val EXTRA_STATUS_BAR_COLOR = PREFIX + "StatusBarColor"
        const val EXTRA_UCROP_WIDGET_COLOR_TOOLBAR = PREFIX + "UcropToolbarWidgetColor"
        const val EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE = PREFIX + "UcropColorControlsWidgetActive"
        const val EXTRA_UCROP_TITLE_TEXT_TOOLBAR = PREFIX + "UcropToolbarTitleText"
        const val EXTRA_HIDE_BOTTOM_CONTROLS = PREFIX + "HideBottomControls"
        const val EXTRA_FREE_STYLE_CROP = PREFIX + "FreeStyleCrop"

        @JvmStatic
        fun of(source: Uri, destination: Uri) = UCrop(source, destination)

        @JvmStatic
        @Suppress("DEPRECATION")
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)

        @JvmStatic
        fun getError(intent: Intent): Throwable? = intent.getSerializableExtra(EXTRA_ERROR) as? Throwable
    }
}
