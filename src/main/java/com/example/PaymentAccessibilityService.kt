/*
 * Turns notifications from watched payment apps into upload requests. onAccessibilityEvent keeps
 * only notification events, finds the monitor for the posting package, gathers the visible and
 * extra texts, and hands them to capturePayment on a background scope. The SMS receiver also calls
 * capturePayment, with the method "sms".
 */
package com.example

import android.accessibilityservice.AccessibilityService
import android.app.Notification
import android.content.Context
import android.view.accessibility.AccessibilityEvent
import com.example.PaymentParser.toRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The capture step of both paths (notifications and SMS): on a linked device whose user chose
 * [monitorId], the text is parsed, or sent raw "para desglose" when unreadable, and uploaded.
 */
internal suspend fun capturePayment(
    context: Context,
    monitorId: String,
    sourceApp: String,
    text: String,
    packageName: String,
    collectionMethod: String = "notification"
) {
    val tokenManager = TokenManager(context)
    // Blank text, an unlinked device or a monitor the user did not choose ends the capture with
    // nothing queued or sent.
    if (text.isBlank() || !tokenManager.isLinked() || !tokenManager.hasPaymentSource(monitorId)) return
    val request = PaymentParser.parseNotification(sourceApp, text, collectionMethod)?.toRequest()
        ?: PaymentParser.createRawNotificationRequest(sourceApp, text, packageName, collectionMethod)
    PaymentUploader(context).upload(request)
}

class PaymentAccessibilityService : AccessibilityService() {
    /**
     * SupervisorJob keeps one failed capture from cancelling the scope for later events.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event?.eventType != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) return
        val pkg = event.packageName?.toString() ?: return
        // Packages with no route return null and are ignored.
        val (monitorId, sourceApp) = PaymentSources.notificationRoute(pkg) ?: return
        // Null when the event carries no Notification; the extra texts then map to nulls, which
        // the chain below drops.
        val extras = (event.parcelableData as? Notification)?.extras
        val extraTexts = listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT, Notification.EXTRA_BIG_TEXT)
            .map { extras?.getCharSequence(it) }
        // Read now: the event is recycled once this call returns.
        val text = (event.text + extraTexts)
            .mapNotNull { it?.toString()?.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .joinToString("\n")
        scope.launch { capturePayment(this@PaymentAccessibilityService, monitorId, sourceApp, text, pkg) }
    }

    override fun onInterrupt() = Unit

    override fun onDestroy() {
        // Cancelling stops any capture still running when the service is destroyed.
        scope.cancel()
        super.onDestroy()
    }
}
