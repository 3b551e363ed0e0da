/*
 * Holds the business section of a mobile account reply. Only id and name are required; every other
 * field has a default used when the JSON omits it.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileAccountBusinessData(
    val id: Int,
    val name: String,
    val whatsapp_number: String? = null,
    val license_status: String? = "active",
    val license_expires_at: String? = null,
    val remaining_days: Int? = null,
    val remaining_hours: Int? = null,
    val ntfy_global_enabled: Boolean = true
)
