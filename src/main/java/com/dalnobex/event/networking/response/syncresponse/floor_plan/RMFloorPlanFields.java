/*
 * Holds the string keys of a floor-plan record's fields as named constants. The top-level
 * constants are the record's own field names. The nested class builds dot-separated paths through
 * the linkedExhibitor field. Every value is a compile-time constant, so its text is copied into
 * each caller, and an edit only reaches code compiled after it.
 */
package com.dalnobex.event.networking.response.syncresponse.floor_plan;

public final class RMFloorPlanFields {

    public static final String EDITION_ID = "editionId";
    public static final String EVENT_ID = "eventId";
    public static final String FLOOR_PLAN_ID = "floorPlanId";
    public static final String IMAGE_HEIGHT = "imageHeight";
    public static final String IMAGE_PATH = "imagePath";
    public static final String IMAGE_WIDTH = "imageWidth";
    public static final String IS_SYNCED = "isSynced";
    public static final String PARENT = "parent";
    public static final String STATUS = "status";
    public static final String TITLE = "title";
    public static final String UPDATED_AT = "updatedAt";
    public static final String X_AXIS = "xAxis";
    public static final String Y_AXIS = "yAxis";

    /**
     * These paths go one step down, through linkedExhibitor. Many simple names repeat the outer
     * ones but carry the prefix: RMFloorPlanFields.EDITION_ID is editionId, while
     * LINKED_EXHIBITOR.EDITION_ID is linkedExhibitor.editionId. The qualifier written at the call
     * site decides which string is used.
     */
    public static final class LINKED_EXHIBITOR {

        /**
         * $ is the prefix shared by all 24 paths below, so renaming it changes every one of them.
         * It must stay declared above them, because Java rejects a field initializer that reads a
         * later field by its simple name.
         */
        public static final String $ = "linkedExhibitor";
        /**
         * Each path is prefix, dot and leaf name; this one evaluates to
         * linkedExhibitor.boothNumber.
         */
        public static final String BOOTH_NUMBER = $ + "." + "boothNumber";
        public static final String CATALOG_NAME = $ + "." + "catalogName";
        public static final String COUNTRY_ID = $ + "." + "countryId";
        public static final String EDITION_ID = $ + "." + "editionId";
        public static final String EXHIBITOR_ID = $ + "." + "exhibitorId";
        public static final String EXHIBITOR_TYPE_ID = $ + "." + "exhibitorTypeId";
        public static final String EX_BROCHURE_LIST = $ + "." + "exBrochureList";
        public static final String EX_PRODUCT_LIST = $ + "." + "exProductList";
        public static final String FAVORITE_EXHIBITOR = $ + "." + "favoriteExhibitor";
        public static final String FLOOR_PLAN = $ + "." + "floorPlan";
        public static final String FLOOR_PLAN_ID = $ + "." + "floorPlanId";
        public static final String IS_SYNCED = $ + "." + "isSynced";
        public static final String LINK_OF_EXHIBITOR_TYPE = $ + "." + "linkOfExhibitorType";
        public static final String LOGO = $ + "." + "logo";
        public static final String PRODUCT_NEED_APPROVAL = $ + "." + "productNeedApproval";
        public static final String PROFILE = $ + "." + "profile";
        public static final String PUBLISH = $ + "." + "publish";
        public static final String RM_COUNTRY = $ + "." + "rmCountry";
        public static final String STATUS = $ + "." + "status";
        public static final String TYPE = $ + "." + "type";
        public static final String UPDATED_AT = $ + "." + "updatedAt";
        public static final String VIDEO = $ + "." + "video";
        public static final String X_AXIS = $ + "." + "xAxis";
        public static final String Y_AXIS = $ + "." + "yAxis";

    }

}
