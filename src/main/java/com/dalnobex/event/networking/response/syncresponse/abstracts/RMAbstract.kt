/*
 * Stores one e-poster abstract as a Realm row keyed by id; its authors are a to-many link list of
 * RMAuthor rows.
 */
package com.dalnobex.event.networking.response.syncresponse.abstracts

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** An e-poster abstract. */
open class RMAbstract : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var title: String = ""
    var description: String? = null
    var thumbnail: String? = null
    var authors: RealmList<RMAuthor> = RealmList()
}
