/*
 * Sends the four editable profile fields to the mobile account update endpoint and reports the
 * outcome with a toast. On success it calls loadAccountData with the same state holders, so the
 * screen is refreshed from the server. On a rejected request or a thrown exception it only shows a
 * message, and the fields keep what the user typed.
 */
package com.example

import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateAccountTask(
    private val userToken: String,
    private val displayName: MutableState<String>,
    private val email: MutableState<String>,
    private val whatsappNumber: MutableState<String>,
    private val businessName: MutableState<String>,
    private val activity: AccountSettingsActivity,
    private val coroutineScope: CoroutineScope,
    private val isLoadingAccount: MutableState<Boolean>,
    private val remainingDays: MutableIntState,
    private val licenseStatus: MutableState<String>
) {
    suspend fun update() {
        try {
            // Values are sent exactly as held in state, without trimming, in the positional order
            // display name, email, WhatsApp number, business name.
            val call = ApiClient.service.updateMobileAccount(
                "${ApiClient.DEFAULT_BASE_URL}api/mobile/account/update",
                "Bearer $userToken",
                MobileUpdateAccountRequest(
                    displayName.value,
                    email.value,
                    whatsappNumber.value,
                    businessName.value
                )
            )
            // This is a blocking call, and its result is only inspected after switching to the
            // main thread, where the toasts are shown.
            val response = call.execute()
            withContext(Dispatchers.Main) {
                // An HTTP success code and success true in the body are both required, so a 200
                // with a null body or with success false takes the else branch.
                if (response.isSuccessful && response.body()?.success == true) {
                    Toast.makeText(activity, "¡Perfil actualizado con éxito!", Toast.LENGTH_SHORT).show()
                    loadAccountData(
                        activity = activity,
                        coroutineScope = coroutineScope,
                        isLoadingAccount = isLoadingAccount,
                        displayName = displayName,
                        email = email,
                        whatsappNumber = whatsappNumber,
                        businessName = businessName,
                        remainingDays = remainingDays,
                        licenseStatus = licenseStatus
                    )
                } else {
                    // The server's message is preferred, and the fixed fallback appears only when
                    // the body or its message is null.
                    val message = response.body()?.message ?: "Error al actualizar perfil."
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // If the exception has no localized message, the toast text ends in "null".
                Toast.makeText(activity, "Error de red: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
