/*
 * Posts the current and new password with the user's bearer token to the change-password endpoint,
 * then passes the response, or any thrown exception, to the matching handler on the main thread.
 */
package com.example

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun changePassword(
    userToken: String,
    currentPassword: MutableState<String>,
    newPassword: MutableState<String>,
    activity: AccountSettingsActivity,
    isChangingPassword: MutableState<Boolean>
) {
    try {
        // execute() blocks until the server answers, on whichever dispatcher the caller runs this
        // on.
        val response = ApiClient.service.changeMobilePassword(
            "${ApiClient.DEFAULT_BASE_URL}api/mobile/account/change-password",
            "Bearer $userToken",
            MobileChangePasswordRequest(currentPassword.value, newPassword.value)
        ).execute()

        withContext(Dispatchers.Main) {
            handlePasswordChangeResult(response, activity, isChangingPassword, currentPassword, newPassword)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            handlePasswordChangeError(activity, e, isChangingPassword)
        }
    }
}
