package com.dalnobex.event.networking.response.syncresponse.voting

import com.dalnobex.event.networking.response.syncresponse.interfaces.SyncRequired
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/** The user's choice of an option (id: a local GUID until synced): status 1 chosen, 3 withdrawn. */
open class RMVotingAnswer : RealmObject(), SyncRequired {
    @PrimaryKey
    var id: String = ""
    var editionId: Int = 0
    var questionId: Int = 0
    var optionId: Int = 0
    /**
     * Defaults to the first round, and the same default applies when the subject has no rounds.
     */
    var batchNumber: Int = 1
    var deviceId: String? = null
    /**
     * A withdrawn choice keeps its row with status 3. With isSynced false, the withdrawal is still
     * sent.
     */
    var status: Int = 1
    var isSynced: Boolean = false
    var updatedAt: Date? = null
}
