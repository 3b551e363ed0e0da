package com.example

import android.widget.Toast

internal fun handlePasswordChangeError(
    activity: AccountSettingsActivity,
    e: Exception,
    isChangingPassword: androidx.compose.runtime.MutableState<Boolean>
) {
    // Reset so the form is usable again after the failure.
    isChangingPassword.value = false
    Toast.makeText(activity, "Error de red: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
}
