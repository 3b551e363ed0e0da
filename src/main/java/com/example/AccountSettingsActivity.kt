/*
 * Shows and edits the signed-in user's account in Compose: profile fields, a password change and
 * license redemption. The screen fills its MutableState holders from the values saved in
 * TokenManager. The top-level loadAccountData then starts a server refresh that writes into those
 * same holders, so the fields update in place when the response arrives. Each button passes its
 * holders, the coroutine scope and the activity to a request helper, which runs on Dispatchers.IO
 * with the saved user token. The screen never reads a response itself; it only renders whatever
 * the holders contain.
 */
package com.example

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.MyApplicationTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Colour constants shared by the composables in this file; Background is also the content colour
 * of AccentButton, so button text uses the same colour as the screen behind it.
 */
private val Background = Color(0xFF0B1326)
private val Surface1 = Color(0xFF131B2E)
private val Surface2 = Color(0xFF1E293B)
private val Accent = Color(0xFF4BE277)
private val Muted = Color(0xFF94A3B8)

class AccountSettingsActivity : ComponentActivity() {
    // Public and lateinit so the top-level loadAccountData, the screen and the task objects can
    // all reach the saved session through the activity; reading it before onCreate assigns it
    // throws UninitializedPropertyAccessException.
    lateinit var tokenManager: TokenManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent system bars let the content draw behind them; the Scaffold's innerPadding
        // passed to the screen keeps its content clear of the bars.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
        )

        // Set before setContent: the screen reads the saved profile from it.
        tokenManager = TokenManager(this)

        setContent {
            MyApplicationTheme {
                // The Scaffold only supplies innerPadding here; the back arrow calls finish, so
                // the previous screen in the back stack reappears.
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    AccountSettingsScreen(
                        modifier = Modifier.padding(innerPadding),
                        activity = this@AccountSettingsActivity,
                        onBack = { finish() }
                    )
                }
            }
        }
    }
}

/**
 * Short form of the suspend [AccountSettingsActivity.loadAccountData]: call on Main; it runs the
 * request on [coroutineScope] off the main thread with the saved user token.
 */
fun loadAccountData(
    activity: AccountSettingsActivity,
    coroutineScope: CoroutineScope,
    isLoadingAccount: MutableState<Boolean>,
    displayName: MutableState<String>,
    email: MutableState<String>,
    whatsappNumber: MutableState<String>,
    businessName: MutableState<String>,
    remainingDays: MutableIntState,
    licenseStatus: MutableState<String>
) {
    // The token is read at call time rather than captured at composition, so a session cleared
    // elsewhere is seen here.
    val userToken = activity.tokenManager.getUserToken()
    // With no token, no request is made and the progress bar is hidden, leaving the values read
    // from TokenManager on screen.
    if (userToken.isNullOrBlank()) {
        isLoadingAccount.value = false
        return
    }
    // Set on the calling thread before launching so the progress bar shows at once; the suspend
    // member receives the same holder to clear it.
    isLoadingAccount.value = true
    // Launched in the caller's scope, so the screen's rememberCoroutineScope cancels the request
    // when the screen leaves composition.
    coroutineScope.launch(Dispatchers.IO) {
        activity.loadAccountData(
            userToken, activity, isLoadingAccount, displayName, email,
            whatsappNumber, businessName, remainingDays, licenseStatus
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountSettingsScreen(
    modifier: Modifier = Modifier,
    activity: AccountSettingsActivity,
    onBack: () -> Unit
) {
    // The activity's TokenManager is reused rather than created here, so the screen and every
    // request helper share one instance.
    val tokenManager = activity.tokenManager
    val scope = rememberCoroutineScope()

    // Start from the saved profile; the server's values replace them once loaded.
    val isLoadingAccount = remember { mutableStateOf(false) }
    // remember runs each initialiser only on first composition, so later changes in TokenManager
    // reach these fields only through the helpers writing the holders. Null saved values become ""
    // so each text field always gets a string.
    val displayName = remember { mutableStateOf(tokenManager.getUserDisplayName() ?: "") }
    val email = remember { mutableStateOf(tokenManager.getUserEmail() ?: "") }
    val whatsappNumber = remember { mutableStateOf(tokenManager.getUserWhatsapp() ?: "") }
    val businessName = remember { mutableStateOf(tokenManager.getUserBusinessName() ?: "") }
    val remainingDays = remember { mutableIntStateOf(tokenManager.getRemainingDays()) }
    val licenseStatus = remember { mutableStateOf(tokenManager.getLicenseStatus()) }
    // Password and license inputs start empty on every entry to the screen and are never read from
    // storage.
    val currentPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val isChangingPassword = remember { mutableStateOf(false) }
    val licenseCodeInput = remember { mutableStateOf("") }
    val isRedeeming = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }

    // Keyed on Unit, the effect runs once when the screen enters composition and not on
    // recompositions; the request itself is launched in scope, so the effect returns at once.
    LaunchedEffect(Unit) {
        loadAccountData(activity, scope, isLoadingAccount, displayName, email, whatsappNumber, businessName, remainingDays, licenseStatus)
    }

    // Sets the busy flag and runs the action on IO with the saved token; without one nothing is sent.
    fun runWithToken(busy: MutableState<Boolean>, action: suspend (String) -> Unit) {
        // The token is read on every click, so a button pressed after logout shows the toast
        // instead of sending a request with an old token.
        val userToken = tokenManager.getUserToken()
        if (userToken.isNullOrBlank()) {
            Toast.makeText(activity, "Sesión no válida", Toast.LENGTH_SHORT).show()
            return
        }
        // Setting the busy flag disables the pressed button at once, so a second tap cannot start
        // a duplicate request while the first runs on IO.
        busy.value = true
        scope.launch(Dispatchers.IO) { action(userToken) }
    }

    Column(modifier = modifier.fillMaxSize().background(Background)) {
        TopAppBar(
            title = { Text("Mi cuenta", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Surface1)
        )
        // The bar shows only while isLoadingAccount is true; that holder is set by loadAccountData
        // and also handed to the save and redeem tasks.
        if (isLoadingAccount.value) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = Accent)
        }

        // verticalScroll comes before padding, so the padding scrolls together with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            SettingsSection("Perfil") {
                AccountField(displayName, "Nombre visible")
                AccountField(email, "Correo electrónico", KeyboardType.Email)
                AccountField(whatsappNumber, "WhatsApp", KeyboardType.Phone)
                AccountField(businessName, "Nombre del negocio")
                AccentButton("Guardar perfil", enabled = !isSaving.value) {
                    // update() runs on IO, and isSaving is cleared on Main only after it returns,
                    // so the save button stays disabled for the whole request.
                    runWithToken(isSaving) { token ->
                        UpdateAccountTask(
                            token, displayName, email, whatsappNumber, businessName, activity,
                            scope, isLoadingAccount, remainingDays, licenseStatus
                        ).update()
                        withContext(Dispatchers.Main) { isSaving.value = false }
                    }
                }
            }

            SettingsSection("Seguridad") {
                AccountField(currentPassword, "Contraseña actual", KeyboardType.Password)
                AccountField(newPassword, "Nueva contraseña", KeyboardType.Password)
                AccentButton("Cambiar contraseña", enabled = !isChangingPassword.value) {
                    // The password holders and the busy flag are handed over as MutableState, so
                    // clearing isChangingPassword and the inputs is up to changePassword.
                    runWithToken(isChangingPassword) { token ->
                        changePassword(token, currentPassword, newPassword, activity, isChangingPassword)
                    }
                }
            }

            SettingsSection("Licencia") {
                // A license counts as expired when its status says so or no days remain; for
                // example, status "active" with 0 remaining days shows "Vencida" in red.
                val expired = licenseStatus.value == "expired" || remainingDays.intValue <= 0
                // Only "active" is translated; any other status, such as "trial", is shown as the
                // raw stored string.
                val statusText = when {
                    expired -> "Vencida"
                    licenseStatus.value == "active" -> "Activa"
                    else -> licenseStatus.value
                }
                Text("Estado: $statusText", color = if (expired) Color(0xFFF87171) else Accent, fontWeight = FontWeight.Bold)
                Text("Días restantes: ${remainingDays.intValue}", color = Muted, fontSize = 13.sp)
                AccountField(licenseCodeInput, "Código de licencia")
                AccentButton("Canjear licencia", enabled = !isRedeeming.value) {
                    // The redeem task receives every profile and license holder, so it can refresh
                    // the whole screen after a redemption, plus isRedeeming to clear.
                    runWithToken(isRedeeming) { token ->
                        RedeemLicenseTask(
                            token, licenseCodeInput, activity, scope, isRedeeming, isLoadingAccount,
                            displayName, email, whatsappNumber, businessName, remainingDays, licenseStatus
                        ).redeem()
                    }
                }
            }
        }
    }
}

@Composable
private fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Wraps each group in a rounded card with a bold title and 10 dp between children; content
    // runs in ColumnScope so callers can stack fields directly.
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), color = Surface2) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

@Composable
private fun AccountField(state: MutableState<String>, label: String, keyboardType: KeyboardType = KeyboardType.Text) {
    // Only the password keyboard type turns on masking; every other type shows the text as typed.
    val isPassword = keyboardType == KeyboardType.Password
    // The label doubles as the test tag, so two fields with the same label would share one tag.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth().testTag(label),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = Accent,
            unfocusedBorderColor = Muted,
            focusedLabelColor = Accent,
            unfocusedLabelColor = Muted,
            cursorColor = Accent
        )
    )
}

@Composable
private fun AccentButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    // Full-width button whose enabled flag comes from the caller's busy state, so it greys out
    // while its request runs.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Accent, contentColor = Background)
    ) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}
