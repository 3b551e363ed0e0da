/*
 * Drives DashboardActivity under Robolectric against a freshly seeded StubBackend. Before each
 * test, setUp logs in, stores link data whose device token the server does not know, and queues
 * one pending payment. Assertions read both the composed screen, through exists, and the
 * TokenManager the activity holds, so each test checks what is shown and what is saved. The tests
 * cover the status lines and their refresh on the payment-updated broadcast, syncing with the
 * server, and the monitor, SMS-permission and unlink controls.
 */
package com.example

import android.Manifest
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.stubs.StubBackend
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class DashboardTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<DashboardActivity>()
    private lateinit var backend: StubBackend
    private val tokenManager get() = composeRule.activity.tokenManager

    @Before
    fun setUp() {
        // Seeded from the JSON file and started for each test, then stopped in tearDown. Seeding
        // also clears devices, which is why no device exists yet for the token saved below.
        backend = StubBackend().apply { seed(File("stubs/seed.json")); start() }
        // Logged-in owner with a real user token from the stand-in, and a linked phone.
        loginAs("carlos", "secreto1")
        // The last argument carries the enabled monitor sources; the sync test expects exactly
        // PaymentSources.YAPE and NEQUI_QR back after syncing.
        tokenManager.saveLinkData("dev-anterior", 1, "Bodega Central", "yape,nequi_qr")
        PendingPaymentQueue(composeRule.activity).enqueue(
            PaymentNotificationRequest(
                sourceApp = "yape", payerName = "Ana", amountText = "S/ 5.00", amount = 5.0, currency = "PEN",
                rawMessage = "Ana te envió S/ 5.00", notificationHash = "h-1", detectedAt = "2025-01-01T10:00:00-05:00"
            )
        )
        // JUnit rules wrap @Before, so the activity was already on screen before these values were
        // stored; refreshing on the UI thread makes it read them again.
        composeRule.runOnUiThread { composeRule.activity.refreshData() }
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /**
     * Checks the list of matches instead of asserting a single node, so it returns false where
     * onNodeWithText would fail, and it can be polled inside waitUntil.
     */
    private fun exists(text: String) = composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun showsOwnerStateAndRefreshesOnPaymentBroadcast() {
        assertTrue(exists("Bodega Central"))
        assertTrue(exists("Activos: Yape (Perú), QR Bre-B Nequi"))
        assertTrue(exists("Pagos pendientes por enviar: 1"))
        assertTrue(exists("Último pago enviado: Ninguno"))

        // The screen is expected to pick up the saved text through the payment-updated broadcast,
        // which is sent only to the app's own package; waitUntil polls for up to ten seconds.
        tokenManager.saveLastPaidText("Monto: S/ 12.50 - De: Juan Pérez")
        val app = composeRule.activity.application
        app.sendBroadcast(Intent(PaymentUploader.ACTION_PAYMENT_UPDATED).setPackage(app.packageName))
        composeRule.waitUntil(10_000) { exists("Último pago enviado: Monto: S/ 12.50 - De: Juan Pérez") }
    }

    @Test
    fun syncLinksThisPhoneKeepingMonitors() {
        composeRule.onNodeWithText("Sincronizar").performScrollTo().performClick()
        // Idling the main looper on each poll lets callbacks posted after the network reply run,
        // so the toast can appear.
        composeRule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); ShadowToast.getTextOfLatestToast()?.contains("sincronizado") == true }
        // The server didn't know the old token; the one it issued is saved in its place.
        val token = tokenManager.getDeviceToken()
        assertNotEquals("dev-anterior", token)
        assertTrue(backend.devices.any { it.token == token })
        assertEquals(setOf(PaymentSources.YAPE, PaymentSources.NEQUI_QR), tokenManager.getPaymentApps())
    }

    @Test
    fun monitorChoiceSmsRequestAndUnlinkAreKept() {
        composeRule.onNodeWithText("Conceder permiso de SMS").performScrollTo().performClick()
        // Robolectric records the permission request instead of showing a dialog, so only the
        // requested names can be checked.
        val asked = shadowOf(composeRule.activity).lastRequestedPermission.requestedPermissions
        assertTrue(Manifest.permission.RECEIVE_SMS in asked)

        composeRule.onNodeWithText("Nequi a Nequi").performScrollTo().performClick()
        assertEquals(
            setOf(PaymentSources.YAPE, PaymentSources.NEQUI_NOTIFICATION, PaymentSources.NEQUI_QR),
            tokenManager.getPaymentApps()
        )
        assertTrue(exists("Activos: Yape (Perú), Nequi a Nequi, QR Bre-B Nequi"))

        composeRule.onNodeWithText("Desvincular").performScrollTo().performClick()
        assertFalse(tokenManager.isLinked())
        assertNull(tokenManager.getDeviceToken())
        assertTrue(exists("No vinculado"))
    }
}
