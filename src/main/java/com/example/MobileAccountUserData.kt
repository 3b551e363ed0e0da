/*
 * Holds one account user's fields; MobileAccountUserDataJsonAdapter reads and writes it, restating
 * these defaults itself.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileAccountUserData(
    val id: Int,
    val username: String,
    val display_name: String,
    val email: String? = null,
    val whatsapp_number: String? = null,
    val role: String,
    val ntfy_topic: String? = null,
    val notifications_enabled: Boolean = true
)
