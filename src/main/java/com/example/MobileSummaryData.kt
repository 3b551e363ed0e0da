/*
 * Payment summary parsed by a generated Moshi adapter; missing JSON fields default to zero, while
 * explicit nulls stay null.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileSummaryData(val payment_count: Int? = 0,
    val total_pen: Double? = 0.0,
    val total_cop: Double? = 0.0
)
