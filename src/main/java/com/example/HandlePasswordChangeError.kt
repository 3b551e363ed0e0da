/*
 * Clears the in-progress flag and shows a short toast with the exception's localized message after
 * a failed password-change request.
 */
package com.example

import android.widget.Toast
import androidx.compose.runtime.MutableState

internal fun handlePasswordChangeError(
    activity: AccountSettingsActivity,
    e: Exception,
    isChangingPassword: MutableState<Boolean>
) {
    isChangingPassword.value = false
    Toast.makeText(activity, "Error de red: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
}
