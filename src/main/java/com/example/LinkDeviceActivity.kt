/*
 * Links this phone to a business: the user types a code from the web portal and ticks which
 * payment monitors the phone should listen to. The activity holds three Compose states: the error
 * text, the busy flag and the chosen app ids. The screen reads them, and LinkDeviceCoroutine
 * writes them from outside the composition. A tap on the button reaches link(), which marks the
 * request busy and runs LinkDeviceCoroutine in lifecycleScope. On success, onLinkSuccess may start
 * the foreground monitor and then replaces this screen with the dashboard. MonitorCheckboxes is
 * the shared list that turns taps into a new set of ids.
 */
package com.example

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.example.ui.theme.MyApplicationTheme
import kotlinx.coroutines.launch

class LinkDeviceActivity : ComponentActivity() {
    /**
     * Created in onCreate before anything that needs it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tokenManager: TokenManager

    /**
     * These live in the activity, not in the composable, so the coroutine can write them. The
     * setContent lambda reads their .value, which makes the screen recompose on each change.
     */
    private val errorMessage = mutableStateOf<String?>(null)
    private val isLinking = mutableStateOf(false)
    /**
     * Filled in onCreate from the saved payment apps, so the boxes open with the previous choice.
     * The same MutableState object goes to the screen and to the coroutine, so a link uses
     * whatever is ticked when the user taps.
     */
    private lateinit var selectedApps: MutableState<Set<String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
        )
        tokenManager = TokenManager(this)
        // Must run before setContent, because the first composition reads selectedApps.
        selectedApps = mutableStateOf(tokenManager.getPaymentApps())

        setContent {
            MyApplicationTheme {
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    LinkDeviceScreen(
                        modifier = Modifier.padding(innerPadding),
                        selectedApps = selectedApps,
                        errorMessage = errorMessage.value,
                        isLinking = isLinking.value,
                        onLink = ::link
                    )
                }
            }
        }
    }

    private fun link(code: String) {
        // Set before launching, so the button and text field disable at once and a second tap
        // cannot start a parallel link. The old error is cleared so it does not stay under the new
        // attempt.
        isLinking.value = true
        errorMessage.value = null
        // The coroutine runs the request on IO and clears isLinking on every path.
        lifecycleScope.launch {
            // The coroutine object is built and then invoked at once with (). The code is trimmed
            // here, so surrounding spaces never go into the request; the button only checks
            // isNotBlank.
            LinkDeviceCoroutine(
                trimmedCode = code.trim(),
                deviceName = "${Build.MANUFACTURER} ${Build.MODEL}",
                androidVersion = Build.VERSION.RELEASE,
                activity = this@LinkDeviceActivity,
                selectedApps = selectedApps,
                onLinkSuccess = ::onLinkSuccess,
                errorMessage = errorMessage,
                isLinking = isLinking
            )()
        }
    }

    private fun onLinkSuccess() {
        // With an expired licence the monitor service is not started, but the user still moves on
        // to the dashboard. startServiceIfEnabled then adds its own check of the
        // foreground-service preference.
        if (!tokenManager.isLicenseExpired()) {
            PaymentForegroundService.startServiceIfEnabled(this)
        }
        startActivity(Intent(this, DashboardActivity::class.java))
        // finish() removes this screen from the back stack, so Back from the dashboard does not
        // return to linking.
        finish()
    }
}

@Composable
private fun LinkDeviceScreen(
    modifier: Modifier,
    selectedApps: MutableState<Set<String>>,
    errorMessage: String?,
    isLinking: Boolean,
    onLink: (String) -> Unit
) {
    // The typed code lives only in this composition; the activity sees it only as the argument of
    // onLink.
    var code by remember { mutableStateOf("") }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0B1326))
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text("Vincular dispositivo", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(
            "Ingresa el código generado en el portal web y elige qué pagos debe escuchar este celular.",
            color = Color(0xFF94A3B8),
            fontSize = 13.sp
        )
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            label = { Text("Código de vinculación") },
            singleLine = true,
            enabled = !isLinking,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = Color(0xFF4BE277),
                unfocusedBorderColor = Color(0xFF334155),
                focusedLabelColor = Color(0xFF4BE277),
                unfocusedLabelColor = Color(0xFF94A3B8),
                cursorColor = Color(0xFF4BE277)
            )
        )
        Text("MONITORES", color = Color(0xFF94A3B8), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // Writing a new set into the shared state recomposes this screen and changes what link()
        // will send.
        MonitorCheckboxes(selected = selectedApps.value, onChange = { selectedApps.value = it })

        // Shown only while errorMessage is non-null; link() resets it to null on each attempt.
        errorMessage?.let {
            Text(it, color = Color(0xFFFF6B6B), fontSize = 13.sp)
        }

        // Whitespace-only input keeps the button disabled, since "   " is blank. Input like "
        // AB12 " enables it and is trimmed later in link().
        Button(
            onClick = { onLink(code) },
            enabled = !isLinking && code.isNotBlank(),
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4BE277), contentColor = Color(0xFF0B1326))
        ) {
            // While isLinking is true the spinner replaces the label, inside the same 50 dp
            // button.
            if (isLinking) {
                CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color(0xFF0B1326), strokeWidth = 2.dp)
            } else {
                Text("Vincular", fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** Checkbox list of PaymentSources.options; also used by the dashboard. */
@Composable
internal fun MonitorCheckboxes(selected: Set<String>, onChange: (Set<String>) -> Unit) {
    Surface(shape = RoundedCornerShape(16.dp), color = Color(0xFF131B2E), modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(vertical = 6.dp)) {
            // Rows follow the order of PaymentSources.options. An id in selected that matches no
            // option stays in the set, because onChange only adds or removes the tapped id.
            PaymentSources.options.forEach { option ->
                val checked = option.id in selected
                // The whole row is the toggle target with checkbox semantics, so tapping the label
                // works too. It builds a new set instead of changing the old one: with selected
                // {yape}, ticking bbva sends {yape, bbva}, and unticking yape then sends {bbva}.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .toggleable(
                            value = checked,
                            role = Role.Checkbox,
                            onValueChange = { onChange(if (it) selected + option.id else selected - option.id) }
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null callback makes the Checkbox display-only, so each tap is handled
                    // once, by the row's toggleable.
                    Checkbox(
                        checked = checked,
                        onCheckedChange = null,
                        colors = CheckboxDefaults.colors(checkedColor = Color(0xFF4BE277), checkmarkColor = Color(0xFF0B1326), uncheckedColor = Color(0xFF94A3B8))
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Column {
                        Text(option.label, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                        Text(option.description, color = Color(0xFF94A3B8), fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
