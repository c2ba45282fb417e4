// Stand-in for VectorChildFinder (com.devs.vectorchildfinder, not served by any registry): puts the
// vector drawable on the image view and finds its paths by name, so their fill colour can change.
package com.devs.vectorchildfinder

import android.content.Context
import android.widget.ImageView

class VectorChildFinder(context: Context, vectorRes: Int, imageView: ImageView) {

    private val drawable = VectorDrawableCompat.create(context, vectorRes)

    init {
        imageView.setImageDrawable(drawable)
    }

    /** The path named [name]; for an unknown name a path drawn nowhere, so setting it does nothing. */
    fun findPathByName(name: String): VectorDrawableCompat.VFullPath =
        drawable.paths.firstOrNull { it.name == name } ?: VectorDrawableCompat.VFullPath(name, android.graphics.Path(), 0, null)
}
