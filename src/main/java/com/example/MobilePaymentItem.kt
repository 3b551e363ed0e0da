/*
 * Holds one payment record read from JSON. The seven properties that default to null may be
 * absent, while the adapter requires id, source_app, payer_name, amount and currency.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobilePaymentItem(
    val id: Long,
    val source_app: String,
    val collection_method: String? = null,
    val payer_name: String,
    val amount: Double,
    val amount_text: String? = null,
    val currency: String,
    val security_code: String? = null,
    val verified_at: String? = null,
    val verified_by_name: String? = null,
    val device_name: String? = null,
    val detected_at: String? = null
)
