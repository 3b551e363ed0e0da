/*
 * Request body for ApiService.linkDevice; Moshi serializes each property under the snake_case name
 * in its @Json annotation, such as link_code.
 */
package com.example

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(
    generateAdapter = true,
)
public data class DeviceLinkRequest(
    @Json(name = "link_code")
    public val linkCode: String,
    @Json(name = "payment_app")
    public val paymentApp: String,
    @Json(name = "device_name")
    public val deviceName: String,
    @Json(name = "android_version")
    public val androidVersion: String,
)
