package com.example

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PaymentSmsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        // A long SMS arrives in parts; each sender's parts are joined in order.
        val routed = Telephony.Sms.Intents.getMessagesFromIntent(intent).orEmpty().filterNotNull()
            .groupBy { it.originatingAddress.orEmpty() }
            .mapNotNull { (sender, parts) ->
                PaymentSources.smsRoute(sender)?.let { route -> route to parts.joinToString("") { it.messageBody.orEmpty() } }
            }
        if (routed.isEmpty()) return
        // Keeps the broadcast alive until the upload ends (null when onReceive is called directly).
        val pending: BroadcastReceiver.PendingResult? = goAsync()
        val appContext = context.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            try {
                routed.forEach { (route, body) ->
                    capturePayment(appContext, route.monitorId, route.sourceApp, body, route.packageName, "sms")
                }
            } finally {
                pending?.finish()
            }
        }
    }
}
