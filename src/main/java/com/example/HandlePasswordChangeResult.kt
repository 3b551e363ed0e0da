package com.example

import android.widget.Toast

internal fun handlePasswordChangeResult(
    response: retrofit2.Response<ApiResponse>,
    activity: AccountSettingsActivity,
    isChangingPassword: androidx.compose.runtime.MutableState<Boolean>,
    currentPassword: androidx.compose.runtime.MutableState<String>,
    newPassword: androidx.compose.runtime.MutableState<String>
) {
    // Cleared before branching so both outcomes re-enable the form.
    isChangingPassword.value = false
    // A 2xx reply still fails when the body is null or its success flag is not true.
    if (response.isSuccessful && response.body()?.success == true) {
        Toast.makeText(activity, "¡Contraseña cambiada con éxito!", Toast.LENGTH_SHORT).show()
        // Fields are cleared only on success, so a failed attempt can be retried.
        currentPassword.value = ""
        newPassword.value = ""
    } else {
        val errorMsg = response.body()?.message ?: "Error al cambiar contraseña."
        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
    }
}
