/*
 * Finishes the login for roles other than owner and admin; performLogin calls it on the main
 * thread.
 */
package com.example

import android.widget.Toast
import androidx.compose.runtime.MutableState

internal fun EmployeeLoginActivity.welcomeOtherBlock(
    user: MobileUserData,
    onAuthSuccess: () -> Unit,
    isLoading: MutableState<Boolean>
) {
    isLoading.value = false
    Toast.makeText(this@welcomeOtherBlock, "¡Bienvenido ${user.display_name}!", Toast.LENGTH_SHORT).show()
    // Called after the greeting toast is queued, so the toast is shown even if this callback
    // leaves the screen.
    onAuthSuccess()
}
