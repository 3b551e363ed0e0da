/*
 * Runs as a WorkManager background job that uploads pending payments, but only while a link exists
 * and the license is unexpired. It then maps the uploader's flush outcome to WorkManager success
 * or retry.
 */
package com.example

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class PaymentSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val tm = TokenManager(applicationContext)
        if (!tm.isLinked() || tm.isLicenseExpired()) {
            // Sin vínculo o con licencia vencida no se sube nada.
            return Result.success()
        }
        val uploader = PaymentUploader(applicationContext)
        return when (uploader.flush()) {
            FlushOutcome.Completed -> Result.success()
            FlushOutcome.Retry -> Result.retry()
        }
    }
}
