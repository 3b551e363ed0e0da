/*
 * Entry screen that signs a user in or registers a new business, and sends a user with a saved
 * session straight to the home for their role. LoginScreen keeps both forms' inputs in remembered
 * holders. On submit, it hands them, together with the loading and error holders and an openHome
 * callback, to performLogin or registerAccount, which run on Dispatchers.IO.
 * autoLinkPhoneAsListener links this phone to the user's business over the network, stores the
 * link and may start the foreground service, then always calls its completion callback.
 */
package com.example

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.example.ui.theme.MyApplicationTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Log tag used by autoLinkPhoneAsListener.
 */
private const val TAG = "EmployeeLogin"

class EmployeeLoginActivity : ComponentActivity() {
    lateinit var tokenManager: TokenManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the session check, because both the check and openHome read it.
        tokenManager = TokenManager(this)

        // A saved session skips the login screen.
        if (tokenManager.isUserLoggedIn()) {
            // Returning before setContent means a logged-in user never sees the form, and the
            // edge-to-edge setup below is skipped.
            openHome()
            return
        }

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
        )
        setContent {
            MyApplicationTheme {
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    LoginScreen(modifier = Modifier.padding(innerPadding))
                }
            }
        }
    }

    /** Opens the home of the saved role (owner/admin: dashboard, others: payments list) and closes the login. */
    private fun openHome() {
        val role = tokenManager.getUserRole()
        // Any role other than "owner" or "admin", including a missing one, leads to the employee
        // payments screen.
        val home = if (role == "owner" || role == "admin") DashboardActivity::class.java else EmployeeDashboardActivity::class.java
        startActivity(Intent(this, home))
        // finish keeps the login out of the back stack, so Back from the home screen does not
        // reopen it.
        finish()
    }

    @Composable
    private fun LoginScreen(modifier: Modifier) {
        val isLoading = remember { mutableStateOf(false) }
        val errorMessage = remember { mutableStateOf("") }
        // Switches between the login and registration forms; each form keeps its own holders, so
        // switching back keeps what was typed.
        var signUp by remember { mutableStateOf(false) }
        val username = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        val regBusinessName = remember { mutableStateOf("") }
        val regUsername = remember { mutableStateOf("") }
        val regEmail = remember { mutableStateOf("") }
        val regPassword = remember { mutableStateOf("") }
        val regWhatsapp = remember { mutableStateOf("") }

        // The blocking calls run on IO; performLogin/registerAccount write the states back on Main.
        fun submit(call: suspend () -> Unit) {
            errorMessage.value = ""
            isLoading.value = true
            // lifecycleScope ties the call to the activity and cancels it if the activity is
            // destroyed; the old error is cleared first so it does not stay next to the spinner.
            lifecycleScope.launch(Dispatchers.IO) { call() }
        }

        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = if (signUp) "Registra tu negocio" else "Iniciar sesión",
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            if (signUp) {
                LoginField(regBusinessName, "Nombre del negocio")
                LoginField(regUsername, "Usuario")
                LoginField(regEmail, "Correo electrónico", KeyboardType.Email)
                LoginField(regPassword, "Contraseña", KeyboardType.Password)
                LoginField(regWhatsapp, "WhatsApp (opcional)", KeyboardType.Phone)
            } else {
                LoginField(username, "Usuario")
                LoginField(password, "Contraseña", KeyboardType.Password)
            }

            if (errorMessage.value.isNotEmpty()) {
                Text(errorMessage.value, color = Color(0xFFFF6B6B), fontSize = 13.sp, modifier = Modifier.testTag("loginError"))
            }

            // While loading, the spinner replaces the submit button, so the button cannot be
            // pressed again until isLoading goes back to false.
            if (isLoading.value) {
                CircularProgressIndicator(color = Color(0xFF4BE277))
            } else {
                Button(
                    onClick = {
                        if (signUp) {
                            // openHome is passed as a lambda so the call can open the role's home
                            // when it succeeds, which also finishes this activity.
                            submit { registerAccount(regBusinessName, regUsername, regEmail, regPassword, regWhatsapp, { openHome() }, isLoading, errorMessage) }
                        } else {
                            submit { performLogin(username, password, { openHome() }, isLoading, errorMessage) }
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(if (signUp) "Crear cuenta" else "Ingresar", fontWeight = FontWeight.Bold)
                }
            }

            // Switching forms clears the error, and the toggle is disabled during a request so the
            // form cannot change under a running call.
            TextButton(
                onClick = { signUp = !signUp; errorMessage.value = "" },
                enabled = !isLoading.value
            ) {
                Text(
                    if (signUp) "¿Ya tienes cuenta? Inicia sesión" else "¿No tienes cuenta? Regístrate",
                    color = Color(0xFF94A3B8)
                )
            }
        }
    }
}

/** The label doubles as test tag. */
@Composable
private fun LoginField(state: MutableState<String>, label: String, keyboardType: KeyboardType = KeyboardType.Text) {
    // Password fields are masked and get the password keyboard; other types show plain text.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (keyboardType == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth().testTag(label)
    )
}

/**
 * Links this phone as a listener of the user's business. Failures are only logged; onDone runs in
 * every case. Call it off the main thread (blocking execute()).
 */
suspend fun EmployeeLoginActivity.autoLinkPhoneAsListener(token: String, businessName: String, onDone: suspend () -> Unit) {
    try {
        // payment_app is left at the request's default, and the stored device token is sent so an
        // already linked phone can keep its link.
        val request = MobileAutoLinkRequest(
            device_name = "Celular ${Build.MODEL}",
            existing_device_token = tokenManager.getDeviceToken()
        )
        val response = ApiClient.service.autoLinkDevice(
            "${ApiClient.DEFAULT_BASE_URL}api/mobile/devices/auto-link",
            "Bearer $token",
            request
        ).execute()
        val body = response.body()
        val deviceToken = body?.device_token
        // Same success test as the dashboard sync: a 2xx response, a true success flag and a
        // non-empty device token.
        if (response.isSuccessful && body != null && body.success && !deviceToken.isNullOrEmpty()) {
            // A missing business id is stored as -1, and a missing business name falls back to the
            // name the caller passed in.
            tokenManager.saveLinkData(
                token = deviceToken,
                businessId = body.business_id ?: -1,
                businessName = body.business_name ?: businessName,
                // Monitors already chosen on this phone stay chosen.
                paymentApp = tokenManager.getPaymentApp() ?: request.payment_app.orEmpty()
            )
            // The service is started on the main thread and only while the license is not expired;
            // the activity itself is passed as the context.
            if (!tokenManager.isLicenseExpired()) {
                withContext(Dispatchers.Main) { PaymentForegroundService.startServiceIfEnabled(this@autoLinkPhoneAsListener) }
            }
        } else {
            // A rejected link logs the server's message, or the HTTP code when there is none, and
            // stores nothing.
            Log.w(TAG, "Auto-vinculación rechazada: ${body?.message ?: "HTTP ${response.code()}"}")
        }
    } catch (e: Exception) {
        Log.e(TAG, "Auto-vinculación fallida", e)
    }
    // Placed after the try/catch, so onDone runs after success, rejection or an exception alike.
    onDone()
}
