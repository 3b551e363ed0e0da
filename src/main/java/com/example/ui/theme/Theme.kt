/*
 * Defines the app's one dark Material 3 color scheme and MyApplicationTheme. The theme applies the
 * scheme to any composable content, so Material components take these colors by default.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The dark palette the screens draw with.
private val AppColors = darkColorScheme(
    primary = Color(0xFF4BE277),
    onPrimary = Color(0xFF0B1326),
    secondary = Color(0xFF7BD0FF),
    onSecondary = Color(0xFF0B1326),
    background = Color(0xFF0B1326),
    onBackground = Color.White,
    surface = Color(0xFF131B2E),
    onSurface = Color.White,
    surfaceVariant = Color(0xFF1E293B),
    onSurfaceVariant = Color(0xFF94A3B8),
    outline = Color(0xFF334155),
    error = Color(0xFFFF6B6B)
)

@Composable
fun MyApplicationTheme(content: @Composable () -> Unit) {
    // There is no light scheme or dynamic color, so system dark mode does not change the look.
    MaterialTheme(colorScheme = AppColors, content = content)
}
