/*
 * Resets the redeeming flag and shows a short network-error toast with the exception's localized
 * message.
 */
package com.example

import android.widget.Toast
import androidx.compose.runtime.MutableState

internal fun handleRedeemLicenseError(
    activity: AccountSettingsActivity,
    e: Exception,
    isRedeeming: MutableState<Boolean>
) {
    isRedeeming.value = false
    Toast.makeText(activity, "Error de red: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
}
