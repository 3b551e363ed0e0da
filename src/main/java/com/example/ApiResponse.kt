/*
 * Common result carrying a success flag, optional message and duplicate marker.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiResponse(
    val success: Boolean,
    val message: String? = null,
    val duplicate: Boolean? = null
)
