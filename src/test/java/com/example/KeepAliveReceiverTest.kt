package com.example

import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class KeepAliveReceiverTest {
    @Test
    fun firedLegacyAlarmReachesTheRegisteredReceiverAndIsCancelled() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        KeepAliveReceiver.scheduleNextWakeup(context)
        val alarm = alarms.nextScheduledAlarm!!

        alarm.operation!!.send()
        ShadowLooper.idleMainLooper()

        assertEquals(0, alarms.scheduledAlarms.size)
    }
}
