/*
 * Top-level account reply: a required success flag plus optional user and business sections.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileAccountResponse(
    val success: Boolean,
    val user: MobileAccountUserData? = null,
    val business: MobileAccountBusinessData? = null
)
