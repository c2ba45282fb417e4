package com.dalnobex.event.dao.model.product

class ProdCategoryResponse {
    /** A product category a user is interested in. */
    class ProductCategoryDetail {
        /**
         * Reads 0, not null, when the category has no id.
         */
        var productCategoryId: Int = 0
        var name: String? = null
    }
}
