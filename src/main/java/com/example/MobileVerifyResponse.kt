/*
 * Moshi-mapped shape of a verify reply: success is required, every other field defaults to null.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileVerifyResponse(
    val success: Boolean,
    val payment_id: Long? = null,
    val verified: Boolean? = null,
    val verified_by_name: String? = null,
    val message: String? = null
)
