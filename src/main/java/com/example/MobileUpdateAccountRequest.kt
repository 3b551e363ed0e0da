/*
 * Account-update request body for Moshi; display_name is required, and every other field defaults
 * to null when not passed.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileUpdateAccountRequest(
    val display_name: String, val email: String? = null,
    val whatsapp_number: String? = null, val business_name: String? = null
)
