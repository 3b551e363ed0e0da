/*
 * MobileUserData holds a mobile user's identity, role and optional email and business fields.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileUserData(
    val id: Int,
    val username: String,
    val display_name: String,
    val email: String? = null,
    val role: String,
    val business_id: Int? = null,
    val business_name: String? = null
)
