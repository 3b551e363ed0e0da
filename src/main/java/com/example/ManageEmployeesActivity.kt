/*
 * Shows a screen where the signed-in user sees their employees and turns ntfy alerts on or off,
 * both for the whole team and per employee. ManageEmployeesActivity hosts ManageEmployeesScreen
 * inside a Scaffold and passes it a TokenManager and an onBack that finishes the activity. When
 * the screen first enters composition, it fetches the employee list on the IO dispatcher with the
 * stored bearer token, filters it, and writes it into Compose state on the main thread. Each
 * switch updates local state first and then sends a request in the background. The
 * selectedEmployeeForTopic state decides whether the dialog that shows and copies an employee's
 * ntfy topic is open.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import com.example.ui.theme.MyApplicationTheme
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hosts the employee screen; its only job is to build the TokenManager and wire the back action.
 */
class ManageEmployeesActivity : ComponentActivity() {
    /**
     * Built in onCreate before setContent, so the composable never sees it uninitialised.
     */
    private lateinit var tokenManager: TokenManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent dark bars draw content behind the system bars; the Scaffold's innerPadding
        // keeps the screen clear of them.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
        )

        tokenManager = TokenManager(this)

        // The screen receives finish() as onBack, so the top bar's back arrow closes this
        // activity.
        setContent {
            MyApplicationTheme {
                // innerPadding is passed on as the screen's modifier so the outer Column starts
                // below the system bars.
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    ManageEmployeesScreen(
                        modifier = Modifier.padding(innerPadding),
                        tokenManager = tokenManager,
                        onBack = { finish() }
                    )
                }
            }
        }
    }
}


/**
 * Owns all of its state through remember, so the list, the toggles and the open dialog live only
 * as long as this composition.
 */
@Composable
fun ManageEmployeesScreen(
    modifier: Modifier = Modifier,
    tokenManager: TokenManager,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // This scope is tied to the composition, so loads and toggle requests launched from it are
    // cancelled when the screen leaves.
    val scope = rememberCoroutineScope()

    // Starts true so the spinner shows on the first frame, before the load effect has run.
    var isLoading by remember { mutableStateOf(true) }
    // Defaults to true and stays true if the load fails, because only a successful response
    // overwrites it.
    var globalNotificationsEnabled by remember { mutableStateOf(true) }
    // Stays empty when there is no token or the load fails, which makes the screen show its "no
    // employees" card.
    var employees by remember { mutableStateOf<List<EmployeeMobileModel>>(emptyList()) }
    // A non-null value opens the topic dialog; dismissing it, Cancelar and Copiar all set it back
    // to null.
    var selectedEmployeeForTopic by remember { mutableStateOf<EmployeeMobileModel?>(null) }

    // The Unit key makes this run once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        isLoading = true
        // The work is launched in the remembered scope on the IO dispatcher, so the network call
        // never runs on the main thread and the effect body returns at once.
        scope.launch(Dispatchers.IO) {
            try {
                // A missing token skips the request entirely; see the else branch below.
                val usuarioToken = tokenManager.getUserToken()
                if (usuarioToken != null) {
                    // The full URL is built from DEFAULT_BASE_URL plus the endpoint path, and the
                    // token is sent as a Bearer Authorization value.
                    val response = ApiClient.service.getEmployees(ApiClient.DEFAULT_BASE_URL + "api/mobile/employees", "Bearer $usuarioToken").execute()
                    val body = response.body()
                    // All three checks must pass. An HTTP error, an empty body or success=false
                    // all fall through to the error toast.
                    if (response.isSuccessful && body != null && body.success) {
                        // State writes and the Toast are moved to the main thread; Toast needs a
                        // Looper thread.
                        withContext(Dispatchers.Main) {
                            globalNotificationsEnabled = body.global_notifications_enabled
                            // A null employees list counts as empty. An employee is kept only if
                            // role, lowercased, is "employee" or "empleado" and account_id is null
                            // or blank. For example, role "Empleado" with account_id "  " is kept,
                            // role "employee" with account_id "42" is dropped, and a null role is
                            // always dropped.
                            employees = body.employees.orEmpty().filter {
                                (it.role?.lowercase() == "employee" || it.role?.lowercase() == "empleado") &&
                                (it.account_id.isNullOrWhitespace())
                            }
                            // Loading is cleared only after the list is set, so the list and the
                            // spinner are never shown together.
                            isLoading = false
                        }
                    } else {
                        // Non-successful response path: the list stays empty and the global flag
                        // keeps its default.
                        withContext(Dispatchers.Main) {
                            isLoading = false
                            Toast.makeText(context, "Error al cargar empleados", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // No token: loading just stops without a toast, so the screen shows the
                    // empty-list card.
                    withContext(Dispatchers.Main) {
                        isLoading = false
                    }
                }
            } catch (e: Exception) {
                // Any exception, including one from getUserToken, ends up here. A null message is
                // shown as the text "null" by the string template.
                withContext(Dispatchers.Main) {
                    isLoading = false
                    Toast.makeText(context, "Error de conexión: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Diálogo para mostrar el tema de ntfy de un empleado
    selectedEmployeeForTopic?.let { employee ->
        AlertDialog(
            onDismissRequest = { selectedEmployeeForTopic = null },
            confirmButton = {
                Button(
                    onClick = {
                        val topic = employee.ntfy_topic ?: ""
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("ntfy topic", topic)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(context, "¡Canal copiado al portapapeles!", Toast.LENGTH_SHORT).show()
                        selectedEmployeeForTopic = null
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4BE277), contentColor = Color(0xFF0B1326)),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    // The Copiar button writes ntfy_topic to the clipboard, or an empty string
                    // when it is null, shows a toast and closes the dialog.
                    Text("Copiar", fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { selectedEmployeeForTopic = null }) {
                    Text("Cancelar", color = Color(0xFF8896AB))
                }
            },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Surface(
                        modifier = Modifier.size(36.dp),
                        shape = CircleShape,
                        color = Color(0xFF4BE277).copy(alpha = 0.2f)
                    ) {
                        Icon(Icons.Default.Notifications, contentDescription = null, modifier = Modifier.padding(6.dp), tint = Color(0xFF4BE277))
                    }
                    Spacer(modifier = Modifier.width(10.dp))
                    // The string template renders a null display_name as "null" in the title.
                    Text("Canal Ntfy para ${employee.display_name}", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        text = "Copia este tema de notificación y compártelo con tu empleado para que se suscriba en su app ntfy.",
                        fontSize = 13.sp,
                        color = Color(0xFF94A3B8)
                    )
                    // The outlined card border is copied with a translucent green brush so the
                    // topic box stands out against the dialog.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        color = Color(0xFF0B1326),
                        border = CardDefaults.outlinedCardBorder(false).copy(
                            brush = SolidColor(Color(0xFF4BE277).copy(alpha = 0.4f))
                        )
                    ) {
                        Row(
                            modifier = Modifier.padding(14.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Shows "No generado" when the topic is null. In that case, Copiar
                            // still copies an empty string.
                            Text(
                                text = employee.ntfy_topic ?: "No generado",
                                color = Color(0xFF4BE277),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // Decorative only: this icon has no click handler, so copying happens
                            // only through the Copiar button.
                            Icon(Icons.Default.ContentCopy, contentDescription = "Copiar", modifier = Modifier.size(20.dp), tint = Color(0xFF7BD0FF))
                        }
                    }
                }
            },
            shape = RoundedCornerShape(24.dp),
            containerColor = Color(0xFF1E293B)
        )
    }

    // The outer column paints the dark background and stacks the top bar above either the spinner
    // or the content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0B1326)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopAppBar(
            title = {
                Text(
                    text = "Mis Empleados",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    // Tapping this arrow calls onBack, which finishes the activity when the screen
                    // is hosted by ManageEmployeesActivity.
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "Volver",
                        tint = Color.White
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color(0xFF131B2E)
            )
        )

        // While loading, the spinner replaces the whole body, including the global switch, so it
        // cannot be toggled before the server value arrives.
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Color(0xFF4BE277))
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // Control Global de Alertas Ntfy
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    color = Color(0xFF1E293B),
                    border = CardDefaults.outlinedCardBorder(false).copy(
                        brush = SolidColor(Color(0xFF4BE277).copy(alpha = 0.3f))
                    )
                ) {
                    Row(
                        modifier = Modifier.padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) lets the text column take the remaining width, so the Switch
                        // keeps its natural size at the row's end.
                        Column(modifier = Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    imageVector = Icons.Default.NotificationsActive,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = Color(0xFF4BE277)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(
                                    text = "Alertas Globales Ntfy",
                                    color = Color.White,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            Spacer(modifier = Modifier.height(4.dp))
                            // The subtitle reads the same state as the Switch, so it changes as
                            // soon as the switch is flipped.
                            Text(
                                text = if (globalNotificationsEnabled) "Activas para todo tu equipo" else "Desactivadas temporalmente",
                                fontSize = 12.sp,
                                color = Color(0xFF94A3B8)
                            )
                        }

                        // The new value is applied to local state before the request is sent, so
                        // the UI does not wait for the server.
                        Switch(
                            checked = globalNotificationsEnabled,
                            onCheckedChange = { isChecked ->
                                globalNotificationsEnabled = isChecked
                                scope.launch(Dispatchers.IO) {
                                    // The request sends no value, only the endpoint and the token.
                                    // Its response is not read, and exceptions are swallowed, so
                                    // the local switch keeps the new value whatever happens on the
                                    // server.
                                    try {
                                        val usuarioToken = tokenManager.getUserToken()
                                        // Without a token, nothing is sent, but the switch has
                                        // already changed locally.
                                        if (usuarioToken != null) {
                                            ApiClient.service.toggleGlobalNtfy(
                                                ApiClient.DEFAULT_BASE_URL + "api/mobile/employees/global-notifications",
                                                "Bearer $usuarioToken"
                                            ).execute()
                                        }
                                    } catch (e: Exception) {
                                        // Falla silenciosa
                                    }
                                }
                            },
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = Color(0xFF0B1326),
                                checkedTrackColor = Color(0xFF4BE277),
                                uncheckedThumbColor = Color.White,
                                uncheckedTrackColor = Color(0xFF334155)
                            )
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The count is the size of the filtered list, not of the raw server response.
                    Text(
                        text = "INTEGRANTES (${employees.size})",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF94A3B8)
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))

                // Covers both a real empty result and the no-token or failed-load cases, since all
                // of them leave the list empty.
                if (employees.isEmpty()) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = Color(0xFF131B2E)
                    ) {
                        Column(
                            modifier = Modifier.padding(30.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("No hay empleados vinculados.", color = Color(0xFF8896AB), fontSize = 14.sp)
                        }
                    }
                } else {
                    // weight(1f) gives the list the height left in the column, so it scrolls
                    // inside that space instead of pushing the bottom spacer off screen.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Items are keyed by position, and each row's handlers capture both index
                        // and emp from the composition that built the row.
                        items(employees.size) { index ->
                            val emp = employees[index]
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(16.dp),
                                color = Color(0xFF16202F),
                                border = CardDefaults.outlinedCardBorder(false).copy(
                                    brush = SolidColor(Color(0xFF2A405B))
                                )
                            ) {
                                Row(
                                    modifier = Modifier.padding(14.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        // Switch individual
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            // The switch reflects the model's
                                            // notifications_enabled, so it changes only when the
                                            // employees list is replaced.
                                            Switch(
                                                checked = emp.notifications_enabled,
                                                onCheckedChange = { isChecked ->
                                                    val updatedEmployees = employees.toMutableList()
                                                    updatedEmployees[index] = emp.copy(notifications_enabled = isChecked)
                                                    employees = updatedEmployees

                                                    scope.launch(Dispatchers.IO) {
                                                        // The request carries the employee id in the path
                                                        // and the new value in
                                                        // EmployeeNotificationToggleRequest. Failures are
                                                        // swallowed, and the local list is not rolled back.
                                                        try {
                                                            val usuarioToken = tokenManager.getUserToken()
                                                            // With no token, the request is skipped, but the
                                                            // list has already been updated locally.
                                                            if (usuarioToken != null) {
                                                                ApiClient.service.toggleEmployeeNtfy(
                                                                    ApiClient.DEFAULT_BASE_URL + "api/mobile/employees/${emp.id}/notifications",
                                                                    "Bearer $usuarioToken",
                                                                    EmployeeNotificationToggleRequest(enabled = isChecked)
                                                                ).execute()
                                                            }
                                                        } catch (e: Exception) {
                                                            // Error silencioso
                                                        }
                                                    }
                                                },
                                                modifier = Modifier.height(24.dp),
                                                colors = SwitchDefaults.colors(
                                                    checkedThumbColor = Color(0xFF19E6CB),
                                                    checkedTrackColor = Color(0xFF0C2330),
                                                    uncheckedThumbColor = Color.LightGray,
                                                    uncheckedTrackColor = Color(0xFF0C1522)
                                                )
                                            )
                                            Spacer(modifier = Modifier.width(10.dp))
                                            // The label and its colour follow the same flag as the
                                            // switch, so they flip together on the next
                                            // recomposition.
                                            Text(
                                                text = if (emp.notifications_enabled) "Alertas On" else "Alertas Off",
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.Bold,
                                                color = if (emp.notifications_enabled) Color(0xFF19E6CB) else Color(0xFF5A687E)
                                            )
                                        }

                                        Spacer(modifier = Modifier.height(6.dp))

                                        // Missing fields fall back to placeholders: "Sin nombre"
                                        // for the name, "N/A" for email and "---" for NIF.
                                        Text(
                                            text = emp.display_name ?: "Sin nombre",
                                            fontSize = 15.sp,
                                            fontWeight = FontWeight.Bold,
                                            color = Color.White
                                        )
                                        Text(
                                            text = emp.email ?: "N/A",
                                            fontSize = 11.sp,
                                            color = Color(0xFF8896AB)
                                        )
                                        Spacer(modifier = Modifier.height(2.dp))
                                        Text(
                                            text = "NIF: ${emp.nif ?: "---"}",
                                            fontSize = 10.sp,
                                            color = Color(0xFF7CE7FF)
                                        )
                                    }
                                    
                                    // Botón para ver info de Ntfy localmente
                                    IconButton(
                                        onClick = {
                                            selectedEmployeeForTopic = emp
                                        },
                                        modifier = Modifier
                                            .size(36.dp)
                                            .clip(CircleShape)
                                            .background(Color(0xFF0A121F))
                                            .border(1.dp, Color(0xFF2A405B), CircleShape)
                                    ) {
                                        Icon(
                                            imageVector = Icons.Default.Notifications,
                                            contentDescription = "Ver canal ntfy",
                                            tint = Color(0xFF7CE7FF),
                                            modifier = Modifier.size(16.dp)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Bottom margin below the list or the empty card.
                Spacer(modifier = Modifier.height(12.dp))
            }
        }
    }
}

/**
 * Returns true for null, for an empty string and for a string made only of whitespace; for
 * example, "  " trims to "" and counts.
 */
private fun String?.isNullOrWhitespace(): Boolean {
    return this == null || this.trim().isEmpty()
}
