package com.example

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.stubs.StubBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h800dp")
class PaymentsListTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private lateinit var backend: StubBackend
    private var scenario: ActivityScenario<EmployeeDashboardActivity>? = null
    private val tokens get() = TokenManager(ApplicationProvider.getApplicationContext())

    @Before
    fun startBackend() {
        backend = StubBackend().apply { seed(File("stubs/seed.json")); start() }
    }

    @After
    fun stopBackend() {
        scenario?.close()
        backend.stop()
    }

    /** Links a phone with the owner's token and uploads [payments] from it through the app's uploader. */
    private fun uploadFromLinkedPhone(userToken: String, vararg payments: PaymentNotificationRequest) {
        val link = ApiClient.service.autoLinkDevice("${ApiClient.DEFAULT_BASE_URL}api/mobile/devices/auto-link", "Bearer $userToken", MobileAutoLinkRequest()).execute().body()!!
        tokens.saveLinkData(link.device_token!!, link.business_id!!, link.business_name!!, "yape,nequi")
        val uploader = PaymentUploader(ApplicationProvider.getApplicationContext())
        payments.forEach { assertTrue(runBlocking { uploader.upload(it) }) }
    }

    private fun pay(hash: String, payer: String, amount: Double, currency: String, text: String) = PaymentNotificationRequest(
        sourceApp = if (currency == "PEN") "yape" else "nequi", payerName = payer, amountText = text, amount = amount,
        currency = currency, rawMessage = "$payer te envió $text", notificationHash = hash, detectedAt = "2025-03-01T10:00:00"
    )

    private fun launch(): Activity {
        var activity: Activity? = null
        scenario = ActivityScenario.launch(EmployeeDashboardActivity::class.java).onActivity { activity = it }
        return activity!!
    }

    private fun waitForText(text: String, substring: Boolean = false) = composeRule.waitUntil(10_000) {
        composeRule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun uploadedPaymentsShowWithTotalsPerCurrency() {
        uploadFromLinkedPhone(
            loginAs("carlos", "secreto1"),
            pay("h1", "Juan Pérez", 12.5, "PEN", "S/ 12.50"),
            pay("h2", "Rosa Díaz", 7.5, "PEN", "S/ 7.50"),
            pay("h3", "Pablo Ríos", 50000.0, "COP", "$ 50.000")
        )
        launch()
        waitForText("Juan Pérez")
        composeRule.onNodeWithText("3").assertExists()
        composeRule.onNodeWithText("S/ 20.00").assertExists()
        composeRule.onNodeWithText("$ 50,000.00").assertExists()
        composeRule.onNodeWithText("S/ 12.50").assertExists()
    }

    @Test
    fun verifyingIsKeptOnServerAndShownThenUndone() {
        uploadFromLinkedPhone(loginAs("carlos", "secreto1"), pay("h1", "Juan Pérez", 12.5, "PEN", "S/ 12.50"))
        launch()
        waitForText("Verificar")
        composeRule.onNodeWithText("Verificar").performClick()
        waitForText("Verificado por Carlos Ruiz", substring = true)
        assertEquals("Carlos Ruiz", backend.payments.single().verifiedByName)

        composeRule.onNodeWithText("Quitar verificación").performClick()
        waitForText("Verificar")
        assertNull(backend.payments.single().verifiedAt)
    }

    @Test
    fun employeeGetsNoManagerButtonsAndCanLogOut() {
        loginAs("ana", "secreto2")
        val activity = launch()
        waitForText("Aún no hay pagos registrados.")
        composeRule.onNodeWithText("Empleados").assertDoesNotExist()
        composeRule.onNodeWithText("Panel").assertDoesNotExist()
        composeRule.onNodeWithText("Salir").performClick()
        assertFalse(tokens.isUserLoggedIn())
        assertEquals(EmployeeLoginActivity::class.java.name, Shadows.shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun rejectedSessionShowsErrorNotEmptyList() {
        tokens.saveUserSession("u-caducado", 3, "ana", "Ana Torres", "employee", 1, "Bodega Central")
        launch()
        waitForText("HTTP 401", substring = true)
        composeRule.onNodeWithText("Aún no hay pagos registrados.").assertDoesNotExist()
    }
}
