package com.dalnobex.event.ui.product.create

import android.net.Uri
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct

/** What the add-product form holds; [ImagePath] is a picked (cropped) image's URI. */
class AddProductDetail(var name: String = "", var description: String = "", var productCategoryId: Int = 0) {

    /** Copies the form into a product (new or stored). */
    fun applyTo(product: RMExhibitorProduct) {
        product.name = name
        product.description = description
        // Only the id is set here; the caller fills the category list.
        product.productCategoryId = productCategoryId
    }

    class ImagePath(val uri: String) {
        /** The file path of a file: URI (what the crop writes), or the text as given. */
        val localFilePath: String get() = Uri.parse(uri).path ?: uri
    }
}
