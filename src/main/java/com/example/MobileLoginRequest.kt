package com.example

import com.squareup.moshi.JsonClass

/**
 * Both fields are required; MobileLoginRequestJsonAdapter reads and writes them.
 */
@JsonClass(generateAdapter = true)
data class MobileLoginRequest(
    val username: String,
    val password: String
)
