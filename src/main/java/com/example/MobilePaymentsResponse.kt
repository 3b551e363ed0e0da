/*
 * Holds a payments reply: a required success flag plus an optional payment list and summary.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobilePaymentsResponse(
    val success: Boolean,
    val payments: List<MobilePaymentItem>? = null,
    val summary: MobileSummaryData? = null
)
