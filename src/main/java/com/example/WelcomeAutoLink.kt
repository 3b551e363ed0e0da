/*
 * Moves the welcome step for owners and admins onto the main thread after the listener auto-link.
 */
package com.example

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EmployeeLoginActivity.welcomeAutoLink(
    user: MobileUserData,
    onAuthSuccess: () -> Unit,
    isLoading: MutableState<Boolean>
) {
    withContext(Dispatchers.Main) {
        // Toast and Compose state writes must run on the main thread, which withContext ensures
        // here.
        welcomeAutoLinkBlock(user, onAuthSuccess, isLoading)
    }
}
