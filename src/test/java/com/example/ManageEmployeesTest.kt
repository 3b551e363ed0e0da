/*
 * Tests ManageEmployeesActivity against StubBackend. The empty compose rule lets each test set up
 * a session first, or none, and only then launch the activity through ActivityScenario;
 * stopBackend closes that scenario before stopping the server. The checks cover which employees
 * are listed, the global and per-employee switches as seen in server state, the topic dialog's
 * copy action, and the empty state with and without an error toast.
 */
package com.example

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h800dp")
class ManageEmployeesTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private lateinit var backend: StubBackend
    private var scenario: ActivityScenario<ManageEmployeesActivity>? = null
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startBackend() {
        backend = StubBackend().apply { seed(File("stubs/seed.json")); start() }
    }

    @After
    fun stopBackend() {
        scenario?.close()
        backend.stop()
    }

    private fun launch() {
        scenario = ActivityScenario.launch(ManageEmployeesActivity::class.java)
    }

    private fun waitForText(text: String) = composeRule.waitUntil(10_000) {
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Reads the live server record, so changes made through the app show here; first throws if no
     * user has that name.
     */
    private fun user(name: String) = backend.users.first { it.username == name }

    @Test
    fun ownerSeesOnlyUnlinkedEmployees() {
        loginAs("carlos", "secreto1")
        launch()
        waitForText("Ana Torres")
        // The server lists every user of the business, so the two names asserted absent are left
        // out by the activity itself. The header count covers only the rows shown.
        composeRule.onNodeWithText("Luis Vega").assertExists()
        composeRule.onNodeWithText("María Díaz").assertDoesNotExist()
        composeRule.onNodeWithText("Pedro Gil").assertDoesNotExist()
        composeRule.onNodeWithText("INTEGRANTES (2)").assertExists()
    }

    @Test
    fun globalAndEmployeeSwitchesChangeServerState() {
        loginAs("carlos", "secreto1")
        launch()
        waitForText("Ana Torres")
        // Switches come in layout order: the global one first, then one per row in list order.
        val switches = composeRule.onAllNodes(isToggleable())
        switches[0].performClick() // global
        switches[1].performClick() // first row: Ana
        // The toggles reach the server asynchronously, hence the wait. The global endpoint flips
        // the flag rather than setting it, so one click turns the seeded value off.
        composeRule.waitUntil(10_000) {
            !backend.businesses.single().globalNotificationsEnabled && !user("ana").notificationsEnabled
        }
        assertTrue(user("luis").notificationsEnabled)
    }

    @Test
    fun topicDialogCopiesTopicToClipboard() {
        loginAs("carlos", "secreto1")
        launch()
        waitForText("Ana Torres")
        composeRule.onAllNodesWithContentDescription("Ver canal ntfy")[0].performClick()
        // The dialog opens in its own window, so a second root node marks it as shown.
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(isRoot()).fetchSemanticsNodes().size == 2 }
        composeRule.onNodeWithText("Canal Ntfy para Ana Torres").assertExists()
        composeRule.onNodeWithText("Copiar").performClick()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        // The copied text is the employee's topic as stored in the seed.
        assertEquals("bodega-central-ana", clip?.getItemAt(0)?.text?.toString())
        assertEquals("¡Canal copiado al portapapeles!", ShadowToast.getTextOfLatestToast())
        composeRule.onNodeWithText("Canal Ntfy para Ana Torres").assertDoesNotExist()
    }

    @Test
    fun withoutSessionShowsEmptyStateQuietly() {
        launch()
        waitForText("No hay empleados vinculados.")
        // The empty state appears without any toast, unlike the refused case below.
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun refusedListShowsErrorToast() {
        loginAs("ana", "secreto2") // the server lets only the owner or an admin list employees
        launch()
        // The server's manager check rejects the employee role with 403. Idling the main looper
        // lets the toast posted after that reply appear.
        composeRule.waitUntil(10_000) {
            ShadowLooper.idleMainLooper()
            ShadowToast.getTextOfLatestToast() == "Error al cargar empleados"
        }
        composeRule.onNodeWithText("No hay empleados vinculados.").assertExists()
    }
}
