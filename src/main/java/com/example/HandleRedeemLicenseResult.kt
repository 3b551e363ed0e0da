package com.example

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun handleRedeemLicenseResult(
    response: retrofit2.Response<MobileRedeemLicenseResponse>,
    activity: AccountSettingsActivity,
    coroutineScope: CoroutineScope,
    isRedeeming: androidx.compose.runtime.MutableState<Boolean>,
    licenseCodeInput: androidx.compose.runtime.MutableState<String>,
    isLoadingAccount: androidx.compose.runtime.MutableState<Boolean>,
    displayName: androidx.compose.runtime.MutableState<String>,
    email: androidx.compose.runtime.MutableState<String>,
    whatsappNumber: androidx.compose.runtime.MutableState<String>,
    businessName: androidx.compose.runtime.MutableState<String>,
    remainingDays: androidx.compose.runtime.MutableIntState,
    licenseStatus: androidx.compose.runtime.MutableState<String>
) {
    isRedeeming.value = false
    if (response.isSuccessful && response.body()?.success == true) {
        // The success check above already required a non-null body.
        val res = response.body()!!
        // The license is stored as active before the service start and the payment flush that
        // follow.
        activity.tokenManager.saveLicenseInfo("active", res.remaining_days, res.license_expires_at)

        PaymentForegroundService.startServiceIfEnabled(activity)

        // Fire-and-forget: the toast and account reload below do not wait for this flush.
        coroutineScope.launch(Dispatchers.IO) { flushPayments(activity) }

        Toast.makeText(activity, res.message ?: "¡Licencia activada con éxito!", Toast.LENGTH_LONG).show()
        licenseCodeInput.value = ""
        // Reloads the account so remaining days and status reflect the new license.
        loadAccountData(activity, coroutineScope, isLoadingAccount, displayName, email, whatsappNumber, businessName, remainingDays, licenseStatus)
    } else {
        // The entered code is kept on failure so it can be corrected.
        val msg = response.body()?.message ?: "Código inválido o ya usado."
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }
}
