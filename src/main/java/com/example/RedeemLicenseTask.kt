/*
 * Redeems a license code for the signed-in user by sending the trimmed input to the mobile redeem
 * endpoint with a Bearer-prefixed token. It then hands the response and all the shared Compose
 * state to handleRedeemLicenseResult on the main thread. If the request or that handling throws,
 * handleRedeemLicenseError receives the exception and the isRedeeming flag.
 */
package com.example

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RedeemLicenseTask(
    private val userToken: String,
    private val licenseCodeInput: MutableState<String>,
    private val activity: AccountSettingsActivity,
    private val coroutineScope: CoroutineScope,
    private val isRedeeming: MutableState<Boolean>,
    private val isLoadingAccount: MutableState<Boolean>,
    private val displayName: MutableState<String>,
    private val email: MutableState<String>,
    private val whatsappNumber: MutableState<String>,
    private val businessName: MutableState<String>,
    private val remainingDays: MutableIntState,
    private val licenseStatus: MutableState<String>
) {
    suspend fun redeem() {
        try {
            // The URL is DEFAULT_BASE_URL with the path appended and no separator added, and
            // trimming means an input of "  AB12 " is sent as "AB12".
            val call = ApiClient.service.redeemMobileLicense(
                "${ApiClient.DEFAULT_BASE_URL}api/mobile/redeem-license",
                "Bearer $userToken",
                MobileRedeemLicenseRequest(licenseCodeInput.value.trim())
            )
            // execute runs the request synchronously and blocks the calling thread until a
            // response arrives.
            val response = call.execute()
            withContext(Dispatchers.Main) {
                handleRedeemLicenseResult(
                    response = response,
                    activity = activity,
                    coroutineScope = coroutineScope,
                    isRedeeming = isRedeeming,
                    licenseCodeInput = licenseCodeInput,
                    isLoadingAccount = isLoadingAccount,
                    displayName = displayName,
                    email = email,
                    whatsappNumber = whatsappNumber,
                    businessName = businessName,
                    remainingDays = remainingDays,
                    licenseStatus = licenseStatus
                )
            }
        } catch (e: Exception) {
            // Because the main-thread handling sits inside the try, an exception from
            // handleRedeemLicenseResult also ends up here.
            withContext(Dispatchers.Main) {
                handleRedeemLicenseError(activity, e, isRedeeming)
            }
        }
    }
}
