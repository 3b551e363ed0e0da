/*
 * Persists captured payment notifications in a local queue and uploads them to the server in
 * batches, under one mutex shared by every uploader instance. Callers go through enqueue, which
 * skips hashes already recorded as sent, persists the request, notifies listeners and asks
 * PaymentSyncScheduler for a sync, or through upload, which also drains the queue at once. Each
 * send result decides what happens to the item: success records its hash and removes it, a
 * definitive rejection removes it, and a temporary failure stops the run and leaves it queued.
 * Auth failures try one automatic re-link before giving up.
 */
package com.example

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PaymentUploader(context: Context) {
    private val appContext = context.applicationContext
    private val tokenManager = TokenManager(appContext)
    private val queue = PendingPaymentQueue(appContext)

    /**
     * Returns true for a hash already marked as sent, so duplicate captures count as handled
     * without touching the queue; false only when persisting fails.
     */
    suspend fun enqueue(request: PaymentNotificationRequest): Boolean {
        if (tokenManager.isHashSent(request.notificationHash)) return true
        if (!queue.enqueue(request)) {
            Log.e(TAG, "No se pudo persistir el pago capturado; se conserva el error para diagnóstico")
            return false
        }
        sendBroadcastUpdate()
        PaymentSyncScheduler.enqueue(appContext)
        return true
    }

    /**
     * Flushes straight away and reports success only if the hash was recorded as sent. On a
     * temporary failure it returns false, but the item stays queued and the scheduled sync still
     * covers it.
     */
    suspend fun upload(request: PaymentNotificationRequest): Boolean {
        if (!enqueue(request)) return false
        flush()
        return tokenManager.isHashSent(request.notificationHash)
    }

    /**
     * With no device token or an expired license it returns Completed without sending, and queued
     * items stay for a later run.
     */
    suspend fun flush(): FlushOutcome {
        val token = tokenManager.getDeviceToken() ?: return FlushOutcome.Completed
        if (tokenManager.isLicenseExpired()) return FlushOutcome.Completed

        // The mutex is in the companion, so two instances cannot drain the same queue at once and
        // post one item twice.
        flushMutex.withLock {
            var outcome = FlushOutcome.Completed
            var keepDraining = true

            while (keepDraining) {
                keepDraining = false
                val pending = queue.getPendingPayments()
                if (pending.isEmpty()) break
                // A full batch means more items may still be waiting in the queue.
                keepDraining = pending.size >= BATCH_SIZE

                // Items go out in the order the queue returns them, and each is removed only after
                // a definite result.
                for (item in pending) {
                    val result = send(token, item.request)
                    when (result) {
                        SendResult.Success -> {
                            markAsSent(item.request)
                            queue.dequeue(item.id)
                        }
                        is SendResult.PermanentError -> {
                            Log.w(TAG, "Pago ignorado por rechazo definitivo del servidor: ${result.detail}")
                            tokenManager.saveLastErrorText(
                                "Error definitivo: ${item.request.amountText} - ${result.detail}"
                            )
                            queue.dequeue(item.id)
                        }
                        is SendResult.TransientError -> {
                            Log.w(TAG, "Error de red temporal al enviar: ${result.detail}")
                            tokenManager.saveLastErrorText("Error temporal: ${item.request.amountText} - ${result.detail}")
                            outcome = FlushOutcome.Retry
                            keepDraining = false
                            break
                        }
                    }
                }
            }
            // The broadcast goes out even when nothing was sent, so listeners refresh the last
            // paid and error texts.
            sendBroadcastUpdate()
            return outcome
        }
    }

    private fun send(token: String, request: PaymentNotificationRequest): SendResult {
        try {
            val response = ApiClient.service.sendPaymentNotification(
                ApiClient.NOTIFICATION_ENDPOINT,
                "Bearer $token",
                null,
                request
            ).execute()

            if (response.isSuccessful) {
                val body = response.body()
                // A duplicate reply means the server already holds this payment, so it is treated
                // like success and removed from the queue.
                return if (body?.success == true || body?.duplicate == true) {
                    SendResult.Success
                } else {
                    SendResult.PermanentError(body?.message ?: "Rechazado por el servidor")
                }
            }

            val code = response.code()
            // string() reads the error body once. Without a body the detail falls back to the
            // code, for example "HTTP 500".
            val detail = response.errorBody()?.string() ?: "HTTP $code"
            return when (code) {
                401, 403, 404 -> {
                    // One re-link and one resend are tried here. Every failure on this path is
                    // temporary, so the item stays queued rather than being dropped.
                    if (tryAutoRelink()) {
                        val freshToken = tokenManager.getDeviceToken()
                        if (freshToken != null) {
                            val retry = ApiClient.service.sendPaymentNotification(
                                ApiClient.NOTIFICATION_ENDPOINT,
                                "Bearer $freshToken",
                                null,
                                request
                            ).execute()

                            if (retry.isSuccessful && (retry.body()?.success == true || retry.body()?.duplicate == true)) {
                                SendResult.Success
                            } else {
                                SendResult.TransientError("Servidor requiere re-vinculación ($detail). Se reintentará al conectar.")
                            }
                        } else {
                            SendResult.TransientError("Servidor requiere re-vinculación ($detail). Se reintentará al conectar.")
                        }
                    } else {
                        SendResult.TransientError("Servidor requiere re-vinculación ($detail). Se reintentará al conectar.")
                    }
                }
                400, 422 -> SendResult.PermanentError(detail)
                402 -> {
                    // Storing the expired state here lets later flushes stop early at the license
                    // check instead of sending each item again.
                    tokenManager.saveLicenseInfo("expired", 0, null)
                    SendResult.TransientError("Licencia expirada: Renueve su suscripción para reanudar el monitoreo.")
                }
                else -> SendResult.TransientError(detail)
            }
        } catch (error: IOException) {
            return SendResult.TransientError(error.localizedMessage ?: "Fallo de conexion")
        } catch (error: Exception) {
            return SendResult.TransientError(error.localizedMessage ?: "Error inesperado")
        }
    }

    /**
     * Needs the stored user token and re-links the device with the current device token. It saves
     * the new link data only when the reply holds a non-empty device token, and any exception
     * counts as failure.
     */
    private fun tryAutoRelink(): Boolean {
        val userToken = tokenManager.getUserToken() ?: return false
        return try {
            val allPaymentApps = "yape,interbank,bbva,nequi,bancolombia"
            val req = MobileAutoLinkRequest(
                "Celular ${Build.MODEL}",
                allPaymentApps,
                tokenManager.getDeviceToken()
            )
            val res = ApiClient.service.autoLinkDevice(
                "${ApiClient.DEFAULT_BASE_URL}api/mobile/devices/auto-link",
                "Bearer $userToken",
                req
            ).execute()

            if (res.isSuccessful && res.body()?.success == true && !res.body()?.device_token.isNullOrEmpty()) {
                val newToken = res.body()!!.device_token!!
                // A missing business id is stored as -1, and a missing name falls back to the
                // stored name, then to the fixed default.
                val bId = res.body()!!.business_id ?: -1
                val bName = res.body()!!.business_name ?: tokenManager.getUserBusinessName() ?: "Mi Negocio"
                tokenManager.saveLinkData(newToken, bId, bName, allPaymentApps)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Adding the hash makes later enqueue calls for the same notification return early. A zero or
     * negative amount produces the generic text, and the stored error text is cleared.
     */
    private fun markAsSent(request: PaymentNotificationRequest) {
        tokenManager.addSentHash(request.notificationHash)
        val successMessage = if (request.amount > 0) {
            "Monto: ${request.amountText} - De: ${request.payerName}"
        } else {
            "Notificación ${request.sourceApp.uppercase()} enviada para desglose"
        }
        tokenManager.saveLastPaidText(successMessage)
        tokenManager.saveLastErrorText("")
    }

    private fun sendBroadcastUpdate() {
        // setPackage limits delivery to receivers in this app's own package.
        val intent = Intent(ACTION_PAYMENT_UPDATED).setPackage(appContext.packageName)
        appContext.sendBroadcast(intent)
    }

    companion object {
        const val ACTION_PAYMENT_UPDATED = "com.example.PAYMENT_UPDATED"
        private const val TAG = "PaymentUploader"
        private const val BATCH_SIZE = 50
        private val flushMutex = Mutex()
    }
}
