package com.example

import com.squareup.moshi.JsonClass

/**
 * The new value of one employee's alerts, sent in the body of the toggle call.
 */
@JsonClass(generateAdapter = true)
data class EmployeeNotificationToggleRequest(
    val enabled: Boolean
)
