package com.dalnobex.event.utils

import android.content.Context
import java.io.File
import java.io.IOException

object FileUtil {

    /** The cache folder for product pictures, made when missing. */
    @JvmStatic
    @Throws(IOException::class)
    fun getProductCacheDirectory(context: Context): File {
        val dir = File(context.cacheDir, "products")
        // A plain file named products makes mkdirs fail, so this throws.
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Cannot create $dir")
        return dir
    }
}
