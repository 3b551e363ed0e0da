/*
 * Ends a failed login attempt by clearing the loading flag and showing the exception's message.
 */
package com.example

import androidx.compose.runtime.MutableState

internal fun EmployeeLoginActivity.connectionFailed(
    e: Exception,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    isLoading.value = false
    errorMessage.value = "Error de conexión: ${e.localizedMessage}"
}
