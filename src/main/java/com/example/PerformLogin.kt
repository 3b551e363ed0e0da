/*
 * Sends the entered credentials to the mobile login endpoint with a blocking Retrofit call and
 * routes the outcome to the helper extensions. On success the session is stored in tokenManager,
 * then owners and admins pass through autoLinkPhoneAsListener before being welcomed, while other
 * roles are welcomed at once. Rejections and thrown exceptions clear isLoading and set
 * errorMessage on the main thread.
 */
package com.example

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EmployeeLoginActivity.performLogin(
    loginUsername: MutableState<String>,
    loginPassword: MutableState<String>,
    onAuthSuccess: () -> Unit,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    try {
        // The username is trimmed but the password is sent exactly as typed.
        val request = MobileLoginRequest(
            username = loginUsername.value.trim(),
            password = loginPassword.value
        )

        val response = ApiClient.service.mobileLogin(
            url = "${ApiClient.DEFAULT_BASE_URL}api/mobile/login",
            request = request
        ).execute()

        // Both checks must pass: a 200 reply whose body has success false or null goes to
        // loginRejected.
        if (response.isSuccessful && response.body()?.success == true) {
            val user = response.body()!!.user!!
            val token = response.body()!!.token ?: ""
            // Missing fields get stored defaults: an empty token, -1 for businessId and the sample
            // business name.
            val bName = user.business_name ?: "Negocio Ejemplo"

            // Save session
            tokenManager.saveUserSession(
                token = token,
                userId = user.id,
                username = user.username,
                displayName = user.display_name,
                role = user.role,
                businessId = user.business_id ?: -1,
                businessName = bName
            )

            // Owners and admins link this Android device as a listener first
            if (user.role == "owner" || user.role == "admin") {
                // welcomeAutoLink switches to the main dispatcher itself, so this callback needs
                // no withContext.
                autoLinkPhoneAsListener(token, bName) {
                    welcomeAutoLink(user, onAuthSuccess, isLoading)
                }
            } else {
                withContext(Dispatchers.Main) {
                    welcomeOtherBlock(user, onAuthSuccess, isLoading)
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                loginRejected(response, isLoading, errorMessage)
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            connectionFailed(e, isLoading, errorMessage)
        }
    }
}
