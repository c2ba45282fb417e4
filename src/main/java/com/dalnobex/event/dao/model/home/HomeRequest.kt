/*
 * Plain mutable holder of a token, device and fcmToken ids, and edition and registration numbers.
 */
package com.dalnobex.event.dao.model.home

class HomeRequest {
    var token: String? = null
    var editionId: Int = 0
    var b2bStatus: Int = 0
    var deviceId: String? = null
    var fcmToken: String? = null
    var registrationCategoryId: Int = 0
    var registrationId: Int = 0
}
