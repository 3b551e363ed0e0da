/*
 * Immutable employee record exchanged as JSON through Moshi; fields left out of the JSON fall back
 * to the defaults declared here.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmployeeMobileModel(
    val id: Int,
    val username: String,
    val display_name: String,
    val role: String,
    val is_active: Boolean,
    val ntfy_topic: String? = null,
    val notifications_enabled: Boolean = true,
    val account_id: String? = null,
    val email: String? = null,
    val nif: String? = null
)
