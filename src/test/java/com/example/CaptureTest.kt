/*
 * Robolectric tests for capturing payments from Yape notifications and Nequi SMS, plus the
 * parsers' reading of amounts. Each test starts a seeded StubBackend, links the phone through
 * linkPhone with one chosen monitor, and then sends an accessibility event or an SMS broadcast.
 * The upload is refused for lack of a licence, which leaves the licence expired and the request in
 * PendingPaymentQueue. The tests read that queue to see what was captured. The top-level helpers
 * linkPhone, loginAs and waitFor are internal and are also used by AccountSettingsTest.
 */
package com.example

import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.view.accessibility.AccessibilityEvent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.stubs.StubBackend
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Links this phone with a portal code of [backend], choosing [monitors]; returns the server's answer. */
internal fun linkPhone(backend: StubBackend, monitors: String): DeviceLinkResponse {
    // Blocks the test until the link call finishes, running it on the IO dispatcher.
    val res = runBlocking(Dispatchers.IO) {
        LinkRequestCoroutine(DeviceLinkRequest(backend.createLinkCode(1), monitors, "Robolectric", "35"))()
    }
    TokenManager(ApplicationProvider.getApplicationContext())
        .saveLinkData(res.deviceToken!!, res.businessId!!, res.businessName!!, monitors)
    return res
}

/** Logs [user] in on the stand-in and saves the session as the login screen does; returns the user token. */
internal fun loginAs(user: String, password: String): String {
    val body = ApiClient.service.mobileLogin("${ApiClient.DEFAULT_BASE_URL}api/mobile/login", MobileLoginRequest(user, password)).execute().body()!!
    val u = body.user!!
    TokenManager(ApplicationProvider.getApplicationContext())
        .saveUserSession(body.token!!, u.id, u.username, u.display_name, u.role, u.business_id ?: -1, u.business_name.orEmpty())
    return body.token!!
}

/**
 * Polls every 50 ms and throws IllegalStateException after 10 seconds. Unlike the version in
 * AccountSettingsTest, it does not run the main looper.
 */
internal fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Tiempo agotado" }
        Thread.sleep(50)
    }
}

@RunWith(AndroidJUnit4::class)
class CaptureTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val service by lazy { Robolectric.setupService(PaymentAccessibilityService::class.java) }
    private val tokens by lazy { TokenManager(ctx) }
    private lateinit var backend: StubBackend

    @Before
    fun startBackend() {
        backend = StubBackend().apply { seed(File("stubs/seed.json")); start() }
    }

    @After
    fun stopBackend() {
        // Lets the capture coroutines finish their last steps before the next test starts.
        Thread.sleep(300)
        backend.stop()
    }

    /**
     * The event has text but no Notification data, so the capture sees only this text.
     */
    private fun notifyYape(text: String) = service.onAccessibilityEvent(
        AccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED).apply {
            packageName = YAPE_PKG
            this.text.add(text)
        }
    )

    /** Waits until the upload is refused for want of a licence; returns what stayed queued. */
    private fun queuedAfterRefusal(): List<PaymentNotificationRequest> {
        // The refused upload is what makes the licence expired, so this signals that the capture
        // has finished.
        waitFor { tokens.isLicenseExpired() }
        Thread.sleep(300) // a repeated capture has reached the queue by now
        return PendingPaymentQueue(ctx).getPendingPayments().map { it.request }
    }

    /** A GSM SMS-DELIVER pdu; [text] is plain ASCII that GSM 7-bit keeps as is (no '$', '@', '_'). */
    private fun deliverPdu(from: String, text: String): ByteArray {
        // GSM 7-bit packing: character i starts at bit 7·i. For "ab" the size is (14+7)/8 = 2
        // bytes. "a" fills bits 0–6 of byte 0. "b" (i=1, at 0, shift 7) puts its low bit in bit 7
        // of byte 0 and its other six bits in byte 1.
        val septets = ByteArray((text.length * 7 + 7) / 8)
        text.forEachIndexed { i, c ->
            val at = i * 7 / 8
            val shift = i * 7 % 8
            septets[at] = (septets[at].toInt() or (c.code shl shift)).toByte()
            // Only when shift is 2 or more do the seven bits run past the current byte.
            if (shift > 1) septets[at + 1] = (c.code shr (8 - shift)).toByte()
        }
        // Digits are swapped in pairs, and an odd count is padded with F: 890806 becomes 980860,
        // and 12345 becomes 2143F5.
        val address = (from + "F".repeat(from.length % 2)).chunked(2).joinToString("") { it.reversed() }
        val header = "0004%02X81%s000042502101030000%02X".format(from.length, address, text.length)
        // The hex header becomes bytes two digits at a time, and the packed text follows it.
        return header.chunked(2).map { it.toInt(16).toByte() }.toByteArray() + septets
    }

    /**
     * Supplies the pdus array and the 3gpp format that Telephony.Sms.Intents.getMessagesFromIntent
     * reads.
     */
    private fun receiveSms(vararg pdus: ByteArray) = PaymentSmsReceiver().onReceive(
        ctx,
        Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", arrayOf<Any>(*pdus)).putExtra("format", "3gpp")
    )

    @Test
    fun yapeNotificationIsQueuedOnceEvenWhenRepeatedAndItsUploadRefused() {
        linkPhone(backend, "yape")
        notifyYape(YAPE_TEXT)
        // The repeat must not add a second queue entry; single() fails on zero entries or two.
        notifyYape(YAPE_TEXT) // the same notification again, within the same minute
        val queued = queuedAfterRefusal().single()
        assertEquals(listOf("yape", "Juan Perez", "S/ 25.50"), listOf(queued.sourceApp, queued.payerName, queued.amountText))
        assertEquals(25.5, queued.amount, 0.0)
        assertEquals("expired", tokens.getLicenseStatus())
    }

    @Test
    fun unreadableYapeTextIsQueuedRawForBreakdown() {
        linkPhone(backend, "yape")
        notifyYape("Yape: tienes un mensaje nuevo")
        val queued = queuedAfterRefusal().single()
        assertEquals(listOf("Pendiente de desglose", YAPE_PKG), listOf(queued.payerName, queued.packageName))
        assertEquals(0.0, queued.amount, 0.0)
    }

    @Test
    fun unchosenMonitorIsIgnored() {
        linkPhone(backend, "yape")
        // With bbva chosen instead, capturePayment stops at hasPaymentSource, so nothing is
        // uploaded and the licence never turns expired.
        tokens.changePaymentApp("bbva")
        notifyYape(YAPE_TEXT)
        Thread.sleep(500)
        assertEquals(0, PendingPaymentQueue(ctx).getCount())
        assertFalse(tokens.isLicenseExpired())
    }

    @Test
    fun nequiQrSmsInTwoPartsIsQueuedAsSms() {
        linkPhone(backend, "nequi_qr")
        // The receiver joins these two parts from one sender. The trailing space in the first part
        // keeps "pago" and "con" apart.
        receiveSms(
            deliverPdu("890806", "NEQUI: Venta exitosa por 20.000. Ana Torres te pago "),
            deliverPdu("890806", "con tu llave o QR de negocio en Bre-B")
        )
        val queued = queuedAfterRefusal().single()
        assertEquals(listOf("nequi", "sms", "Ana Torres"), listOf(queued.sourceApp, queued.collectionMethod, queued.payerName))
        assertEquals(20000.0, queued.amount, 0.0)
    }

    @Test
    fun smsFromAPhoneNumberEndingInTheShortCodeIsIgnored() {
        linkPhone(backend, "nequi_qr")
        // The same text from a longer number ending in 890806 must find no route.
        receiveSms(deliverPdu("573001890806", "NEQUI: Venta exitosa por 20.000. Ana Torres te pago con tu llave o QR de negocio en Bre-B"))
        Thread.sleep(500)
        assertEquals(0, PendingPaymentQueue(ctx).getCount())
    }

    @Test
    fun amountsWithAThousandsCommaOrEndingTheSentenceKeepTheirValue() {
        // Covers thousands commas and a sentence-ending period, which must not be read as a
        // decimal point.
        val amounts = listOf(
            YapeParser.parse("¡Yape! Juan Perez te envió un pago por S/ 1,250")?.amount,
            YapeParser.parse("$YAPE_TEXT.")?.amount,
            BbvaParser.parse("Juan Perez te plineó S/ 1,250.00")?.amount,
            BbvaParser.parse("Juan Perez te plineó S/ 1,250")?.amount,
            BbvaParser.parse("Juan Perez te plineó S/ 25.50.")?.amount,
            InterbankParser.parse("Juan Perez te plineó S/ 1,250")?.amount,
            InterbankParser.parse("Juan Perez te plineó S/ 25.50.")?.amount,
            NequiParser.parse("Ana Torres te envió $ 50.000.")?.amount
        )
        assertEquals(listOf(1250.0, 25.5, 1250.0, 1250.0, 25.5, 1250.0, 25.5, 50000.0), amounts)
    }

    private companion object {
        const val YAPE_PKG = "com.bcp.innovacxion.yapeapp"
        const val YAPE_TEXT = "¡Yape! Juan Perez te envió un pago por S/ 25.50"
    }
}
