/*
 * Holds the current and new password, both required non-null strings.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileChangePasswordRequest(
    val current_password: String,
    val new_password: String,
)
