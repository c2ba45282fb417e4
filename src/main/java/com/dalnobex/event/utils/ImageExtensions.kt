/*
 * Wraps Glide loads into image views with optional placeholders, error images, fixed sizes and
 * rounded corners, and adds a spinning loader drawable, a rounded-corner bitmap helper and a
 * coloured toast. Glide ties each request to the lifecycle of the Context, Fragment or ImageView
 * it is started from. Several helpers come both as an extension and as a plain function for Java.
 */
package com.dalnobex.event.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.rd.utils.DensityUtils

fun Context.loadImage(url: String?, into: ImageView) {
    Glide.with(this).load(url).into(into)
}

/**
 * An extension's receiver becomes its first JVM parameter, so this plain form would clash with the
 * extension above without its own JVM name.
 */
@JvmName("loadImageWith")
fun loadImage(context: Context, url: String?, into: ImageView) = context.loadImage(url, into)

fun loadImageWithLoader(context: Context, url: String?, into: ImageView, loader: Drawable) {
    Glide.with(context).load(url).placeholder(loader).into(into)
}

fun loadImageCustomSize(fragment: Fragment, url: String?, width: Int, height: Int, into: ImageView, placeholder: Drawable) {
    // override decodes at width × height pixels instead of the view's measured size.
    Glide.with(fragment).load(url).apply(RequestOptions().override(width, height).placeholder(placeholder)).into(into)
}

/** Loads [url] at [width] x [height] with corners of [radius] dp. */
fun Fragment.loadImageCustomSize(url: String?, width: Int, height: Int, into: ImageView, radius: Int, placeholder: Drawable) {
    // CenterCrop runs first, so corners are cut from the cropped image that fills the requested
    // size; the radius goes from dp to pixels.
    Glide.with(this).load(url).apply(
        RequestOptions().override(width, height).placeholder(placeholder)
            .transform(CenterCrop(), RoundedCorners(DensityUtils.dpToPx(radius)))
    ).into(into)
}

fun Fragment.loadImageWithPlaceHolder(url: String?, error: Int, into: ImageView, placeHolder: Int) {
    Glide.with(this).load(url).placeholder(placeHolder).error(error).into(into)
}

fun Context.loadWithPlaceHolder(url: String?, into: ImageView, placeHolder: Int) {
    // The placeholder doubles as the error image, so a failed load keeps showing it.
    Glide.with(this).load(url).placeholder(placeHolder).error(placeHolder).into(into)
}

@JvmName("loadWithPlaceHolderWith")
fun loadWithPlaceHolder(context: Context, url: String?, into: ImageView, placeHolder: Int) =
    context.loadWithPlaceHolder(url, into, placeHolder)

fun Fragment.loadWithPlaceHolderAndSize(url: String?, into: ImageView, placeHolder: Int, size: Int) {
    // override(size) asks for a size × size image, which centerInside fits whole, without
    // cropping.
    Glide.with(this).load(url).apply(RequestOptions().placeholder(placeHolder).error(placeHolder).override(size).centerInside())
        .into(into)
}

fun onBindImage(imageView: ImageView, url: String?) {
    // Glide finds the fragment or activity that owns the view and follows its lifecycle.
    Glide.with(imageView).load(url).into(imageView)
}

/** A spinning circle in [color], for use as a placeholder while an image loads. */
fun Context.createLoader(color: Int): CircularProgressDrawable = CircularProgressDrawable(this).apply {
    strokeWidth = DensityUtils.dpToPx(4).toFloat()
    centerRadius = DensityUtils.dpToPx(20).toFloat()
    setColorSchemeColors(color)
}

@JvmName("createLoaderWith")
fun createLoader(context: Context, color: Int): CircularProgressDrawable = context.createLoader(color)

fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap? {
    val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    canvas.drawRoundRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), pixels.toFloat(), pixels.toFloat(), paint)
    // The rounded rectangle is drawn first; SRC_IN then keeps bitmap pixels only where it was,
    // leaving the corners transparent, which needs the ARGB_8888 alpha channel.
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(bitmap, 0f, 0f, paint)
    return output
}

/** A toast on a green (success) or red background. */
fun Context.customToast(message: String?, duration: Int = Toast.LENGTH_SHORT, isSuccess: Boolean = false) {
    val text = TextView(this).apply {
        this.text = message
        setTextColor(Color.WHITE)
        val pad = DensityUtils.dpToPx(12)
        setPadding(pad, pad, pad, pad)
        background = GradientDrawable().apply {
            cornerRadius = pad.toFloat()
            setColor(if (isSuccess) Color.rgb(46, 125, 50) else Color.rgb(198, 40, 40))
        }
    }
    @Suppress("DEPRECATION")
    Toast(this).apply {
        view = text
        this.duration = duration
        // Sits 64 dp above the bottom edge, centred horizontally.
        setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dpToPx(64))
    }.show()
}

@JvmName("customToastWith")
fun customToast(context: Context, message: String?, duration: Int = Toast.LENGTH_SHORT, isSuccess: Boolean = false) =
    context.customToast(message, duration, isSuccess)
