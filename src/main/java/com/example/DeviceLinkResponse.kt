/*
 * Holds the result of a device link call, mapped from snake_case JSON keys. Only success is
 * non-null, and the four properties with defaults fall back to null when their keys are absent.
 */
package com.example

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceLinkResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "device_token") val deviceToken: String?,
    @Json(name = "user_token") val userToken: String? = null,
    @Json(name = "user_name") val userName: String? = null,
    @Json(name = "user_role") val userRole: String? = null,
    @Json(name = "business_id") val businessId: Int?,
    @Json(name = "business_name") val businessName: String?,
    @Json(name = "payment_app") val paymentApp: String?,
    @Json(name = "message") val message: String? = null,
)
