/*
 * Names the fields of a favourite-product record and, under PRODUCTS_LINK, the dotted paths into
 * the linked product. PRODUCTS_LINK repeats RMExhibitorProductFields' fourteen field names and six
 * relation names under the productsLink prefix, so PRODUCTS_LINK.NAME is "productsLink.name". All
 * values are compile-time constants inlined into callers.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor;

public final class RMFavoriteProductFields {
    public static final String EXHIBITOR_PRODUCT_ID = "exhibitorProductId";
    public static final String USER_ID = "userId";
    public static final String EDITION_ID = "editionId";
    public static final String STATUS = "status";
    public static final String IS_SYNCED = "isSynced";
    public static final String UPDATED_AT = "updatedAt";

    /**
     * Every path here is a literal and none reuses this file's or RMExhibitorProductFields'
     * constants, so keeping the names aligned with those classes is done by hand.
     * FAVORITE_PRODUCT, "productsLink.favoriteProduct", reaches the favourite link on the product.
     */
    public static final class PRODUCTS_LINK {
            public static final String $ = "productsLink";
            public static final String EXHIBITOR_PRODUCT_ID = $ + ".exhibitorProductId";
            public static final String EXHIBITOR_ID = $ + ".exhibitorId";
            public static final String NAME = $ + ".name";
            public static final String DESCRIPTION = $ + ".description";
            public static final String STATUS = $ + ".status";
            public static final String OWNED = $ + ".owned";
            public static final String PUBLISHED = $ + ".published";
            public static final String EDITION_ID = $ + ".editionId";
            public static final String IS_SYNCED = $ + ".isSynced";
            public static final String UPDATED_AT = $ + ".updatedAt";
            public static final String CREATED_BY_REGISTRATION_ID = $ + ".createdByRegistrationId";
            public static final String APPROVED = $ + ".approved";
            public static final String PRODUCT_CATEGORY_ID = $ + ".productCategoryId";
            public static final String PRODUCT_TYPE_ID = $ + ".productTypeId";

            // Relations
            public static final String EXHIBITOR_LIST = $ + ".exhibitorList";
            public static final String EX_PRODUCTS_CATEGORIES_LIST = $ + ".exProductsCategoriesList";
            public static final String PRODUCT_IMAGES = $ + ".productImages";
            public static final String FAVORITE_PRODUCT = $ + ".favoriteProduct";
            public static final String PRODUCT_LEADS = $ + ".productLeads";
            public static final String LINK_OF_PRODUCT_TYPE = $ + ".linkOfProductType";
        }

}
