/*
 * Shows a short confirmation Toast, then invokes the success callback; it is meant to be called on
 * the main thread.
 */
package com.example

import android.widget.Toast

class LinkSuccessCoroutine(
    private val activity: LinkDeviceActivity,
    private val onLinkSuccess: () -> Unit
) {
    suspend operator fun invoke() {
        Toast.makeText(activity, "¡Dispositivo y Cuenta Vinculados!", Toast.LENGTH_SHORT).show()
        onLinkSuccess()
    }
}
