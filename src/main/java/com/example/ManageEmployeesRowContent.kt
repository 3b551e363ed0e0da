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

/**
 * Draws one employee row. The two MutableState objects are passed in by the caller, so the
 * handlers below act on the caller's state.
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
                // Only the exact strings "owner" and "admin" get the blue tint; any other role
                // value, including a different letter case, falls back to green.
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
