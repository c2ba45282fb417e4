/*
 * Names the fields of an exhibitor type and, under EXHIBITORS, the dotted paths into the
 * exhibitors linked to it, such as "exhibitors.boothNumber". The nine top-level names are the same
 * literals that RMExhibitorFields.LINK_OF_EXHIBITOR_TYPE appends to its prefix. All values are
 * compile-time constants inlined into callers.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor;

public final class RMExhibitorTypeFields {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String EDITION_ID = "editionId";
    public static final String ORDER = "order";
    public static final String DESCRIPTION = "description";
    public static final String STATUS = "status";
    public static final String IS_SYNCED = "isSynced";
    public static final String UPDATED_AT = "updatedAt";
    public static final String IMAGE = "image";

    // Relation
    public static final class EXHIBITORS {
        public static final String $ = "exhibitors";
        public static final String EXHIBITOR_ID = $ + ".exhibitorId";
        public static final String EDITION_ID = $ + "." + RMExhibitorTypeFields.EDITION_ID;
        public static final String BOOTH_NUMBER = $ + ".boothNumber";
        public static final String CATALOG_NAME = $ + ".catalogName";
        public static final String STATUS = $ + "." + RMExhibitorTypeFields.STATUS;
        public static final String IS_SYNCED = $ + "." + RMExhibitorTypeFields.IS_SYNCED;
        public static final String UPDATED_AT = $ + "." + RMExhibitorTypeFields.UPDATED_AT;
        public static final String X_AXIS = $ + ".xAxis";
        public static final String Y_AXIS = $ + ".yAxis";
        public static final String FLOOR_PLAN_ID = $ + ".floorPlanId";
        public static final String PRODUCT_NEED_APPROVAL = $ + ".productNeedApproval";
        public static final String EXHIBITOR_TYPE_ID = $ + ".exhibitorTypeId";
        public static final String VIDEO = $ + ".video";
        public static final String LOGO = $ + ".logo";
        public static final String COUNTRY_ID = $ + ".countryId";
        public static final String TYPE = $ + ".type";
        public static final String PUBLISH = $ + ".publish";
        public static final String PROFILE = $ + ".profile";

        // Nested relations
        public static final String RM_COUNTRY = $ + ".rmCountry";
        /**
         * Together with RM_COUNTRY above, these six relation paths have second segments equal to
         * the $ prefixes of RMExhibitorFields' nested classes. A field from one of those classes
         * can be appended after them, as in "exhibitors.floorPlan.title".
         */
        public static final String LINK_OF_EXHIBITOR_TYPE = $ + ".linkOfExhibitorType";
        public static final String FLOOR_PLAN = $ + ".floorPlan";
        public static final String FAVORITE_EXHIBITOR = $ + ".favoriteExhibitor";
        public static final String EX_PRODUCT_LIST = $ + ".exProductList";
        public static final String EX_BROCHURE_LIST = $ + ".exBrochureList";
    }
}
