/*
 * Draws one employee row in a management list and wires up its two controls. Render lays out an
 * avatar with initials, the name with a role badge and the username, then a topic button and a
 * notification switch. The button's handler only writes the employee into the shared
 * selected-employee state. The switch's handler first rewrites the shared employee list, then
 * sends the new value to the server on the IO dispatcher. Both handlers are remembered for each
 * employee, so a row keeps the same handler objects across recompositions until their keys change.
 */
package com.example

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds what one row needs: the employee it shows, the two shared states it writes, and the scope
 * and token source used for the notification request.
 */
class ManageEmployeesRowContent(
    private val employee: EmployeeMobileModel,
    private val scope: CoroutineScope,
    private val tokenManager: TokenManager,
    private val selectedEmployeeState: MutableState<EmployeeMobileModel?>,
    private val employeesState: MutableState<List<EmployeeMobileModel>>
) {
    @Composable
    fun Render() {
        // Space-between with a weight-1 left group means the name block takes all remaining width,
        // so the button and switch stay pinned to the end edge.
        Row(
            modifier = Modifier
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Owner and admin share the blue tint and everyone else gets green; the check is
                // an exact, case-sensitive string match on role.
                val avatarColor = if (employee.role == "owner" || employee.role == "admin") {
                    Color(0xFF7BD0FF).copy(alpha = 0.2f)
                } else {
                    Color(0xFF4BE277).copy(alpha = 0.2f)
                }
                
                Surface(
                    modifier = Modifier.size(44.dp),
                    shape = CircleShape,
                    color = avatarColor
                ) {
                    EmployeeAvatarInitials(employee)
                }
                
                Spacer(Modifier.width(12.dp))
                
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = employee.display_name,
                            color = Color.White,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.width(6.dp))
                        // The badge uses the same role split as the avatar, but other roles get a
                        // lighter 0.15 alpha instead of 0.2.
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = if (employee.role == "owner" || employee.role == "admin") {
                                Color(0xFF7BD0FF).copy(alpha = 0.2f)
                            } else {
                                Color(0xFF4BE277).copy(alpha = 0.15f)
                            }
                        ) {
                            EmployeeRoleLabel(employee)
                        }
                    }
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = "@${employee.username}",
                        color = Color(0xFF94A3B8),
                        fontSize = 12.sp
                    )
                }
            }
            
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = remember(employee) {
                        EmployeeTopicClick(
                            employee = employee,
                            selectedEmployeeState = selectedEmployeeState
                        )
                    }
                ) {
                    EmployeeTopicIcon()
                }
                
                // The checked state is read from the employee passed in, so the switch moves only
                // when the row is rendered again with the updated employee.
                Switch(
                    checked = employee.notifications_enabled,
                    onCheckedChange = remember(employee, scope, tokenManager) {
                        NotificationSwitchChanged(
                            scope = scope,
                            employeesState = employeesState,
                            employee = employee,
                            tokenManager = tokenManager
                        )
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
    }
}

/** Up to two initials of the display name, centred in the avatar circle. */
@Composable
fun EmployeeAvatarInitials(employee: EmployeeMobileModel) {
    // Trims the name, splits it on runs of whitespace and keeps the first letter of the first two
    // words. For example, " ana  maría lópez " gives "AM". A blank name splits to one empty
    // string, which the filter drops, leaving an empty result.
    val initials = employee.display_name.trim().split(Regex("\\s+"))
        .filter { it.isNotEmpty() }.take(2).joinToString("") { it.first().uppercase() }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // An empty result falls back to a question mark.
        Text(initials.ifEmpty { "?" }, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun EmployeeRoleLabel(employee: EmployeeMobileModel) {
    // Lowercases the role before matching, so "OWNER" is labelled Dueño; any unknown or empty role
    // becomes Empleado.
    val label = when (employee.role.lowercase()) {
        "owner" -> "Dueño"
        "admin" -> "Admin"
        else -> "Empleado"
    }
    // The colour uses the exact, case-sensitive role match that the avatar and badge use.
    Text(
        text = label,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = if (employee.role == "owner" || employee.role == "admin") Color(0xFF7BD0FF) else Color(0xFF4BE277),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}

/** Selecting the employee opens the caller's topic dialog. */
class EmployeeTopicClick(
    private val employee: EmployeeMobileModel,
    private val selectedEmployeeState: MutableState<EmployeeMobileModel?>
) : () -> Unit {
    override fun invoke() {
        // Only writes the state; whatever observes selectedEmployeeState decides what to show.
        selectedEmployeeState.value = employee
    }
}

@Composable
fun EmployeeTopicIcon() {
    Icon(
        imageVector = Icons.Default.Notifications,
        contentDescription = "Ver canal ntfy",
        tint = Color(0xFF7CE7FF),
        modifier = Modifier.size(20.dp)
    )
}

/**
 * The row flips at once; the new value then travels in the request body. As in the screen, a
 * failed request is silent and the local value stays.
 */
class NotificationSwitchChanged(
    private val scope: CoroutineScope,
    private val employeesState: MutableState<List<EmployeeMobileModel>>,
    private val employee: EmployeeMobileModel,
    private val tokenManager: TokenManager
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // The local list changes before any network call. The item with the same id is replaced by
        // a copy of the captured employee with the new flag, and other items are kept as they are.
        // If no item matches, the list is unchanged.
        employeesState.value = employeesState.value.map {
            if (it.id == employee.id) employee.copy(notifications_enabled = enabled) else it
        }
        // Runs the blocking execute off the caller's thread; the launched job lives as long as the
        // given scope.
        scope.launch(Dispatchers.IO) {
            try {
                // With no stored token the request is skipped entirely, and the switched value
                // stays local.
                val token = tokenManager.getUserToken() ?: return@launch
                // The base URL is joined without a separator, so it must end in a slash. The
                // response is not read, so only a thrown exception reaches the catch.
                ApiClient.service.toggleEmployeeNtfy(
                    "${ApiClient.DEFAULT_BASE_URL}api/mobile/employees/${employee.id}/notifications",
                    "Bearer $token",
                    EmployeeNotificationToggleRequest(enabled = enabled)
                ).execute()
            } catch (e: Exception) {
                // Falla silenciosa
            }
        }
    }
}
