/*
 * Names the fields of a product category record as string constants. In LISTOF_PRODUCTS it also
 * gives the dotted paths to fields of the products reached through the listofProducts link. Each
 * path is the link name, a dot and a field name, so LISTOF_PRODUCTS.NAME evaluates to
 * "listofProducts.name". All values are compile-time constants and are inlined where used.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor;

public final class RMProductCategoryFields {

    public static final String PRODUCT_CATEGORY_ID = "productCategoryId";
    public static final String EDITION_ID = "editionId";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String STATUS =  "status";
    public static final String PRODUCT_COUNT = "productCount";
    public static final String IS_SYNCED = "isSynced";
    public static final String UPDATED_AT = "updatedAt";

    /**
     * Seven of these paths end in a name taken from the outer class and follow it when it changes;
     * the others, such as PRODUCT_TYPE_ID and EXHIBITOR_PRODUCT_ID, are literals. PRODUCT_COUNT
     * appears in no path.
     */
    public static final class LISTOF_PRODUCTS {
        public static final String $ = "listofProducts";

        public static final String EX_PRODUCTS_CATEGORIES_LIST = $ + ".exProductsCategoriesList";
        public static final String EXHIBITOR_PRODUCT_ID = $ + ".exhibitorProductId";
        public static final String CREATED_BY_REGISTRATION_ID = $ + ".createdByRegistrationId";
        public static final String EXHIBITOR_LIST = $ + ".exhibitorList";
        public static final String EXHIBITOR_ID = $ + ".exhibitorId";
        public static final String PRODUCT_TYPE_ID = $ + ".productTypeId";
        /**
         * This is qualified with the outer class because the simple name would refer to the
         * constant being declared, which cannot be read in its own initializer.
         */
        public static final String PRODUCT_CATEGORY_ID = $ + "." + RMProductCategoryFields.PRODUCT_CATEGORY_ID;
        public static final String NAME = $ + "." + RMProductCategoryFields.NAME;
        public static final String DESCRIPTION = $ + "." + RMProductCategoryFields.DESCRIPTION;
        public static final String STATUS = $ + "." + RMProductCategoryFields.STATUS;
        public static final String APPROVED = $ + ".approved";
        public static final String PUBLISHED = $ + ".published";
        public static final String OWNED = $ + ".owned";
        public static final String FAVORITE_PRODUCT = $ + ".favoriteProduct";
        public static final String UPDATED_AT = $ + "." + RMProductCategoryFields.UPDATED_AT;
        public static final String PRODUCT_IMAGES = $ + ".productImages";
        public static final String PRODUCT_LEADS = $ + ".productLeads";
        public static final String IS_SYNCED = $ + "." + RMProductCategoryFields.IS_SYNCED;
        public static final String EDITION_ID = $ + "." + RMProductCategoryFields.EDITION_ID;
        public static final String LINK_OF_PRODUCT_TYPE = $ + ".linkOfProductType";
    }
}
