/*
 * MobileVerifyRequest carries a single required verified flag.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileVerifyRequest(
    val verified: Boolean
)
