/*
 * Clears the in-progress flag, then counts the change as done only when the HTTP status is
 * successful and the body reports success, in which case both password fields are emptied.
 */
package com.example

import android.widget.Toast
import androidx.compose.runtime.MutableState
import retrofit2.Response

internal fun handlePasswordChangeResult(
    response: Response<ApiResponse>,
    activity: AccountSettingsActivity,
    isChangingPassword: MutableState<Boolean>,
    currentPassword: MutableState<String>,
    newPassword: MutableState<String>
) {
    isChangingPassword.value = false
    if (response.isSuccessful && response.body()?.success == true) {
        Toast.makeText(activity, "¡Contraseña cambiada con éxito!", Toast.LENGTH_SHORT).show()
        currentPassword.value = ""
        newPassword.value = ""
    } else {
        // A missing body or message falls back to this default text.
        val errorMsg = response.body()?.message ?: "Error al cambiar contraseña."
        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
    }
}
