/*
 * Holds string constants naming the fields of a lead-to-product record, plus dotted paths that
 * reach fields of objects linked from it. The top-level constants are plain field names. Each
 * nested class keeps a link name in its $ constant and builds paths as that name, a dot and a
 * field name, so LEAD.NOTE is "lead.note". Every value is a compile-time constant expression, so
 * the compiler inlines it into the code that reads it, and that code must be recompiled when a
 * value changes. Nothing here holds state or needs calls in any order.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor;

public final class RMLeadProductFields {

    /**
     * All of these names except ID are reused as the last segment of nested paths below, so
     * renaming one changes those paths too.
     */
    public static final String EXHIBITOR_PRODUCT_ID = "exhibitorProductId";
    public static final String EXHIBITOR_LEAD_ID = "exhibitorLeadId";
    public static final String UPDATED_AT = "updatedAt";
    public static final String IS_SYNCED = "isSynced";
    public static final String ID = "id";
    public static final String EDITION_ID = "editionId";
    public static final String STATUS = "status";

    /**
     * Holds paths through the link named lead; for example, EXHIBITOR_LEAD_ID evaluates "lead" +
     * "." + "exhibitorLeadId" to "lead.exhibitorLeadId".
     */
    public static final class LEAD {
        public static final String $ = "lead";

        /**
         * The outer constant is qualified with its class because the simple name here means the
         * field being declared, and a field may not read itself in its own initializer.
         */
        public static final String EXHIBITOR_LEAD_ID = $ + "." + RMLeadProductFields.EXHIBITOR_LEAD_ID;
        public static final String CREATED_AT = $ + ".createdAt";
        public static final String UPDATED_AT = $ + "." + RMLeadProductFields.UPDATED_AT;
        public static final String IS_SYNCED = $ + "." + RMLeadProductFields.IS_SYNCED;
        public static final String REGISTRATION_ID = $ + ".registrationId";
        public static final String EDITION_ID = $ + "." + RMLeadProductFields.EDITION_ID;
        public static final String NOTE = $ + ".note";
        public static final String LEAD_STATUS = $ + ".leadStatus";
        public static final String COMPANY = $ + ".company";
        public static final String NAME = $ + ".name";
        public static final String PHONE = $ + ".phone";
        public static final String EMAIL = $ + ".email";
        public static final String CREATED_BY_NAME = $ + ".createdByName";
        public static final String STATUS = $ + "." + RMLeadProductFields.STATUS;
        public static final String PRODUCTS = $ + ".products";
        public static final String EXHIBITOR_PRODUCTS = $ + ".exhibitorProducts";

    }

    /**
     * Holds paths through the link named exhibitorProduct. Constants that reuse an outer name,
     * such as STATUS, stay in step with it, while the rest are written as literals and must be
     * edited by hand.
     */
    public static final class EXHIBITOR_PRODUCT {
        public static final String $ = "exhibitorProduct";

        public static final String LINK_OF_PRODUCT_TYPE = $ + ".linkOfProductType";
        public static final String EXHIBITOR_PRODUCT_ID = $ + "." + RMLeadProductFields.EXHIBITOR_PRODUCT_ID;
        public static final String CREATED_BY_REGISTRATION_ID = $ + ".createdByRegistrationId";
        public static final String EXHIBITOR_LIST = $ + ".exhibitorList";
        public static final String EXHIBITOR_ID = $ + ".exhibitorId";
        public static final String PRODUCT_TYPE_ID = $ + ".productTypeId";
        public static final String PRODUCT_CATEGORY_ID = $ + ".productCategoryId";
        public static final String NAME = $ + ".name";
        public static final String DESCRIPTION = $ + ".description";
        public static final String STATUS = $ + "." + RMLeadProductFields.STATUS;
        public static final String APPROVED = $ + ".approved";
        public static final String PUBLISHED = $ + ".published";
        public static final String OWNED = $ + ".owned";
        public static final String FAVORITE_PRODUCT = $ + ".favoriteProduct";
        public static final String UPDATED_AT = $ + "." + RMLeadProductFields.UPDATED_AT;
        public static final String EX_PRODUCTS_CATEGORIES_LIST = $ + ".exProductsCategoriesList";
        public static final String PRODUCT_IMAGES = $ + ".productImages";
        public static final String PRODUCT_LEADS = $ + ".productLeads";
        public static final String IS_SYNCED = $ + "." + RMLeadProductFields.IS_SYNCED;
        public static final String EDITION_ID = $ + "." + RMLeadProductFields.EDITION_ID;
    }

    /**
     * Holds the same suffixes as LEAD, in the same order, but under the link name ofLead, so
     * OF_LEAD.NAME is "ofLead.name". A change to one class's suffix list is not carried to the
     * other.
     */
    public static final class OF_LEAD {
        public static final String $ = "ofLead";

        public static final String EXHIBITOR_LEAD_ID = $ + "." + RMLeadProductFields.EXHIBITOR_LEAD_ID;
        public static final String CREATED_AT = $ + ".createdAt";
        public static final String UPDATED_AT = $ + "." + RMLeadProductFields.UPDATED_AT;
        public static final String IS_SYNCED = $ + "." + RMLeadProductFields.IS_SYNCED;
        public static final String REGISTRATION_ID = $ + ".registrationId";
        public static final String EDITION_ID = $ + "." + RMLeadProductFields.EDITION_ID;
        public static final String NOTE = $ + ".note";
        public static final String LEAD_STATUS = $ + ".leadStatus";
        public static final String COMPANY = $ + ".company";
        public static final String NAME = $ + ".name";
        public static final String PHONE = $ + ".phone";
        public static final String EMAIL = $ + ".email";
        public static final String CREATED_BY_NAME = $ + ".createdByName";
        public static final String STATUS = $ + "." + RMLeadProductFields.STATUS;
        public static final String PRODUCTS = $ + ".products";
        public static final String EXHIBITOR_PRODUCTS = $ + ".exhibitorProducts";
    }
}
