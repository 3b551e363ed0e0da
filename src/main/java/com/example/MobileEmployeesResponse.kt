/*
 * Employee list result; omitted global_notifications_enabled defaults to true, omitted employees
 * to null.
 */
package com.example

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileEmployeesResponse(
    val success: Boolean,
    val global_notifications_enabled: Boolean = true,
    val employees: List<EmployeeMobileModel>? = null,
)
