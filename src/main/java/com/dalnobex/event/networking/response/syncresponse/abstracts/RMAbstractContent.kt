package com.dalnobex.event.networking.response.syncresponse.abstracts

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** One slide of an abstract: type 1 an image or pdf, else a video (isVimeo 1: Vimeo, else YouTube). */
open class RMAbstractContent : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var abstractId: Int = 0
    var type: Int = 0
    var content: String? = null
    /**
     * Meaningful only for video slides, that is when type is not 1.
     */
    var isVimeo: Int = 0
}
