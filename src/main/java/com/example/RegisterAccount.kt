/*
 * Registers a new account through the mobile register endpoint, saves the returned session with
 * tokenManager, and then links the phone before reporting success. The MutableState parameters
 * carry the form values in and the loading and error state out, and those are set on the main
 * dispatcher. On success, isLoading is cleared only inside the callback passed to
 * autoLinkPhoneAsListener.
 */
package com.example

import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EmployeeLoginActivity.registerAccount(regBusinessName: MutableState<String>, regUsername: MutableState<String>, regEmail: MutableState<String>, regPassword: MutableState<String>, regWhatsapp: MutableState<String>, onAuthSuccess: () -> Unit, isLoading: MutableState<Boolean>, errorMessage: MutableState<String>) {

        try {
            // An empty WhatsApp number is sent as null
            val response = ApiClient.service.mobileRegister(
                url = "${ApiClient.DEFAULT_BASE_URL}api/mobile/register",
                request = MobileRegisterRequest(regBusinessName.value.trim(), regUsername.value.trim(), regEmail.value.trim(), regPassword.value, regWhatsapp.value.trim().ifEmpty { null })
            ).execute()

            // Success needs both an HTTP 2xx status and a body whose success flag is true, so a
            // 2xx reply with success false goes to the error branch.
            if (response.isSuccessful && response.body()?.success == true) {
                val body = response.body()!!
                val user = body.user!!
                val token = body.token ?: ""
                // The server's business name wins, and the untrimmed typed value is used only when
                // the server returns none.
                val bName = user.business_name ?: regBusinessName.value

                // A missing business_id is stored as -1.
                tokenManager.saveUserSession(token, user.id, user.username, user.display_name, user.role, user.business_id ?: -1, bName)

                autoLinkPhoneAsListener(token, bName) {
                    withContext(Dispatchers.Main) {
                        isLoading.value = false
                        Toast.makeText(this@registerAccount, body.message ?: "¡Cuenta creada exitosamente!", Toast.LENGTH_LONG).show()
                        onAuthSuccess()
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    isLoading.value = false
                    // If the body or its message is null, a fixed fallback text is shown.
                    errorMessage.value = response.body()?.message ?: "Error al registrar cuenta."
                }
            }
        } catch (e: Exception) {
            // Any exception thrown while building or running the request ends here and is shown
            // through its localized message.
            withContext(Dispatchers.Main) {
                isLoading.value = false
                errorMessage.value = "Error de red: ${e.localizedMessage}"
            }
        }
}
