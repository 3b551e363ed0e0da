/*
 * Result of an auto-link call: only success is required, and every other field defaults to null
 * when omitted.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileAutoLinkResponse(
    val success: Boolean,
    val message: String? = null,
    val device_token: String? = null,
    val api_key: String? = null,
    val business_id: Int? = null,
    val business_name: String? = null,
    val business: MobileAccountBusinessData? = null,
)
