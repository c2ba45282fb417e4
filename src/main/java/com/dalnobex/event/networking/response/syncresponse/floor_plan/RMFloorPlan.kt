/*
 * Stores a floor plan image as a Realm row keyed by floorPlanId, with its width, height and
 * position, a link to its parent plan and a backlink to the exhibitors on it.
 */
package com.dalnobex.event.networking.response.syncresponse.floor_plan

import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

/** A floor plan image; a hall plan has the plan of the whole venue as parent. */
open class RMFloorPlan : RealmObject() {
    @PrimaryKey
    var floorPlanId: Int = 0
    var editionId: Int = 0
    var eventId: Int = 0
    var title: String? = null
    var imagePath: String? = null
    var imageWidth: Int = 0
    var imageHeight: Int = 0
    var xAxis: Double = 0.0
    var yAxis: Double = 0.0
    /**
     * This links to another row of this class, and many plans can point at one parent row.
     */
    var parent: RMFloorPlan? = null
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    @LinkingObjects("floorPlan")
    val linkedExhibitor: RealmResults<RMExhibitor>? = null
}
