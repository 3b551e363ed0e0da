/*
 * Robolectric UI tests for the account settings screen, run against a local StubBackend seeded
 * from stubs/seed.json. Before each test the backend starts and carlos logs in through loginAs,
 * which stores the session; the activity is launched only in open(). Tests fill fields by test tag
 * and press buttons by their text. They then check the toasts and the backend's own user record.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.stubs.StubBackend
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class AccountSettingsTest {
    // The screen loads the account when it opens, so it is launched only after the session exists.
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private lateinit var backend: StubBackend
    private var scenario: ActivityScenario<AccountSettingsActivity>? = null
    private val tokens by lazy { TokenManager(ApplicationProvider.getApplicationContext()) }
    /**
     * A getter, not a val, so each read finds the backend's current record after the screen has
     * saved changes.
     */
    private val carlos get() = backend.users.first { it.username == "carlos" }

    @Before
    fun setUp() {
        backend = StubBackend().apply { seed(File("stubs/seed.json")); start() }
        loginAs("carlos", "secreto1")
    }

    @After
    fun tearDown() {
        // Null when a test failed before open(); the backend is stopped in every case.
        scenario?.close()
        backend.stop()
    }

    /**
     * Each poll runs the Robolectric main looper so posted UI work and toasts get processed. It
     * gives up after 10 seconds.
     */
    private fun waitFor(condition: () -> Boolean) =
        composeRule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }

    /**
     * Reads the current text of the tagged editable field from its semantics.
     */
    private fun field(tag: String) =
        composeRule.onNodeWithTag(tag).fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    private fun type(tag: String, text: String) = composeRule.onNodeWithTag(tag).performTextReplacement(text)
    /**
     * Scrolls first, because a button may sit below the visible part of the scrolling screen.
     */
    private fun click(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()
    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /** Opens the screen and waits until the account has come from the server (no email is saved before). */
    private fun open() {
        scenario = ActivityScenario.launch(AccountSettingsActivity::class.java)
        waitFor { field("Correo electrónico") == "carlos@bodega.test" }
    }

    @Test
    fun loadsAccountAndSavesEditedName() {
        open()
        assertEquals("Carlos Ruiz", field("Nombre visible"))
        assertEquals("Bodega Central", field("Nombre del negocio"))

        // The leading and trailing spaces check that the saved name comes back trimmed.
        type("Nombre visible", "  Carlos R. Díaz ")
        click("Guardar perfil")
        waitForToast("¡Perfil actualizado con éxito!")
        assertEquals("Carlos R. Díaz", carlos.displayName)
        // The server trims the name: the trimmed text in the field shows the reload after saving.
        waitFor { field("Nombre visible") == "Carlos R. Díaz" }
        assertEquals("Carlos R. Díaz", tokens.getUserDisplayName())
    }

    @Test
    fun changesPasswordOnlyWithTheRightCurrentOne() {
        open()
        type("Contraseña actual", "equivocada")
        type("Nueva contraseña", "nueva123")
        click("Cambiar contraseña")
        waitForToast("La contraseña actual es incorrecta.")
        // The wrong current password leaves the stored one unchanged.
        assertEquals("secreto1", carlos.password)

        // Only the current password is typed again; the new-password field still holds nueva123
        // from the first attempt.
        type("Contraseña actual", "secreto1")
        click("Cambiar contraseña")
        waitForToast("¡Contraseña cambiada con éxito!")
        assertEquals("nueva123", carlos.password)
    }

    @Test
    fun refusedLicenceCodeLeavesTheLicenceExpired() {
        open()
        // The seeded account starts with an expired licence.
        assertTrue(tokens.isLicenseExpired())
        composeRule.onNodeWithText("Estado: Vencida").assertExists()

        type("Código de licencia", "ABCD-1234")
        click("Canjear licencia")
        waitForToast("Código de licencia no válido.")
        assertTrue(tokens.isLicenseExpired())
        assertEquals("expired", tokens.getLicenseStatus())
    }
}
