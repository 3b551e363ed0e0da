package com.example

import android.app.Application
import androidx.work.Configuration

/** The manifest's application: gives WorkManager its configuration, so it starts on first use. */
class PayDetectorApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
