/*
 * Owner home screen that shows link, license, monitor and background-service status, and offers
 * the actions that change them. All displayed data lives in one DashboardState held by the
 * activity. refreshData rebuilds that state from TokenManager, the pending-payment queue and the
 * SMS permission. It runs on resume, on each payment-updated broadcast, after the permission
 * dialog and after most actions. DashboardScreen is stateless: it renders the state passed in and
 * reports taps through callbacks that the activity implements. Sync is the only action here that
 * calls the server, and it has its own busy flag.
 */
package com.example

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.ui.theme.MyApplicationTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Everything the dashboard shows, re-read from TokenManager and the queue by refreshData(). */
private data class DashboardState(
    val businessName: String = "",
    val userName: String = "",
    val linked: Boolean = false,
    val apps: Set<String> = emptySet(),
    val lastPaid: String? = null,
    val lastError: String? = null,
    val licenseStatus: String = "",
    val remainingDays: Int = 0,
    val expiresAt: String? = null,
    val licenseExpired: Boolean = false,
    val pendingCount: Int = 0,
    val serviceEnabled: Boolean = false,
    val smsGranted: Boolean = false
)

class DashboardActivity : ComponentActivity() {
    lateinit var tokenManager: TokenManager

    /**
     * Kept in the activity rather than in remember, so the broadcast receiver and the permission
     * callback, which run outside composition, can replace it; each new value recomposes the
     * screen.
     */
    private val state = mutableStateOf(DashboardState())
    /**
     * True only from the start of syncDevice's request until its result is back; meanwhile the
     * screen disables the sync button and shows a spinner.
     */
    private val isSyncing = mutableStateOf(false)

    /**
     * Every broadcast of the payment-updated action re-reads all state, so the pending count, last
     * payment and last error follow the uploader's latest result.
     */
    private val paymentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = refreshData()
    }

    /**
     * Created as a property initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. The callback ignores the grant results and only
     * refreshes, since refreshData checks the permission itself.
     */
    private val smsPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { refreshData() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
        )
        // Must be assigned before setContent and before onResume's refreshData reads it.
        tokenManager = TokenManager(this)

        setContent {
            MyApplicationTheme {
                // state.value and isSyncing.value are read inside setContent, so each assignment
                // to them recomposes the screen. onOpen starts whatever activity class the screen
                // passes in.
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    DashboardScreen(
                        modifier = Modifier.padding(innerPadding),
                        state = state.value,
                        isSyncing = isSyncing.value,
                        onSync = ::syncDevice,
                        onMonitorsChange = ::changeMonitors,
                        onServiceChange = ::setServiceEnabled,
                        onUnlink = ::unlink,
                        onRequestSms = ::requestSmsPermission,
                        onOpenAccessibility = { startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) },
                        onOpen = { startActivity(Intent(this, it)) },
                        onLogout = ::logout
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so broadcasts update the screen only while
        // it is visible; RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this
        // app.
        ContextCompat.registerReceiver(
            this, paymentReceiver, IntentFilter(PaymentUploader.ACTION_PAYMENT_UPDATED), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStop() {
        // Unregistered before super.onStop, mirroring the registration after super.onStart.
        unregisterReceiver(paymentReceiver)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume picks up changes made in other screens, such as linking with
        // a code or redeeming a license under Cuenta.
        refreshData()
    }

    fun refreshData() {
        // Builds a whole new state on each call instead of copying the old one, so every field
        // comes from storage at that moment. The business name prefers the linked business, then
        // the user's own, then "". A blank saved error becomes null, which hides the error line.
        // smsGranted is taken from RECEIVE_SMS.
        state.value = DashboardState(
            businessName = tokenManager.getBusinessName() ?: tokenManager.getUserBusinessName() ?: "",
            userName = tokenManager.getUserDisplayName() ?: "",
            linked = tokenManager.isLinked(),
            apps = tokenManager.getPaymentApps(),
            lastPaid = tokenManager.getLastPaidText(),
            lastError = tokenManager.getLastErrorText()?.takeIf { it.isNotBlank() },
            licenseStatus = tokenManager.getLicenseStatus(),
            remainingDays = tokenManager.getRemainingDays(),
            expiresAt = tokenManager.getLicenseExpiresAt(),
            licenseExpired = tokenManager.isLicenseExpired(),
            pendingCount = PendingPaymentQueue(this).getCount(),
            serviceEnabled = tokenManager.isForegroundServiceEnabled(),
            smsGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) ==
                PackageManager.PERMISSION_GRANTED
        )
    }

    /** Auto-links this phone with the user token, then DashboardAutoLinkTask refreshes and toasts. */
    private fun syncDevice() {
        // Without a token the method stops here with a toast, and isSyncing stays false.
        val userToken = tokenManager.getUserToken()
        if (userToken.isNullOrBlank()) {
            Toast.makeText(this, "Inicia sesión para sincronizar.", Toast.LENGTH_LONG).show()
            return
        }
        isSyncing.value = true
        // lifecycleScope runs on the main thread and is cancelled with the activity; only the
        // request block below moves to IO.
        lifecycleScope.launch {
            // null means success; otherwise the text to toast.
            val error = withContext(Dispatchers.IO) {
                try {
                    // The current monitor selection is sent as the device's payment app and stored
                    // again with the link data.
                    val apps = PaymentSources.serialize(tokenManager.getPaymentApps())
                    // execute() blocks, hence the withContext(Dispatchers.IO) around it; any
                    // stored device token is sent with the request so the server can match the
                    // existing link.
                    val res = ApiClient.service.autoLinkDevice(
                        "${ApiClient.DEFAULT_BASE_URL}api/mobile/devices/auto-link",
                        "Bearer $userToken",
                        MobileAutoLinkRequest(
                            device_name = "Celular ${Build.MODEL}",
                            payment_app = apps,
                            existing_device_token = tokenManager.getDeviceToken()
                        )
                    ).execute()
                    val body = res.body()
                    val deviceToken = body?.device_token
                    // Success needs a 2xx response, a body whose success flag is true, and a
                    // non-empty device token; anything else falls through to an error text.
                    if (res.isSuccessful && body != null && body.success && !deviceToken.isNullOrEmpty()) {
                        // Each field missing from the response keeps a value. businessId falls
                        // back to the nested business object, then the stored id. businessName
                        // tries the response, the nested business, the stored link name and the
                        // user's business name, and ends at "Mi Negocio".
                        tokenManager.saveLinkData(
                            token = deviceToken,
                            businessId = body.business_id ?: body.business?.id ?: tokenManager.getBusinessId(),
                            businessName = body.business_name ?: body.business?.name
                                ?: tokenManager.getBusinessName() ?: tokenManager.getUserBusinessName() ?: "Mi Negocio",
                            paymentApp = apps
                        )
                        null
                    } else {
                        // The server's message comes first. Otherwise the text is built from the
                        // HTTP code and the error body; for example, a 200 whose body has success
                        // false and no message gives "Código HTTP 200: Error de comunicación".
                        body?.message ?: "Código HTTP ${res.code()}: ${res.errorBody()?.string() ?: "Error de comunicación"}"
                    }
                } catch (e: Exception) {
                    "Error de conexión: ${e.localizedMessage ?: "Fallo de conexión"}"
                }
            }
            // Runs on the main thread again after withContext, so the flag and the toast are
            // updated from the UI thread.
            isSyncing.value = false
            if (error == null) {
                // On success, the follow-up work is left to DashboardAutoLinkTask; this method
                // does not call refreshData itself.
                DashboardAutoLinkTask(this@DashboardActivity).run()
            } else {
                Toast.makeText(this@DashboardActivity, error, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun changeMonitors(apps: Set<String>) {
        // The selection is saved and refreshed first, so the SMS check below reads the new apps
        // and the current permission; choosing an SMS monitor without permission opens the dialog
        // straight away.
        tokenManager.changePaymentApp(PaymentSources.serialize(apps))
        refreshData()
        if (PaymentSources.requiresSms(state.value.apps) && !state.value.smsGranted) requestSmsPermission()
    }

    private fun requestSmsPermission() {
        // Both SMS permissions are asked for in one dialog, and the launcher's callback refreshes
        // whatever the user chose.
        smsPermissionLauncher.launch(arrayOf(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS))
    }

    private fun setServiceEnabled(enabled: Boolean) {
        // The preference is stored before the service is touched. Turning it off stops the service
        // at once. Turning it on starts the service only while the license is not expired, so with
        // an expired license the switch shows on but no service is started here.
        tokenManager.setForegroundServiceEnabled(enabled)
        if (!enabled) {
            stopService(Intent(this, PaymentForegroundService::class.java))
        } else if (!tokenManager.isLicenseExpired()) {
            PaymentForegroundService.startServiceIfEnabled(this)
        }
        refreshData()
    }

    private fun unlink() {
        // Link data is cleared, then the service stops; the refresh shows "No vinculado" and hides
        // the unlink button.
        tokenManager.clearLinkData()
        stopService(Intent(this, PaymentForegroundService::class.java))
        refreshData()
    }

    private fun logout() {
        // finish removes the dashboard from the back stack, so Back from the login screen does not
        // return to it.
        tokenManager.clearUserSession()
        startActivity(Intent(this, EmployeeLoginActivity::class.java))
        finish()
    }
}

@Composable
private fun DashboardScreen(
    modifier: Modifier,
    state: DashboardState,
    isSyncing: Boolean,
    onSync: () -> Unit,
    onMonitorsChange: (Set<String>) -> Unit,
    onServiceChange: (Boolean) -> Unit,
    onUnlink: () -> Unit,
    onRequestSms: () -> Unit,
    onOpenAccessibility: () -> Unit,
    onOpen: (Class<*>) -> Unit,
    onLogout: () -> Unit
) {
    // Local colour values: red marks errors, an expired license and the unlinked state; green
    // marks the linked state and the sync button.
    val muted = Color(0xFF94A3B8)
    val green = Color(0xFF4BE277)
    val red = Color(0xFFFF6B6B)

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0B1326))
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(state.businessName, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("Hola, ${state.userName}", color = muted, fontSize = 14.sp)

        DashboardCard("DISPOSITIVO") {
            Text(
                if (state.linked) "Vinculado" else "No vinculado",
                color = if (state.linked) green else red,
                fontWeight = FontWeight.Bold
            )
            Text("Pagos pendientes por enviar: ${state.pendingCount}", color = Color.White, fontSize = 14.sp)
            Text("Último pago enviado: ${state.lastPaid ?: "Ninguno"}", color = Color.White, fontSize = 14.sp)
            state.lastError?.let { Text("Último error: $it", color = red, fontSize = 13.sp) }
            // Sync is always offered; unlink appears only while linked, and linking with a code is
            // available in both states.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = onSync,
                    enabled = !isSyncing,
                    colors = ButtonDefaults.buttonColors(containerColor = green, contentColor = Color(0xFF0B1326))
                ) {
                    // While a sync runs, the button swaps its label for an 18 dp spinner drawn in
                    // the button's content colour.
                    if (isSyncing) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color(0xFF0B1326), strokeWidth = 2.dp)
                    } else {
                        Text("Sincronizar", fontWeight = FontWeight.Bold)
                    }
                }
                if (state.linked) DashboardOutlinedButton("Desvincular", onUnlink)
            }
            DashboardOutlinedButton("Vincular con código") { onOpen(LinkDeviceActivity::class.java) }
        }

        DashboardCard("LICENCIA") {
            if (state.licenseExpired) {
                Text("Licencia vencida: renuévala en Cuenta para reanudar el monitoreo.", color = red, fontSize = 14.sp)
            } else {
                // "active" and "trial" are translated and any other status is shown as stored; for
                // example, "trial" with 7 days gives "Licencia de prueba · 7 días restantes".
                val status = when (state.licenseStatus) { "active" -> "activa"; "trial" -> "de prueba"; else -> state.licenseStatus }
                Text("Licencia $status · ${state.remainingDays} días restantes", color = Color.White, fontSize = 14.sp)
            }
            state.expiresAt?.let { Text("Vence: $it", color = muted, fontSize = 13.sp) }
        }

        DashboardCard("MONITORES") {
            // PaymentSources formats the selected set for display; the checkboxes report a whole
            // new set to changeMonitors.
            Text("Activos: ${PaymentSources.labels(state.apps)}", color = Color.White, fontSize = 14.sp)
            MonitorCheckboxes(selected = state.apps, onChange = onMonitorsChange)
            // The warning and the grant button appear only when a selected monitor needs SMS and
            // RECEIVE_SMS is not granted yet.
            if (PaymentSources.requiresSms(state.apps) && !state.smsGranted) {
                Text("Los monitores de SMS necesitan permiso para leer SMS.", color = red, fontSize = 13.sp)
                DashboardOutlinedButton("Conceder permiso de SMS", onRequestSms)
            }
            if (PaymentSources.requiresNotifications(state.apps)) {
                Text("Las notificaciones se leen con el servicio de accesibilidad de esta app.", color = muted, fontSize = 13.sp)
                DashboardOutlinedButton("Abrir ajustes de accesibilidad", onOpenAccessibility)
            }
        }

        DashboardCard("SERVICIO EN SEGUNDO PLANO") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (state.serviceEnabled) "Monitoreo continuo activado" else "Monitoreo continuo desactivado",
                    color = Color.White,
                    fontSize = 14.sp,
                    modifier = Modifier.weight(1f)
                )
                // The switch shows the stored preference; a tap calls setServiceEnabled, whose
                // refreshData moves the switch to the saved value.
                Switch(
                    checked = state.serviceEnabled,
                    onCheckedChange = onServiceChange,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(0xFF0B1326),
                        checkedTrackColor = green,
                        uncheckedThumbColor = Color.White,
                        uncheckedTrackColor = Color(0xFF334155)
                    )
                )
            }
        }

        // These open other screens through onOpen; logout goes to the activity because it also
        // clears the session.
        DashboardOutlinedButton("Pagos") { onOpen(EmployeeDashboardActivity::class.java) }
        DashboardOutlinedButton("Empleados") { onOpen(ManageEmployeesActivity::class.java) }
        DashboardOutlinedButton("Cuenta") { onOpen(AccountSettingsActivity::class.java) }
        DashboardOutlinedButton("Cerrar sesión", onLogout)
    }
}

@Composable
private fun DashboardCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Same card layout as the account screen's sections, but with an 8 dp gap and a smaller, muted
    // title.
    Surface(shape = RoundedCornerShape(20.dp), color = Color(0xFF1E293B), modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = Color(0xFF94A3B8), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

@Composable
private fun DashboardOutlinedButton(text: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Text(text, color = Color.White)
    }
}
