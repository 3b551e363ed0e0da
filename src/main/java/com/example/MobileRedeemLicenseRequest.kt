/*
 * Moshi request body holding the one licence code to redeem.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileRedeemLicenseRequest(
    val code: String
)
