/*
 * Names the fields of an exhibitor product and the dotted paths to the records linked from it: its
 * exhibitor, its category, images, favourite marks, leads and product type. Each nested class puts
 * its relation name in $ and forms paths as $ + "." + field, so PRODUCT_IMAGES.PATH is
 * "productImages.path". EXHIBITOR_LIST repeats the eighteen exhibitor field names from
 * RMExhibitorFields. It also adds relation paths whose last segments match that class's nested
 * prefixes, giving two-hop paths such as "exhibitorList.rmCountry". All values are compile-time
 * constants, copied into each caller when it compiles.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor;

public final class RMExhibitorProductFields {
    public static final String EXHIBITOR_PRODUCT_ID = "exhibitorProductId";
    public static final String EXHIBITOR_ID = "exhibitorId";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String STATUS = "status";
    public static final String OWNED = "owned";
    public static final String PUBLISHED = "published";
    public static final String EDITION_ID = "editionId";
    public static final String IS_SYNCED = "isSynced";
    public static final String UPDATED_AT = "updatedAt";
    public static final String CREATED_BY_REGISTRATION_ID = "createdByRegistrationId";
    public static final String APPROVED = "approved";
    public static final String PRODUCT_CATEGORY_ID = "productCategoryId";
    public static final String PRODUCT_TYPE_ID = "productTypeId";

    // Relations
    public static final class EXHIBITOR_LIST {
        public static final String $ = "exhibitorList";
        /**
         * Only EXHIBITOR_ID, EDITION_ID, STATUS, IS_SYNCED and UPDATED_AT reuse this file's
         * constants. They must be qualified, because the same names declared in this class would
         * otherwise refer to themselves. The rest are literals.
         */
        public static final String EXHIBITOR_ID = $ + "." + RMExhibitorProductFields.EXHIBITOR_ID;
        public static final String EDITION_ID = $ + "." + RMExhibitorProductFields.EDITION_ID;
        public static final String VIDEO = $ + ".video";
        public static final String LOGO = $ + ".logo";
        public static final String STATUS = $ + "." + RMExhibitorProductFields.STATUS;
        public static final String COUNTRY_ID = $ + ".countryId";
        public static final String TYPE = $ + ".type";
        public static final String CATALOG_NAME = $ + ".catalogName";
        /**
         * Writing "final static" instead of "static final" makes no difference in Java, so this is
         * still the compile-time constant "exhibitorList.publish".
         */
        public final static String PUBLISH = $ + ".publish";
        public static final String BOOTH_NUMBER = $ + ".boothNumber";
        public static final String IS_SYNCED = $ + "." + RMExhibitorProductFields.IS_SYNCED;
        public static final String UPDATED_AT = $ + "." + RMExhibitorProductFields.UPDATED_AT;
        public static final String PRODUCT_NEED_APPROVAL = $ + ".productNeedApproval";
        public static final String X_AXIS = $ + ".xAxis";
        public static final String Y_AXIS = $ + ".yAxis";
        public static final String FLOOR_PLAN_ID = $ + ".floorPlanId";
        public static final String PROFILE = $ + ".profile";
        public static final String EXHIBITOR_TYPE_ID = $ + ".exhibitorTypeId";

        // Nested relations
        public static final String RM_COUNTRY = $ + ".rmCountry";
        /**
         * Like RM_COUNTRY above, each nested relation is one step past exhibitorList, as in
         * "exhibitorList.floorPlan". A field beyond it needs another segment appended, for example
         * one taken from the literals in RMExhibitorFields.FLOOR_PLAN.
         */
        public static final String FLOOR_PLAN = $ + ".floorPlan";
        public static final String FAVORITE_EXHIBITOR = $ + ".favoriteExhibitor";
        public static final String LINK_OF_EXHIBITOR_TYPE = $ + ".linkOfExhibitorType";
        public static final String EX_PRODUCT_LIST = $ + ".exProductList";
        public static final String EX_BROCHURE_LIST = $ + ".exBrochureList";
    }

    /**
     * Category paths such as "exProductsCategoriesList.productCount". The relation segment
     * listofProducts is also used by PRODUCT_IMAGES, so both classes name a product link with the
     * same literal.
     */
    public static final class EX_PRODUCTS_CATEGORIES_LIST {
            public static final String $ = "exProductsCategoriesList";

            public static final String PRODUCT_CATEGORY_ID = $ + ".productCategoryId";
            public static final String NAME = $ + ".name";
            public static final String DESCRIPTION = $ + ".description";
            public static final String EDITION_ID = $ + ".editionId";
            public static final String PRODUCT_COUNT = $ + ".productCount";
            public static final String STATUS = $ + ".status";
            public static final String IS_SYNCED = $ + ".isSynced";
            public static final String UPDATED_AT = $ + ".updatedAt";

            // Relation
            public static final String LISTOF_PRODUCTS = $ + ".listofProducts";
        }




    /**
     * Image paths. PRODUCT_ID here is "productImages.productId", a field of the image that is
     * separate from the product's own exhibitorProductId key.
     */
    public static final class PRODUCT_IMAGES {
            public static final String $ = "productImages";
            public static final String PRODUCT_IMAGE_ID = $ + ".productImageId";
            public static final String PRODUCT_ID = $ + ".productId";
            public static final String PATH = $ + ".path";
            public static final String TYPE = $ + ".type";
            public static final String EDITION_ID = $ + ".editionId";
            public static final String STATUS = $ + ".status";
            public static final String IS_SYNCED = $ + ".isSynced";
            public static final String UPDATED_AT = $ + ".updatedAt";

            // Relations
            public static final String LISTOF_PRODUCTS = $ + ".listofProducts";
        }

    /**
     * Has the same six field names as RMFavoriteProductFields under the favoriteProduct prefix.
     * PRODUCTS_LINK equals that class's nested prefix, so "favoriteProduct.productsLink" can be
     * extended with the product fields listed there.
     */
    public static final class FAVORITE_PRODUCT {
            public static final String $ = "favoriteProduct";

            public static final String EXHIBITOR_PRODUCT_ID = $ + ".exhibitorProductId";
            public static final String USER_ID = $ + ".userId";
            public static final String EDITION_ID = $ + ".editionId";
            public static final String STATUS = $ + ".status";
            public static final String IS_SYNCED = $ + ".isSynced";
            public static final String UPDATED_AT = $ + ".updatedAt";

            // Relations
            public static final String PRODUCTS_LINK = $ + ".productsLink";
        }

    /**
     * Mirrors the fourteen lead fields of RMLeadFields under the productLeads prefix. PRODUCTS and
     * EXHIBITOR_PRODUCTS equal the two nested prefixes of RMLeadFields.
     */
    public static final class PRODUCT_LEADS {
            public static final String $ = "productLeads";
            public static final String EXHIBITOR_LEAD_ID = $ + ".exhibitorLeadId";
            public static final String REGISTRATION_ID = $ + ".registrationId";
            public static final String NAME = $ + ".name";
            public static final String PHONE = $ + ".phone";
            public static final String EMAIL = $ + ".email";
            public static final String COMPANY = $ + ".company";
            public static final String NOTE = $ + ".note";
            public static final String EDITION_ID = $ + ".editionId";
            public static final String STATUS = $ + ".status";
            public static final String IS_SYNCED = $ + ".isSynced";
            public static final String UPDATED_AT = $ + ".updatedAt";
            public static final String CREATED_AT = $ + ".createdAt";
            public static final String CREATED_BY_NAME = $ + ".createdByName";
            public static final String LEAD_STATUS = $ + ".leadStatus";

            // Relations
            public static final String PRODUCTS = $ + ".products";
            public static final String EXHIBITOR_PRODUCTS = $ + ".exhibitorProducts";
        }

    /**
     * Product type paths, such as ORDER, which is "linkOfProductType.order". PRODUCTS is a
     * relation segment, not a plain value.
     */
    public static final class LINK_OF_PRODUCT_TYPE {
        public static final String $ = "linkOfProductType";
        public static final String ID = $ + ".id";
        public static final String NAME = $ + ".name";
        public static final String EDITION_ID = $ + ".editionId";
        public static final String ORDER = $ + ".order";
        public static final String DESCRIPTION = $ + ".description";
        public static final String STATUS = $ + ".status";
        public static final String IS_SYNCED = $ + ".isSynced";
        public static final String UPDATED_AT = $ + ".updatedAt";
        public static final String IMAGE = $ + ".image";

        // Relations
        public static final String PRODUCTS = $ + ".products";
    }
}
