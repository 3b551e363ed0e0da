/*
 * Tests EmployeeLoginActivity against StubBackend. A saved session sends it straight to the home
 * screen for its role, owner and employee logins and a new-business sign-up run against the
 * server, and failures show either the server's message or a connection error. Fields are found by
 * test tag. The home screen that was started is read from Robolectric's record of the intents the
 * activity started.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.stubs.StubBackend
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class LoginTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<EmployeeLoginActivity>()

    /**
     * Nullable so the server-down test can stop it early and clear it, which makes stopBackend
     * skip it.
     */
    private var backend: StubBackend? = null

    @Before
    fun startBackend() {
        backend = StubBackend().apply { seed(File("stubs/seed.json")); start() }
    }

    @After
    fun stopBackend() {
        backend?.stop()
    }

    /**
     * The rule's activity was created before any session existed, so a second instance is built
     * after saving one. With only onCreate run, that instance must already be finishing and have
     * started the home activity; the result is null if it started nothing.
     */
    private fun routeOfSavedSession(role: String): String? {
        TokenManager(ApplicationProvider.getApplicationContext())
            .saveUserSession("t", 1, "u", "U", role, 1, "Bodega Central")
        val activity = Robolectric.buildActivity(EmployeeLoginActivity::class.java).create().get()
        assertTrue(activity.isFinishing)
        return Shadows.shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    fun savedOwnerSessionOpensDashboard() {
        assertEquals(DashboardActivity::class.java.name, routeOfSavedSession("owner"))
    }

    @Test
    fun savedEmployeeSessionOpensPaymentsList() {
        assertEquals(EmployeeDashboardActivity::class.java.name, routeOfSavedSession("employee"))
    }

    private fun type(tag: String, text: String) = composeRule.onNodeWithTag(tag).performTextInput(text)

    private fun login(user: String, password: String) {
        type("Usuario", user)
        type("Contraseña", password)
        composeRule.onNodeWithText("Ingresar").performClick()
    }

    /** Waits until the login screen has opened a home activity; returns its class name. */
    private fun startedHome(activity: EmployeeLoginActivity): String? {
        composeRule.waitUntil(10_000) {
            ShadowLooper.idleMainLooper()
            // Peeking leaves the intent in place, so the line below can still take it.
            Shadows.shadowOf(activity).peekNextStartedActivity() != null
        }
        return Shadows.shadowOf(activity).nextStartedActivity.component?.className
    }

    private fun errorShown(): String {
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodesWithTag("loginError").fetchSemanticsNodes().isNotEmpty()
        }
        // The Text property is a list of annotated strings; joining them gives the whole message
        // shown.
        return composeRule.onNodeWithTag("loginError").fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString("")
    }

    @Test
    fun ownerLoginLinksPhoneAndOpensDashboard() {
        val activity = composeRule.activity // taken before the login finishes it
        val tokens = activity.tokenManager
        // Beyond opening the dashboard, an owner login also registers this phone with the server,
        // which the device checks below confirm.
        login("carlos", "secreto1")
        assertEquals(DashboardActivity::class.java.name, startedHome(activity))
        assertTrue(tokens.isUserLoggedIn())
        assertEquals("owner", tokens.getUserRole())
        assertTrue(tokens.isLinked())
        assertFalse(tokens.getDeviceToken().isNullOrEmpty())
        assertTrue(backend!!.devices.isNotEmpty())
        // The greeting uses the display name the server returned, not the typed user name.
        assertEquals("¡Bienvenido Carlos Ruiz!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun employeeLoginOpensPaymentsListWithoutLinking() {
        val activity = composeRule.activity // taken before the login finishes it
        val tokens = activity.tokenManager
        login("ana", "secreto2")
        assertEquals(EmployeeDashboardActivity::class.java.name, startedHome(activity))
        assertEquals("employee", tokens.getUserRole())
        assertFalse(tokens.isLinked())
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        // StubBackend answers a bad password with status 200, success false and this message, so
        // the error shown is the server's text.
        login("carlos", "equivocada")
        assertEquals("Usuario o contraseña incorrectos", errorShown())
        assertFalse(composeRule.activity.tokenManager.isUserLoggedIn())
    }

    @Test
    fun serverDownShowsConnectionError() {
        backend?.stop()
        backend = null
        login("carlos", "secreto1")
        // Only the prefix is fixed; the rest carries the failure's message.
        assertTrue(errorShown().startsWith("Error de conexión: "))
        assertFalse(composeRule.activity.tokenManager.isUserLoggedIn())
    }

    @Test
    fun signUpOfNewBusinessLandsOnLinkedDashboard() {
        val activity = composeRule.activity // taken before the login finishes it
        val tokens = activity.tokenManager
        // Switches the same screen to its sign-up form, which adds the business name and email
        // fields.
        composeRule.onNodeWithText("¿No tienes cuenta? Regístrate").performClick()
        type("Nombre del negocio", "Panadería Sol")
        type("Usuario", "rosa")
        type("Correo electrónico", "rosa@sol.test")
        type("Contraseña", "secreto9")
        // StubBackend creates the business and its owner and returns a user session. The app then
        // lands on the dashboard with the phone linked, as after an owner login.
        composeRule.onNodeWithText("Crear cuenta").performScrollTo().performClick()
        assertEquals(DashboardActivity::class.java.name, startedHome(activity))
        assertEquals("rosa", tokens.getUserUsername())
        assertEquals("Panadería Sol", tokens.getUserBusinessName())
        assertTrue(tokens.isLinked())
    }
}
