/*
 * Turns text into QR or CODE 128 bitmaps. The public methods fix the format and colours, and
 * encode runs ZXing and paints each module into a pixel array.
 */
package com.dalnobex.event.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

/** QR and bar code bitmaps made with ZXing. */
object QRCodeGenerator {

    @JvmStatic
    @JvmOverloads
    fun createQrCode(content: String, size: Int = 500, foreground: Int = Color.BLACK, background: Int = Color.WHITE): Bitmap? =
        encode(content, BarcodeFormat.QR_CODE, size, size, foreground, background)

    @JvmStatic
    @JvmName("createQrCodeFromText")
    fun createQrCode(text: String, size: Int = 500): Bitmap? = createQrCode(content = text, size = size)

    /** A CODE 128 bar code; null when the size is not positive or the content can't be coded. */
    @JvmStatic
    fun createBarCode(content: String, width: Int, height: Int): Bitmap? =
        encode(content, BarcodeFormat.CODE_128, width, height, Color.BLACK, Color.WHITE)

    private fun encode(content: String, format: BarcodeFormat, width: Int, height: Int, fg: Int, bg: Int): Bitmap? {
        // A zero or negative size returns null before ZXing is called.
        if (width <= 0 || height <= 0) return null
        val matrix: BitMatrix = try {
            // The bitmap takes the width and height of the returned matrix.
            MultiFormatWriter().encode(content, format, width, height, mapOf(EncodeHintType.MARGIN to 1))
        } catch (e: WriterException) {
            // Content the format can't encode gives null instead of an exception.
            return null
        } catch (e: IllegalArgumentException) {
            // Invalid arguments rejected by ZXing also give null.
            return null
        }
        // Row-major order: index i is column i % width and row i / width; with width 500, i = 1203
        // is column 203, row 2.
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) fg else bg }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
