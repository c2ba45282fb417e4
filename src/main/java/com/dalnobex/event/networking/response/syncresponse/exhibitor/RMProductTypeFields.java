/*
 * Names the fields of a product type record as string constants. In PRODUCTS it also gives the
 * dotted paths to fields of the products reached through the products link. Each path is
 * "products", a dot and a field name, so PRODUCTS.EXHIBITOR_ID is "products.exhibitorId".
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor;

public final class RMProductTypeFields {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE = "image";
    public static final String EDITION_ID = "editionId";
    public static final String STATUS = "status";
    public static final String ORDER = "order";
    public static final String IS_SYNCED = "isSynced";
    public static final String UPDATED_AT = "updatedAt";

    /**
     * The suffixes match the product paths in the category and image field classes, and only the
     * link name differs: RMProductTypeFields.PRODUCTS.OWNED is "products.owned", where the
     * category class has "listofProducts.owned".
     */
    public static final class PRODUCTS {
        public static final String $ = "products";

        public static final String EX_PRODUCTS_CATEGORIES_LIST = $ + ".exProductsCategoriesList";
        public static final String EXHIBITOR_PRODUCT_ID = $ + ".exhibitorProductId";
        public static final String CREATED_BY_REGISTRATION_ID = $ + ".createdByRegistrationId";
        public static final String EXHIBITOR_LIST = $ + ".exhibitorList";
        public static final String EXHIBITOR_ID = $ + ".exhibitorId";
        public static final String PRODUCT_TYPE_ID = $ + ".productTypeId";
        public static final String PRODUCT_CATEGORY_ID = $ + ".productCategoryId";
        /**
         * NAME, DESCRIPTION, STATUS, UPDATED_AT, IS_SYNCED and EDITION_ID take their last segment
         * from the outer constants, so renaming the outer NAME value to "title" would turn this
         * into "products.title". ID, IMAGE and ORDER are used in no path.
         */
        public static final String NAME = $ + "." + RMProductTypeFields.NAME;
        public static final String DESCRIPTION = $ + "." + RMProductTypeFields.DESCRIPTION;
        public static final String STATUS = $ + "." + RMProductTypeFields.STATUS;
        public static final String APPROVED = $ + ".approved";
        public static final String PUBLISHED = $ + ".published";
        public static final String OWNED = $ + ".owned";
        public static final String FAVORITE_PRODUCT = $ + ".favoriteProduct";
        public static final String UPDATED_AT = $ + "." + RMProductTypeFields.UPDATED_AT;
        public static final String PRODUCT_IMAGES = $ + ".productImages";
        public static final String PRODUCT_LEADS = $ + ".productLeads";
        public static final String IS_SYNCED = $ + "." + RMProductTypeFields.IS_SYNCED;
        public static final String EDITION_ID = $ + "." + RMProductTypeFields.EDITION_ID;
        public static final String LINK_OF_PRODUCT_TYPE = $ + ".linkOfProductType";
    }
}
