/*
 * Names the fields of a lead record and two sets of dotted relation paths. EXHIBITOR_PRODUCTS
 * repeats the exhibitor product fields under "exhibitorProducts". PRODUCTS holds entries that
 * carry both a lead id and a product id and link to each. Every path is the class's $ prefix plus
 * "." plus a literal field name. All values are compile-time constants, copied into callers when
 * they compile.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor;

public final class RMLeadFields {
    public static final String EXHIBITOR_LEAD_ID = "exhibitorLeadId";
    public static final String REGISTRATION_ID = "registrationId";
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String COMPANY = "company";
    public static final String NOTE = "note";
    public static final String EDITION_ID = "editionId";
    public static final String STATUS = "status";
    public static final String IS_SYNCED = "isSynced";
    public static final String UPDATED_AT = "updatedAt";
    public static final String CREATED_AT = "createdAt";
    public static final String CREATED_BY_NAME = "createdByName";
    /**
     * leadStatus is a field separate from status, so STATUS and LEAD_STATUS name two different
     * values.
     */
    public static final String LEAD_STATUS = "leadStatus";

    // Relations
    public static final class EXHIBITOR_PRODUCTS {
        /**
         * The fourteen fields and six relations match RMExhibitorProductFields, all as literals,
         * so EXHIBITOR_ID here is "exhibitorProducts.exhibitorId".
         */
        public static final String $ = "exhibitorProducts";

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

        /**
         * These relation segments equal the nested-class prefixes in RMExhibitorProductFields.
         * PRODUCT_LEADS gives "exhibitorProducts.productLeads", which can be extended with the
         * field names used in RMExhibitorProductFields.PRODUCT_LEADS after its prefix.
         */
        public static final String EXHIBITOR_LIST = $ + ".exhibitorList";
        public static final String EX_PRODUCTS_CATEGORIES_LIST = $ + ".exProductsCategoriesList";
        public static final String PRODUCT_IMAGES = $ + ".productImages";
        public static final String FAVORITE_PRODUCT = $ + ".favoriteProduct";
        public static final String PRODUCT_LEADS = $ + ".productLeads";
        public static final String LINK_OF_PRODUCT_TYPE = $ + ".linkOfProductType";
    }

    /**
     * Paths into entries that carry their own id plus EXHIBITOR_LEAD_ID and EXHIBITOR_PRODUCT_ID,
     * such as "products.exhibitorProductId".
     */
    public static final class PRODUCTS {
            public static final String $ = "products";
            public static final String ID = $ + ".id";
            public static final String EXHIBITOR_LEAD_ID = $ + ".exhibitorLeadId";
            public static final String EXHIBITOR_PRODUCT_ID = $ + ".exhibitorProductId";
            public static final String EDITION_ID = $ + ".editionId";
            public static final String STATUS = $ + ".status";
            public static final String IS_SYNCED = $ + ".isSynced";
            public static final String UPDATED_AT = $ + ".updatedAt";

            // Relations
            public static final String LEAD = $ + ".lead";
            /**
             * Counting LEAD above, there are three relation segments. LEAD and OF_LEAD are
             * separate strings, "products.lead" and "products.ofLead", so callers must use the one
             * that matches the stored link.
             */
            public static final String EXHIBITOR_PRODUCT = $ + ".exhibitorProduct";
            public static final String OF_LEAD = $ + ".ofLead";
        }


}
