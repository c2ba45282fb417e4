/*
 * Answers a uCrop intent with a single crop button. onCreate reads the styling and the input URI
 * from the extras and decodes the whole image into memory. crop() then cuts a centred rectangle,
 * scales it down if needed and writes it out. A failure in either step ends the activity through
 * fail().
 */
package com.dalnobex.event.ui.product.create

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dalnobex.event.R
import com.yalantis.ucrop.UCrop
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Crops a picked image as a uCrop request asks (UCrop.getIntent): the centre of the image at the
 * aspect ratio, scaled down to the maximum size, written as JPEG to the output URI. The result is
 * the output URI, or RESULT_ERROR with the error.
 */
class CropActivity : AppCompatActivity() {
    /**
     * The full decoded image; it is set before the button is wired, so crop() can rely on it.
     */
    private lateinit var source: Bitmap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)
        val extras = intent.extras ?: Bundle()
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(extras.getInt(UCrop.EXTRA_TOOL_BAR_COLOR, Color.WHITE))
        findViewById<TextView>(R.id.toolbar_title).apply {
            text = extras.getString(UCrop.EXTRA_UCROP_TITLE_TEXT_TOOLBAR)
            setTextColor(extras.getInt(UCrop.EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, Color.BLACK))
        }
        window.statusBarColor = extras.getInt(UCrop.EXTRA_STATUS_BAR_COLOR, window.statusBarColor)
        try {
            @Suppress("DEPRECATION")
            val input = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)!!
            // A missing input URI, an unreadable stream or data that does not decode all end in
            // fail(), because decodeStream returns null for anything that is not an image.
            source = contentResolver.openInputStream(input).use { BitmapFactory.decodeStream(it) }
                ?: throw IllegalArgumentException("Not an image: $input")
        } catch (e: Exception) {
            return fail(e)
        }
        findViewById<ImageView>(R.id.img_crop).setImageBitmap(source)
        findViewById<Button>(R.id.btn_crop).apply {
            setBackgroundColor(extras.getInt(UCrop.EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE, Color.DKGRAY))
            setOnClickListener { crop(extras) }
        }
    }

    private fun crop(extras: Bundle) {
        try {
            var width = source.width
            var height = source.height
            // Free-style crop defaults to true and keeps the whole image; only a fixed aspect
            // ratio trims it.
            if (!extras.getBoolean(UCrop.EXTRA_FREE_STYLE_CROP, true)) {
                val ratio = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 1f) / extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 1f)
                // Trims the side that is too long: a 4000x3000 image at ratio 16/9 keeps width
                // 4000 and gets height 2250.
                if (width > height * ratio) width = (height * ratio).roundToInt() else height = (width / ratio).roundToInt()
            }
            // The offsets centre the rectangle; in that example (3000-2250)/2 = 375 rows are cut
            // from the top.
            var cropped = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
            // The scale is never above 1, so small images are not enlarged; with a maximum of
            // 1080x1080 the 4000x2250 crop scales by 0.27 to 1080x608.
            val scale = min(1f, min(extras.getInt(UCrop.EXTRA_MAX_SIZE_X, width).toFloat() / width,
                extras.getInt(UCrop.EXTRA_MAX_SIZE_Y, height).toFloat() / height))
            if (scale < 1f) cropped = Bitmap.createScaledBitmap(cropped, (width * scale).roundToInt(), (height * scale).roundToInt(), true)
            @Suppress("DEPRECATION")
            val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
            contentResolver.openOutputStream(output).use {
                cropped.compress(Bitmap.CompressFormat.JPEG, extras.getInt(UCrop.EXTRA_COMPRESSION_QUALITY, 90), it!!)
            }
            // The output URI is put back on the incoming intent, and that intent is returned as
            // the result.
            setResult(RESULT_OK, intent.putExtra(UCrop.EXTRA_OUTPUT_URI, output))
            finish()
        } catch (e: Exception) {
            fail(e)
        }
    }

    private fun fail(error: Exception) {
        setResult(UCrop.RESULT_ERROR, intent.putExtra(UCrop.EXTRA_ERROR, error))
        finish()
    }
}
