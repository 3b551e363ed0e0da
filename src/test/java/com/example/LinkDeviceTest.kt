/*
 * Exercises LinkDeviceActivity through its code field and link button. A fresh code from
 * StubBackend links the phone with the ticked monitors and opens DashboardActivity, while an
 * unknown code shows the server's own message. A success reply that lacks a device token, served
 * by MockWebServer on the same port, links nothing.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.stubs.StubBackend
import java.io.File
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class LinkDeviceTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<LinkDeviceActivity>()
    private lateinit var backend: StubBackend

    @Before
    fun setUp() {
        backend = StubBackend().apply { seed(File("stubs/seed.json")); start() }
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /**
     * Scrolls first so the click lands even when the button is below the visible area.
     */
    private fun link(code: String) {
        composeRule.onNodeWithText("Código de vinculación").performTextInput(code)
        composeRule.onNodeWithText("Vincular").performScrollTo().performClick()
    }

    @Test
    fun portalCodeLinksWithTickedMonitorsAndOpensDashboard() {
        val activity = composeRule.activity
        // Only this source is clicked, yet PaymentSources.YAPE is expected too, so it must already
        // be ticked when the screen opens.
        composeRule.onNodeWithText("QR Bre-B Nequi").performScrollTo().performClick()
        // A one-use code for seeded business 1, valid for thirty minutes.
        link(backend.createLinkCode(1))

        composeRule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); activity.isFinishing }
        assertTrue(activity.tokenManager.isLinked())
        assertEquals(setOf(PaymentSources.YAPE, PaymentSources.NEQUI_QR), activity.tokenManager.getPaymentApps())
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun wrongCodeShowsServerMessage() {
        // No code was created in this test and seeding clears linkCodes, so the server answers
        // with success false and its own message.
        link("ZZZZZZ")

        // The stand-in's own text, not the coroutine's fallback "… Verifica el portal web."
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodesWithText("Código incorrecto o vencido").fetchSemanticsNodes().isNotEmpty()
        }
        assertFalse(composeRule.activity.tokenManager.isLinked())
        // The screen stays open for another try.
        assertFalse(composeRule.activity.isFinishing)
    }

    @Test
    fun successWithoutDeviceTokenLinksNothing() {
        // Frees the port so MockWebServer can bind the one StubBackend uses by default. The later
        // stop in tearDown does nothing, since the server is already null.
        backend.stop()
        val mock = MockWebServer().apply {
            enqueue(MockResponse().setBody("{\"success\":true,\"business_id\":1,\"business_name\":\"Bodega Central\"}"))
            start(InetAddress.getByName("127.0.0.1"), 8765)
        }
        try {
            link("ABC123")
            composeRule.waitUntil(10_000) {
                composeRule.onAllNodesWithText("Código incorrecto o vencido. Verifica el portal web.").fetchSemanticsNodes().isNotEmpty()
            }
            assertFalse(composeRule.activity.tokenManager.isLinked())
        } finally {
            // Runs even when the wait times out, so the port is released for the next test.
            mock.shutdown()
        }
    }
}
