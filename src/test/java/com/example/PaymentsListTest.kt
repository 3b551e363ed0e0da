/*
 * Tests EmployeeDashboardActivity's payments list against StubBackend. It checks the count and
 * per-currency totals from the seed, and verifying and unverifying a payment as stored on the
 * server. It also checks the employee view without manager buttons, logging out, and the error
 * shown for a session the server rejects. Each test sets its session before the activity is
 * launched through ActivityScenario.
 */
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h1000dp")
class PaymentsListTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private lateinit var backend: StubBackend
    private var scenario: ActivityScenario<EmployeeDashboardActivity>? = null
    /**
     * Each access builds a new TokenManager over the application context.
     */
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

    private fun launch(): Activity {
        var activity: Activity? = null
        // onActivity runs its block on the main thread before returning, so activity is set by the
        // next line; the non-null assertion fails if it was not.
        scenario = ActivityScenario.launch(EmployeeDashboardActivity::class.java).onActivity { activity = it }
        return activity!!
    }

    /**
     * With substring set, a node matches when its text contains the given text.
     */
    private fun waitForText(text: String, substring: Boolean = false) = composeRule.waitUntil(10_000) {
        composeRule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun seededPaymentsShowWithTotalsPerCurrency() {
        loginAs("ana", "secreto2")
        launch()
        waitForText("Pablo Ríos")
        // The server's summary counts the business's payments and sums PEN and COP amounts
        // separately, so these texts come from that summary and from the listed items.
        composeRule.onNodeWithText("3").assertExists()
        composeRule.onNodeWithText("S/ 20.00").assertExists()
        composeRule.onNodeWithText("$ 50,000.00").assertExists()
        composeRule.onNodeWithText("$ 50.000").assertExists()
        composeRule.onNodeWithText("Verificado por María Díaz", substring = true).assertExists()
    }

    @Test
    fun verifyingIsKeptOnServerAndShownThenUndone() {
        loginAs("carlos", "secreto1")
        launch()
        waitForText("Verificar")
        // The newest payment comes first.
        composeRule.onAllNodesWithText("Verificar")[0].performClick()
        waitForText("Verificado por Carlos Ruiz", substring = true)
        // The server sorts by id, highest first, so the first button belongs to payment 3, and the
        // verifier saved is the caller's display name.
        assertEquals("Carlos Ruiz", backend.payments.first { it.id == 3L }.verifiedByName)

        composeRule.onAllNodesWithText("Quitar verificación")[0].performClick()
        // Waits for the verified line to disappear, since the undo also goes through the server.
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodesWithText("Verificado por Carlos Ruiz", substring = true).fetchSemanticsNodes().isEmpty()
        }
        assertNull(backend.payments.first { it.id == 3L }.verifiedAt)
    }

    @Test
    fun employeeGetsNoManagerButtonsAndCanLogOut() {
        loginAs("ana", "secreto2")
        val activity = launch()
        waitForText("Juan Pérez")
        composeRule.onNodeWithText("Empleados").assertDoesNotExist()
        composeRule.onNodeWithText("Panel").assertDoesNotExist()
        composeRule.onNodeWithText("Salir").performClick()
        assertFalse(tokens.isUserLoggedIn())
        assertEquals(EmployeeLoginActivity::class.java.name, Shadows.shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun rejectedSessionShowsErrorNotEmptyList() {
        // The server holds no such user token, so every authenticated call is answered with 401.
        tokens.saveUserSession("u-caducado", 3, "ana", "Ana Torres", "employee", 1, "Bodega Central")
        launch()
        waitForText("HTTP 401", substring = true)
        // The failure must not read as an empty list.
        composeRule.onNodeWithText("Aún no hay pagos registrados.").assertDoesNotExist()
    }
}
