/*
 * Runs payment monitoring as a foreground service, with a low-importance ongoing notification that
 * names the chosen monitors. Each start reads TokenManager again. The service first goes
 * foreground, then stops itself if the preference is off. Otherwise it flushes queued payments
 * when the device is linked and the licence is valid. startServiceIfEnabled is the entry point
 * that other code calls.
 */
package com.example

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Keeps the app running with an ongoing notification while payments are monitored. */
class PaymentForegroundService : Service() {
    /**
     * Owns the flush coroutines; it is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val tokenManager = TokenManager(this)
        // Creating an existing channel again with the same values does nothing, so doing it on
        // every start is harmless.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("Monitoreo de pagos")
                .build()
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Monitoreando pagos: ${PaymentSources.labels(tokenManager.getPaymentApp())}")
            .setOngoing(true)
            .build()
        // After startForegroundService() this call is due even when the service stops at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From Android 14 on, a foreground service type must be passed with this call.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        if (!tokenManager.isForegroundServiceEnabled()) {
            stopSelf()
            // NOT_STICKY, so the system does not revive a service the user turned off.
            return START_NOT_STICKY
        }
        if (tokenManager.isLinked() && !tokenManager.isLicenseExpired()) {
            scope.launch { PaymentUploader(this@PaymentForegroundService).flush() }
        }
        // STICKY lets the system restart the service after killing it. The intent is unused, so a
        // null restart intent causes no problem.
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "payment_monitor"
        private const val NOTIFICATION_ID = 1001

        /**
         * Checks the preference first, so no foreground start is requested while monitoring is
         * off.
         */
        fun startServiceIfEnabled(context: Context) {
            if (TokenManager(context).isForegroundServiceEnabled()) {
                ContextCompat.startForegroundService(context, Intent(context, PaymentForegroundService::class.java))
            }
        }
    }
}
