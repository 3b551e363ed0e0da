/*
 * After a device link, starts the payment foreground service only while the license is unexpired,
 * then refreshes the dashboard and shows a confirmation toast.
 */
package com.example

import android.widget.Toast

internal class DashboardAutoLinkTask(
    private val activity: DashboardActivity,
) {
    public fun run() {
        if (!activity.tokenManager.isLicenseExpired()) {
            PaymentForegroundService.startServiceIfEnabled(activity)
        }

        activity.refreshData()
        Toast.makeText(activity, "⚡ Dispositivo sincronizado exitosamente con el servidor Hetzner", Toast.LENGTH_LONG).show()
    }
}
