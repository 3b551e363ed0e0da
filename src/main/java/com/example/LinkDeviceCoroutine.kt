/*
 * Runs one device-link attempt. It builds a request from the code, device data and selected
 * payment apps, sends it on the IO dispatcher, and on success stores the link and, if present, a
 * user session through the activity's token manager. It then runs the success step on the main
 * thread. Failures set errorMessage, and isLinking is cleared in all cases.
 */
package com.example

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LinkDeviceCoroutine(
    private val trimmedCode: String,
    private val deviceName: String,
    private val androidVersion: String?,
    private val activity: LinkDeviceActivity,
    private val selectedApps: MutableState<Set<String>>,
    private val onLinkSuccess: () -> Unit,
    private val errorMessage: MutableState<String?>,
    private val isLinking: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // Precondition: androidVersion is non-null; the !! runs before the try, so a null is not
        // turned into an errorMessage.
        val req = DeviceLinkRequest(
            linkCode = trimmedCode,
            paymentApp = PaymentSources.serialize(selectedApps.value),
            deviceName = deviceName,
            androidVersion = androidVersion!!
        )
        try {
            // The request blocks the thread, so it runs on the IO dispatcher; anything it throws
            // lands in the catch below.
            val resp = withContext(Dispatchers.IO) { LinkRequestCoroutine(req).invoke() }

            if (resp.success && !resp.deviceToken.isNullOrEmpty()) {
                // Without a device token nothing is linked. A missing business id is stored as -1,
                // as the other link paths do, and a missing name falls back to a default.
                val token = resp.deviceToken
                val bId = resp.businessId ?: -1
                val bName = resp.businessName ?: "Mi Negocio"
                // The server's paymentApp wins over the UI selection. A session is saved only if a
                // userToken came back; e.g. with userName null and businessName "Tienda", username
                // becomes "jefe" and displayName "Tienda".
                activity.tokenManager.saveLinkData(
                    token = token,
                    businessId = bId,
                    businessName = bName,
                    paymentApp = resp.paymentApp ?: PaymentSources.serialize(selectedApps.value)
                )

                // GUARDAR AUTOMÁTICAMENTE LA SESIÓN DE USUARIO
                resp.userToken?.let { uToken ->
                    activity.tokenManager.saveUserSession(
                        token = uToken,
                        userId = 0,
                        username = resp.userName ?: "jefe",
                        displayName = resp.userName ?: bName,
                        role = resp.userRole ?: "owner",
                        businessId = bId,
                        businessName = bName
                    )
                }

                // The success step shows a Toast and calls back into the UI, so it runs on the
                // main thread.
                withContext(Dispatchers.Main) {
                    LinkSuccessCoroutine(activity, onLinkSuccess).invoke()
                }
            } else {
                // A non-2xx reply also arrives here, as success=false with the HTTP code message
                // built by LinkRequestCoroutine.
                errorMessage.value = resp.message ?: "Código incorrecto o vencido. Verifica el portal web."
            }
        } catch (e: Exception) {
            e.printStackTrace()
            errorMessage.value = "No se pudo conectar al servidor. Detalle: ${e.localizedMessage ?: "Fallo de conexión"}. Por favor intenta después."
        } finally {
            // Runs after success, failure or exception, so the UI always leaves its linking state.
            isLinking.value = false
        }
    }
}
