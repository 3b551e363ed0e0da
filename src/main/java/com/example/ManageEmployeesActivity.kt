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

/**
 * Dark style with transparent colour keeps light system-bar icons over content drawn behind the
 * bars.
 */
class ManageEmployeesActivity : ComponentActivity() {
    private lateinit var tokenManager: TokenManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
        )

        // Must be set before setContent, because the composition reads this lateinit field.
        tokenManager = TokenManager(this)

        setContent {
            MyApplicationTheme {
                // innerPadding keeps the screen clear of the bars that edge-to-edge draws under.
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
