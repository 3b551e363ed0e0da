package com.example

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Holds the fields of a payment notification under snake_case JSON names. Only collectionMethod
 * and packageName have defaults, so the JSON adapter treats those two as optional and falls back
 * to "notification" and null when they are absent.
 */
@JsonClass(generateAdapter = true)
data class PaymentNotificationRequest(
    @Json(name = "source_app") val sourceApp: String,
    @Json(name = "collection_method") val collectionMethod: String = "notification",
    @Json(name = "package_name") val packageName: String? = null,
    @Json(name = "payer_name") val payerName: String,
    @Json(name = "amount_text") val amountText: String,
    @Json(name = "amount") val amount: Double,
    @Json(name = "currency") val currency: String,
    @Json(name = "raw_message") val rawMessage: String,
    @Json(name = "notification_hash") val notificationHash: String,
    @Json(name = "detected_at") val detectedAt: String
)
