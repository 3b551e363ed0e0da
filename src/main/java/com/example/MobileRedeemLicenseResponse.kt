/*
 * Holds the reply to a license redemption: a required success flag and five optional details that
 * default to null.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileRedeemLicenseResponse(
    val success: Boolean,
    val message: String? = null,
    val duration_days: Int? = null,
    val remaining_days: Int? = null,
    val license_expires_at: String? = null,
    val business: MobileAccountBusinessData? = null
)
