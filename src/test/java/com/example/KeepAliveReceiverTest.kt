/*
 * Schedules the keep-alive wake-up through Robolectric's AlarmManager shadow, hands the fired
 * alarm's saved intent to a new KeepAliveReceiver, and expects no alarm to be left scheduled.
 */
package com.example

import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class KeepAliveReceiverTest {
    @Test
    fun firedLegacyAlarmIsCancelledByTheReceiver() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        KeepAliveReceiver.scheduleNextWakeup(context)
        // single fails the test unless exactly one alarm was set.
        val alarm = alarms.scheduledAlarms.single()

        // The system hands the alarm's intent to the receiver.
        KeepAliveReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)

        assertEquals(0, alarms.scheduledAlarms.size)
    }
}
