/*
 * Three nullable strings for JSON; omitting one in Kotlin applies its listed default.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileAutoLinkRequest(
    val device_name: String? = "Celular Detector",
    val payment_app: String? = "yape,interbank,bbva,nequi,bancolombia",
    val existing_device_token: String? = null
)
