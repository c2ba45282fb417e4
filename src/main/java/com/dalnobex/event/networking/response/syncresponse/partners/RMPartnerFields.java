/*
 * Holds the string keys for partner and exhibitor record fields. The top-level constants are bare
 * names, and each nested class joins its root name, a dot and a field name into a path such as
 * "exhibitor.status". Shared names are taken from the top-level constants. All values are
 * compile-time constants, so code using them gets the text inlined and must be recompiled after a
 * change.
 */
package com.dalnobex.event.networking.response.syncresponse.partners;

public final class RMPartnerFields {
    /**
     * Bare field names with no prefix. EXHIBITOR and LINK_OF_PARTNER_TYPE reuse some of them after
     * their own root, so renaming STATUS, EDITION_ID, IS_SYNCED or UPDATED_AT here changes those
     * paths too.
     */
    public static final String E_POSTER = "ePoster";
    public static final String ENTITY_PHONE = "entityPhone";
    public static final String ENTITY_EMAIL = "entityEmail";
    public static final String ENTITY_WEBSITE = "entityWebsite";
    public static final String LOGO_THUMBNAIL = "logoThumbnail";
    public static final String LOGO_DEFINED_SIZE = "logoDefinedSize";

    public static final String STATUS = "status";
    public static final String DESCRIPTION = "description";
    public static final String NAME = "name";
    public static final String EDITION_ID = "editionId";
    public static final String IS_SYNCED = "isSynced";

    public static final String PARTNER_TYPE_ID = "partnerTypeId";
    public static final String ENTITY_ID = "entityId";
    public static final String ENTITY_NAME = "entityName";
    public static final String PARTNER_ID = "partnerId";
    public static final String EXHIBITOR_ID = "exhibitorId";

    public static final String UPDATED_AT = "updatedAt";


    /**
     * Root "exhibitor". EXHIBITOR_ID reuses the top-level name and resolves to
     * "exhibitor.exhibitorId". Names without a top-level match, such as BOOTH_NUMBER, are spelled
     * inline and give "exhibitor.boothNumber".
     */
    public final static class EXHIBITOR {
        public static final String $ = "exhibitor";
        public static final String STATUS = $ + "." + RMPartnerFields.STATUS;

        public static final String EDITION_ID = $ + "." + RMPartnerFields.EDITION_ID;
        public static final String IS_SYNCED = $ + "." + RMPartnerFields.IS_SYNCED;
        public static final String PRODUCT_NEED_APPROVAL = $ + "." + "productNeedApproval";
        public static final String EX_PRODUCT_LIST = $ + "." + "exProductList";
        public static final String EX_BROCHURE_LIST = $ + "." + "exBrochureList";
        public static final String BOOTH_NUMBER = $ + "." + "boothNumber";
        public static final String COUNTRY_ID = $ + "." + "countryId";
        public static final String EXHIBITOR_TYPE_ID = $ + "." + "exhibitorTypeId";
        public static final String EXHIBITOR_ID = $ + "." + RMPartnerFields.EXHIBITOR_ID;
        public static final String CATALOG_NAME = $ + "." + "catalogName";
        public static final String X_AXIS = $ + "." + "xAxis";
        public static final String Y_AXIS = $ + "." + "yAxis";

        public static final String FLOOR_PLAN_ID = $ + "." + "floorPlanId";
        public static final String PUBLISH = $ + "." + "publish";
        public static final String VIDEO = $ + "." + "video";
        public static final String UPDATED_AT = $ + "." + RMPartnerFields.UPDATED_AT;
        public static final String LOGO = $ + "." + "logo";
        public static final String PROFILE = $ + "." + "profile";
        /**
         * RM_COUNTRY resolves to "exhibitor.rmCountry" and LINK_OF_EXHIBITOR_TYPE to
         * "exhibitor.linkOfExhibitorType". Like the others, they follow the root-dot-field
         * pattern.
         */
        public static final String RM_COUNTRY = $ + "." + "rmCountry";
        public static final String LINK_OF_EXHIBITOR_TYPE = $ + "." + "linkOfExhibitorType";
        public static final String TYPE = $ + "." + "type";
        public static final String FAVORITE_EXHIBITOR = $ + "." + "favoriteExhibitor";
        public static final String FLOOR_PLAN = $ + "." + "floorPlan";


    }

    /**
     * Root "linkOfPartnerType". There is no top-level ID constant in this class, so ID spells "id"
     * inline, giving "linkOfPartnerType.id". PARTNERS resolves to "linkOfPartnerType.partners".
     */
    public final static class LINK_OF_PARTNER_TYPE {
        public static final String $ = "linkOfPartnerType";
        public static final String DESCRIPTION = $ + "." + RMPartnerFields.DESCRIPTION;
        public static final String UPDATED_AT = $ + "." + RMPartnerFields.UPDATED_AT;
        public static final String STATUS = $ + "." + RMPartnerFields.STATUS;
        public static final String NAME = $ + "." + RMPartnerFields.NAME;
        public static final String EDITION_ID = $ + "." + RMPartnerFields.EDITION_ID;
        public static final String IS_SYNCED = $ + "." + RMPartnerFields.IS_SYNCED;
        public static final String ID = $ + "." + "id";
        public static final String IMAGE = $ + "." + "image";
        public static final String ORDER = $ + "." + "order";
        public static final String PARTNERS = $ + "." + "partners";
    }


}
