/*
 * Fetches the user's mobile account and copies user and business fields into Compose state
 * holders, persisting them through the activity's tokenManager. State writes run on the main
 * dispatcher, and the loading flag is cleared on response or exception.
 */
package com.example

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AccountSettingsActivity.loadAccountData(
    userToken: String,
    activity: AccountSettingsActivity,
    isLoadingAccount: MutableState<Boolean>,
    displayName: MutableState<String>,
    email: MutableState<String>,
    whatsappNumber: MutableState<String>,
    businessName: MutableState<String>,
    remainingDays: MutableIntState,
    licenseStatus: MutableState<String>
) {
    try {
        // execute() is synchronous, so this blocks the calling coroutine's thread until the
        // response arrives or a timeout throws.
        val response = ApiClient.service.getMobileAccount(
            "${ApiClient.DEFAULT_BASE_URL}api/mobile/account",
            "Bearer $userToken"
        ).execute()
        
        withContext(Dispatchers.Main) {
            // Cleared before checking the outcome, so an unsuccessful status or a false success
            // flag also ends loading, leaving the other fields unchanged.
            isLoadingAccount.value = false
            if (response.isSuccessful) {
                val accountData = response.body()
                if (accountData != null && accountData.success) {
                    accountData.user?.let { user ->
                        displayName.value = user.display_name
                        email.value = user.email ?: ""
                        // Prefers the user's own number, then the business's, else empty; a null
                        // user number with business number "123" yields "123".
                        whatsappNumber.value = user.whatsapp_number ?: accountData.business?.whatsapp_number ?: ""
                        
                        activity.tokenManager.saveUserProfileData(
                            displayName.value,
                            email.value,
                            whatsappNumber.value
                        )
                    }
                    accountData.business?.let { business ->
                        businessName.value = business.name
                        // A missing remaining_days becomes 0 and a missing license_status becomes
                        // "active", and those defaults are what gets saved.
                        remainingDays.intValue = business.remaining_days ?: 0
                        licenseStatus.value = business.license_status ?: "active"
                        
                        activity.tokenManager.saveLicenseInfo(
                            licenseStatus.value,
                            remainingDays.intValue,
                            business.license_expires_at
                        )
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Only the loading flag changes here, so previously shown values stay as they were.
        withContext(Dispatchers.Main) {
            isLoadingAccount.value = false
        }
    }
}
