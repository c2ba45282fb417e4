/*
 * Names the fields of an exhibitor record and, in nested classes, the dotted paths into the
 * objects it links to: its country, its type, its floor plan, favourites, products and brochures.
 * Each nested class puts the relation name in $ and appends "." plus a field name. Some nested
 * constants reuse the outer constants, as RM_COUNTRY.EDITION_ID is built from EDITION_ID, while
 * others spell the field name as a literal. Renaming an outer value only moves the paths that
 * reference it. All values are compile-time constants that the compiler inlines into calling
 * classes.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor;

public final class RMExhibitorFields {
    public static final String EXHIBITOR_ID = "exhibitorId";
    public static final String VIDEO = "video";
    public static final String LOGO = "logo";
    public static final String STATUS = "status";
    public static final String COUNTRY_ID = "countryId";
    public static final String EDITION_ID = "editionId";
    public static final String TYPE = "type";
    public static final String CATALOG_NAME = "catalogName";
    public static final String PUBLISH = "publish";
    public static final String BOOTH_NUMBER = "boothNumber";
    public static final String IS_SYNCED = "isSynced";
    public static final String UPDATED_AT = "updatedAt";
    public static final String PRODUCT_NEED_APPROVAL = "productNeedApproval";
    public static final String X_AXIS = "xAxis";
    public static final String Y_AXIS = "yAxis";
    /**
     * Also reused by FLOOR_PLAN.FLOOR_PLAN_ID below, which evaluates to "floorPlan.floorPlanId".
     */
    public static final String FLOOR_PLAN_ID = "floorPlanId";
    public static final String PROFILE = "profile";
    public static final String EXHIBITOR_TYPE_ID = "exhibitorTypeId";

    // Relations
    public static final class RM_COUNTRY {
        public static final String $ = "rmCountry";
        public static final String EDITION_ID = $ + "." + RMExhibitorFields.EDITION_ID;
        public static final String COUNTRY_ID = $ + "." + RMExhibitorFields.COUNTRY_ID;
        public static final String COUNTRY_NAME = $ + ".countryName";
        /**
         * This is a two-hop path to the speaker list held under the country, using the same
         * segment that RMCountryFields.COUNTRY_TO_SPEAKERS takes as its prefix.
         */
        public static final String COUNTRY_TO_SPEAKERS = $ + ".countryToSpeakers";
        public static final String STATUS = $ + "." + RMExhibitorFields.STATUS;
        public static final String IS_SYNCED = $ + "." + RMExhibitorFields.IS_SYNCED;
        public static final String UPDATED_AT = $ + "." + RMExhibitorFields.UPDATED_AT;
        public static final String FLAG_IMAGE = $ + ".flagImage";
    }

    /**
     * Every path here uses literal names, so ID yields "linkOfExhibitorType.id" whatever the outer
     * constants hold. The segments match the top-level names of RMExhibitorTypeFields, and
     * EXHIBITORS equals that class's nested prefix.
     */
    public static final class LINK_OF_EXHIBITOR_TYPE {
            public static final String $ = "linkOfExhibitorType";
            public static final String ID = $ + ".id";
            public static final String EDITION_ID = $ + ".editionId";
            public static final String NAME = $ + ".name";
            public static final String ORDER = $ + ".order";
            public static final String DESCRIPTION = $ + ".description";
            public static final String STATUS = $ + ".status";
            public static final String IS_SYNCED = $ + ".isSynced";
            public static final String UPDATED_AT = $ + ".updatedAt";
            public static final String IMAGE = $ + ".image";

            // Relations
            public static final String EXHIBITORS = $ + ".exhibitors";
        }

    /**
     * Mixes reused outer constants (FLOOR_PLAN_ID, X_AXIS, Y_AXIS and the status, sync and
     * timestamp names) with literals such as TITLE and IMAGE_PATH, so FLOOR_PLAN.X_AXIS evaluates
     * to "floorPlan.xAxis".
     */
    public static final class FLOOR_PLAN {
        public static final String $ = "floorPlan";
        public static final String FLOOR_PLAN_ID = $ + "." + RMExhibitorFields.FLOOR_PLAN_ID;
        public static final String EDITION_ID = $ + "." + RMExhibitorFields.EDITION_ID;
        public static final String EVENT_ID = $ + ".eventId";
        public static final String TITLE = $ + ".title";
        public static final String IMAGE_PATH = $ + ".imagePath";
        public static final String IMAGE_WIDTH = $ + ".imageWidth";
        public static final String IMAGE_HEIGHT = $ + ".imageHeight";
        public static final String STATUS = $ + "." + RMExhibitorFields.STATUS;
        public static final String IS_SYNCED = $ + "." + RMExhibitorFields.IS_SYNCED;
        public static final String UPDATED_AT = $ + "." + RMExhibitorFields.UPDATED_AT;
        public static final String X_AXIS = $ + "." + RMExhibitorFields.X_AXIS;
        public static final String Y_AXIS = $ + "." + RMExhibitorFields.Y_AXIS;
        public static final String PARENT = $ + ".parent";
        public static final String LINKED_EXHIBITOR = $ + ".linkedExhibitor";


    }

    /**
     * USER_ID is the only literal in this class. The other five paths come from the outer
     * constants, so EXHIBITOR_ID becomes "favoriteExhibitor.exhibitorId".
     */
    public static final class FAVORITE_EXHIBITOR {
        public static final String $ = "favoriteExhibitor";

        public static final String EXHIBITOR_ID = $ + "." + RMExhibitorFields.EXHIBITOR_ID;
        public static final String EDITION_ID = $ + "." + RMExhibitorFields.EDITION_ID;
        public static final String USER_ID = $ + ".userId";
        public static final String STATUS = $ + "." + RMExhibitorFields.STATUS;
        public static final String IS_SYNCED = $ + "." + RMExhibitorFields.IS_SYNCED;
        public static final String UPDATED_AT = $ + "." + RMExhibitorFields.UPDATED_AT;
    }


    /**
     * The fourteen field names match RMExhibitorProductFields one for one, but they are typed out
     * again as literals, so changing a value there does not change these paths. The six relation
     * segments equal the $ prefixes of that class's nested classes.
     */
    public static final class EX_PRODUCT_LIST {
            public static final String $ = "exProductList";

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


    /**
     * Brochure paths, such as APPROVED, which is "exBrochureList.approved". FILES, EXHIBITOR_LIST
     * and MY_BAG are relation segments, not plain values.
     */
    public static final class EX_BROCHURE_LIST {
            public static final String $ = "exBrochureList";
            public static final String ID = $ + ".id";
            public static final String EXHIBITOR_ID = $ + ".exhibitorId";
            public static final String NAME = $ + ".name";
            public static final String DESCRIPTION = $ + ".description";
            public static final String EDITION_ID = $ + ".editionId";
            public static final String STATUS = $ + ".status";
            public static final String APPROVED = $ + ".approved";
            public static final String IS_SYNCED = $ + ".isSynced";
            public static final String UPDATED_AT = $ + ".updatedAt";

            // Relations
            public static final String FILES = $ + ".files";
            public static final String EXHIBITOR_LIST = $ + ".exhibitorList";
            public static final String MY_BAG = $ + ".myBag";
        }
}
