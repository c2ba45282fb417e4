/*
 * Stores an exhibitor as a Realm row keyed by exhibitorId. Plain ids sit next to object links for
 * its country, type, floor plan and favourite mark, and link lists hold its products and
 * brochures.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor

import com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag.RMExhibitorBrochure
import com.dalnobex.event.networking.response.syncresponse.floor_plan.RMFloorPlan
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/** An exhibitor; type tells its video: 1 Vimeo, 2 YouTube. */
open class RMExhibitor : RealmObject() {
    @PrimaryKey
    var exhibitorId: Int = 0
    var editionId: Int = 0
    var exhibitorTypeId: Int = 0
    var countryId: Int = 0
    var catalogName: String? = null
    var logo: String? = null
    var profile: String? = null
    var video: String? = null
    var type: Int = 0
    var publish: Int = 0
    var status: Int = 0
    var productNeedApproval: Int = 0
    var boothNumber: String? = null
    var floorPlanId: Int = 0
    var xAxis: Double = 0.0
    var yAxis: Double = 0.0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    var rmCountry: RMCountry? = null
    var linkOfExhibitorType: RMExhibitorType? = null
    var floorPlan: RMFloorPlan? = null
    var favoriteExhibitor: RMFavoriteExhibitor? = null
    /**
     * exhibitorProductsApprovedandActive copies matching products into a new unmanaged RealmList
     * on every read. Of products with approved and status of 1/1, 1/0 and 0/1, only the first is
     * kept.
     */
    var exProductList: RealmList<RMExhibitorProduct> = RealmList()
    var exBrochureList: RealmList<RMExhibitorBrochure> = RealmList()

    /** The products visitors may see: approved and active ones. */
    val exhibitorProductsApprovedandActive: RealmList<RMExhibitorProduct>
        get() = exProductList.filterTo(RealmList()) { it.approved == 1 && it.status == 1 }
}
