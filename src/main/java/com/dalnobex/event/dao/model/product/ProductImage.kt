/*
 * Carries a media path and a numeric type across Android parcels. writeToParcel writes the path
 * and then the type, and createFromParcel reads them back in that same order, so the two methods
 * must change together.
 */
package com.dalnobex.event.dao.model.product

import android.os.Parcel
import android.os.Parcelable

/** A product picture (type 0) or Vimeo video (type 1) handed to the gallery. */
class ProductImage(var path: String? = null, var type: Int = 0) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeInt(type)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ProductImage> {
        override fun createFromParcel(source: Parcel) = ProductImage(source.readString(), source.readInt())
        override fun newArray(size: Int) = arrayOfNulls<ProductImage>(size)
    }
}
