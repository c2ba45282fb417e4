/*
 * Names the fields of a product image record as string constants. LISTOF_PRODUCTS gives dotted
 * paths into the products reached through the listofProducts link. Each path is the link name, a
 * dot and the field name, so LISTOF_PRODUCTS.PRODUCT_LEADS is "listofProducts.productLeads".
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor;

public final class RMProductImageFields {

    public static final String PRODUCT_IMAGE_ID = "productImageId";
    public static final String PRODUCT_ID = "productId";
    public static final String TYPE = "type";
    public static final String PATH = "path";
    public static final String STATUS = "status";
    public static final String EDITION_ID = "editionId";
    public static final String IS_SYNCED = "isSynced";
    public static final String UPDATED_AT = "updatedAt";

    /**
     * Its strings equal those of RMProductCategoryFields.LISTOF_PRODUCTS field for field, but the
     * two classes are declared separately, so a change to one leaves the other unchanged.
     */
    public static final class LISTOF_PRODUCTS {
        public static final String $ = "listofProducts";

        public static final String EX_PRODUCTS_CATEGORIES_LIST = $ + ".exProductsCategoriesList";
        public static final String EXHIBITOR_PRODUCT_ID = $ + ".exhibitorProductId";
        public static final String CREATED_BY_REGISTRATION_ID = $ + ".createdByRegistrationId";
        public static final String EXHIBITOR_LIST = $ + ".exhibitorList";
        public static final String EXHIBITOR_ID = $ + ".exhibitorId";
        public static final String PRODUCT_TYPE_ID = $ + ".productTypeId";
        public static final String PRODUCT_CATEGORY_ID = $ + ".productCategoryId";
        public static final String NAME = $ + ".name";
        public static final String DESCRIPTION = $ + ".description";
        /**
         * Only STATUS, UPDATED_AT, IS_SYNCED and EDITION_ID take their suffix from outer
         * constants; the top-level PRODUCT_ID, PRODUCT_IMAGE_ID, TYPE and PATH appear in no path.
         */
        public static final String STATUS = $ + "." + RMProductImageFields.STATUS;
        public static final String APPROVED = $ + ".approved";
        public static final String PUBLISHED = $ + ".published";
        public static final String OWNED = $ + ".owned";
        public static final String FAVORITE_PRODUCT = $ + ".favoriteProduct";
        public static final String UPDATED_AT = $ + "." + RMProductImageFields.UPDATED_AT;
        public static final String PRODUCT_IMAGES = $ + ".productImages";
        public static final String PRODUCT_LEADS = $ + ".productLeads";
        public static final String IS_SYNCED = $ + "." + RMProductImageFields.IS_SYNCED;
        public static final String EDITION_ID = $ + "." + RMProductImageFields.EDITION_ID;
        public static final String LINK_OF_PRODUCT_TYPE = $ + ".linkOfProductType";
    }
}
