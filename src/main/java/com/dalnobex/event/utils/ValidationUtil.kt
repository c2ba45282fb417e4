/*
 * Checks email format against the platform's email pattern, through one shared instance.
 */
package com.dalnobex.event.utils

import android.util.Patterns

class ValidationUtil private constructor() {

    /**
     * Surrounding spaces are ignored; null or blank input is invalid.
     */
    fun validateEmail(email: String?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    companion object {
        private val singleton = ValidationUtil()

        @JvmStatic
        fun getInstance(): ValidationUtil = singleton
    }
}
