/*
 * Reply to a notification toggle; only success is required, other flags default null.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileNtfyToggleResponse(
    val success: Boolean,
    val notifications_enabled: Boolean? = null,
    val global_notifications_enabled: Boolean? = null
)
