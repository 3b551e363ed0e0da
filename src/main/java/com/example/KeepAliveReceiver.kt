/*
 * Schedules and cancels a single wake-up broadcast to this receiver, fifteen minutes ahead on the
 * elapsed-since-boot clock, so changes to the wall clock do not move it. Both companion methods
 * build an equal PendingIntent (same component, request code 0). That is what lets a later
 * schedule call replace the earlier alarm and lets cancelWakeup find and remove it. When the
 * broadcast arrives, the receiver does not schedule another one.
 */
package com.example

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log

class KeepAliveReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "KeepAliveReceiver"
        /**
         * 900,000 ms, held as an Int and widened to Long when added to elapsedRealtime().
         */
        private const val WAKEUP_INTERVAL_MS = 15 * 60 * 1000 // 15 minutos

        fun scheduleNextWakeup(context: Context) {
            // If the service is not an AlarmManager, the method returns silently: nothing is
            // scheduled or logged.
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
            val intent = Intent(context, KeepAliveReceiver::class.java)
            // Because this PendingIntent equals the one from an earlier call, the new alarm
            // replaces any pending one instead of adding a second.
            val pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // For example, at 1,000,000 ms since boot the alarm is due at 1,900,000, including
            // time the device spends asleep.
            val triggerAtMillis = SystemClock.elapsedRealtime() + WAKEUP_INTERVAL_MS

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Verificamos permisos de Alarmas Exactas en Android 12+ para evitar crashes
                    if (alarmManager.canScheduleExactAlarms()) {
                        alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            triggerAtMillis,
                            pendingIntent
                        )
                        Log.d(TAG, "Próximo despertador Keep-Alive EXACTO programado en 15 minutos.")
                    } else {
                        // Without exact-alarm permission the system may deliver later than the
                        // trigger time, though still while the device is idle.
                        alarmManager.setAndAllowWhileIdle(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            triggerAtMillis,
                            pendingIntent
                        )
                        Log.d(TAG, "Próximo despertador Keep-Alive INEXACTO programado en 15 minutos.")
                    }
                } else {
                    // Below Android 12 the exact call is made without any permission check.
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        triggerAtMillis,
                        pendingIntent
                    )
                    Log.d(TAG, "Próximo despertador Keep-Alive EXACTO programado en 15 minutos.")
                }
            } catch (e: Exception) {
                // Any exception from the calls above is only logged and not rethrown, so the
                // caller gets no sign that scheduling failed.
                Log.e(TAG, "Error al programar despertador Keep-Alive: ${e.message}")
            }
        }

        fun cancelWakeup(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
            val intent = Intent(context, KeepAliveReceiver::class.java)
            // Must match the PendingIntent from scheduleNextWakeup, or cancel would not find the
            // alarm.
            val pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.cancel(pendingIntent)
            Log.d(TAG, "Despertadores Keep-Alive cancelados.")
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // Receptor conservado para drenar despertadores legacy: solo los cancela, no los reprograma.
        Log.d(TAG, "Keep-Alive legacy recibido; no se reprogramará")
        cancelWakeup(context)
    }
}
