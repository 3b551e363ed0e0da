/*
 * Ends a rejected login by clearing the loading flag and showing the server's message or a
 * default.
 */
package com.example

import androidx.compose.runtime.MutableState
import retrofit2.Response

internal fun EmployeeLoginActivity.loginRejected(
    response: Response<MobileLoginResponse>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    isLoading.value = false
    // For a non-2xx reply Retrofit's body() is null, so the fixed Spanish text is shown instead.
    errorMessage.value = response.body()?.message ?: "Credenciales incorrectas."
}
