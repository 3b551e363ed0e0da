/*
 * Always clears isRedeeming; on a successful response whose body reports success it stores the
 * license as active, starts payment work, clears the code input and reloads account data,
 * otherwise it shows the server message or a default.
 */
package com.example

import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

internal fun handleRedeemLicenseResult(
    response: Response<MobileRedeemLicenseResponse>,
    activity: AccountSettingsActivity,
    coroutineScope: CoroutineScope,
    isRedeeming: MutableState<Boolean>,
    licenseCodeInput: MutableState<String>,
    isLoadingAccount: MutableState<Boolean>,
    displayName: MutableState<String>,
    email: MutableState<String>,
    whatsappNumber: MutableState<String>,
    businessName: MutableState<String>,
    remainingDays: MutableIntState,
    licenseStatus: MutableState<String>
) {
    isRedeeming.value = false
    if (response.isSuccessful && response.body()?.success == true) {
        // The body cannot be null here, because the check above already required body()?.success
        // to be true.
        val res = response.body()!!
        activity.tokenManager.saveLicenseInfo("active", res.remaining_days, res.license_expires_at)

        PaymentForegroundService.startServiceIfEnabled(activity)

        // Fire-and-forget on IO, so the toast and account reload below do not wait for the flush;
        // flushPayments swallows its own errors.
        coroutineScope.launch(Dispatchers.IO) { flushPayments(activity) }

        Toast.makeText(activity, res.message ?: "¡Licencia activada con éxito!", Toast.LENGTH_LONG).show()
        licenseCodeInput.value = ""
        loadAccountData(activity, coroutineScope, isLoadingAccount, displayName, email, whatsappNumber, businessName, remainingDays, licenseStatus)
    } else {
        val msg = response.body()?.message ?: "Código inválido o ya usado."
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }
}
