/*
 * Login reply model with a generated Moshi adapter; only success is required.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileLoginResponse(
    val success: Boolean,
    val message: String? = null,
    val token: String? = null,
    val user: MobileUserData? = null
)
