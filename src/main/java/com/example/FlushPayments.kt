package com.example

/**
 * Runs on the caller's dispatcher; the redeem handler launches it on IO.
 */
internal suspend fun flushPayments(activity: AccountSettingsActivity) {
    try {
        val uploader = PaymentUploader(activity)
        uploader.flush()
    } catch (e: Exception) {
        // Best effort; failures are ignored.
    }
}
