/*
 * Mobile sign-up request body serialized by a generated Moshi adapter; only whatsapp_number may be
 * left out.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileRegisterRequest(val business_name: String, val username: String, val email: String, val password: String, val whatsapp_number: String? = null)
