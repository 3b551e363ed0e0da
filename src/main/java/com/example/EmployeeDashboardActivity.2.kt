package com.example

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun verifyMobilePayment(
    payment: MobilePaymentItem,
    userToken: String,
    isVerified: Boolean,
    onVerifyToggle: () -> Unit,
    isVerifying: MutableState<Boolean>
) {
    try {
        val url = "https://payments-api.example/api/mobile/payments/${payment.id}/verify"
        // Sends the opposite of the current state; execute() blocks, so this must run off the main
        // thread.
        ApiClient.service.verifyMobilePayment(url, "Bearer $userToken", MobileVerifyRequest(!isVerified)).execute()
        withContext(Dispatchers.Main) { 
            onVerifyToggle()
            isVerifying.value = false 
        }
    } catch (e: Exception) {
        // On failure the toggle is skipped, but the busy flag is still cleared.
        withContext(Dispatchers.Main) { isVerifying.value = false }
    }
}
