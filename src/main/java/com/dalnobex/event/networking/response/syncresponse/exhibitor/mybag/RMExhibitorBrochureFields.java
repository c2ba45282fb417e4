/*
 * Names the fields of an exhibitor brochure record as string constants, with two nested classes
 * giving dotted paths through links from it. MY_BAG covers the myBag link and EXHIBITOR_LIST
 * covers the exhibitorList link. In each, a path is the link name held in $, a dot and a field
 * name. The values are compile-time constants, inlined into the code that uses them.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag;

public final class RMExhibitorBrochureFields {

    /**
     * ID, STATUS, EDITION_ID, UPDATED_AT, IS_SYNCED and EXHIBITOR_ID are reused as path suffixes
     * below; APPROVED, DESCRIPTION, FILES and NAME are not.
     */
    public static final String ID = "id";
    public static final String APPROVED = "approved";
    public static final String DESCRIPTION =  "description";
    public static final String EDITION_ID = "editionId";
    public static final String EXHIBITOR_ID = "exhibitorId";
    public static final String FILES = "files";
    public static final String NAME =  "name";
    public static final String STATUS = "status";
    public static final String UPDATED_AT = "updatedAt";
    public static final String IS_SYNCED = "isSynced";

    /**
     * For example, MY_BAG.ID is "myBag" + "." + "id", giving "myBag.id", and RM_EXHIBITOR_BROCHURE
     * is the path "myBag.rmExhibitorBrochure".
     */
    public static final class MY_BAG {
        public static final String $ = "myBag";

        public static final String ID = $ + "." + RMExhibitorBrochureFields.ID;
        public static final String USER_ID = $ + ".userId";
        public static final String STATUS = $ + "." + RMExhibitorBrochureFields.STATUS;
        public static final String EDITION_ID = $ + "." + RMExhibitorBrochureFields.EDITION_ID;
        public static final String RM_EXHIBITOR_BROCHURE = $ + ".rmExhibitorBrochure";
        public static final String UPDATED_AT = $ + "." + RMExhibitorBrochureFields.UPDATED_AT;
        public static final String IS_SYNCED = $ + "." + RMExhibitorBrochureFields.IS_SYNCED;
    }

    /**
     * These paths reach the linked exhibitor. EXHIBITOR_ID becomes "exhibitorList.exhibitorId" and
     * would change if the outer EXHIBITOR_ID were renamed, while literal suffixes such as
     * boothNumber would not.
     */
    public static final class EXHIBITOR_LIST {
        public static final String $ = "exhibitorList";

        public static final String EXHIBITOR_ID = $ + "." + RMExhibitorBrochureFields.EXHIBITOR_ID;
        public static final String EXHIBITOR_TYPE_ID = $ + ".exhibitorTypeId";
        public static final String COUNTRY_ID = $ + ".countryId";
        public static final String EDITION_ID = $ + "." + RMExhibitorBrochureFields.EDITION_ID;
        public static final String CATALOG_NAME = $ + ".catalogName";
        public static final String LOGO = $ + ".logo";
        public static final String PROFILE = $ + ".profile";
        public static final String VIDEO = $ + ".video";
        public static final String PUBLISH = $ + ".publish";
        public static final String Y_AXIS = $ + ".yAxis";
        public static final String X_AXIS = $ + ".xAxis";
        public static final String TYPE = $ + ".type";
        public static final String STATUS = $ + "." + RMExhibitorBrochureFields.STATUS;
        public static final String PRODUCT_NEED_APPROVAL = $ + ".productNeedApproval";
        public static final String BOOTH_NUMBER = $ + ".boothNumber";
        public static final String FLOOR_PLAN_ID = $ + ".floorPlanId";
        public static final String FLOOR_PLAN = $ + ".floorPlan";
        public static final String RM_COUNTRY = $ + ".rmCountry";
        public static final String FAVORITE_EXHIBITOR = $ + ".favoriteExhibitor";
        /**
         * EX_PRODUCT_LIST and EX_BROCHURE_LIST are paths to list fields of the linked exhibitor,
         * "exhibitorList.exProductList" and "exhibitorList.exBrochureList".
         */
        public static final String EX_PRODUCT_LIST = $ + ".exProductList";
        public static final String EX_BROCHURE_LIST = $ + ".exBrochureList";
        public static final String LINK_OF_EXHIBITOR_TYPE = $ + ".linkOfExhibitorType";
        public static final String UPDATED_AT = $ + "." + RMExhibitorBrochureFields.UPDATED_AT;
        public static final String IS_SYNCED = $ + "." + RMExhibitorBrochureFields.IS_SYNCED;
    }
}
