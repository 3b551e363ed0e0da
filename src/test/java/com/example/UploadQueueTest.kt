/*
 * Exercises the upload path without UI. PaymentUploader sends or queues, PendingPaymentQueue holds
 * what is waiting, PaymentSyncWorker and PaymentSyncScheduler retry it in the background, and
 * TokenManager keeps link, licence and error state. Each test links the phone with linkPhone or
 * saves link data itself. It then points the app at StubBackend or at a MockWebServer on the same
 * port to choose how the server answers.
 */
package com.example

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.example.PaymentParser.toRequest
import com.example.stubs.StubBackend
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class UploadQueueTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val tokens by lazy { TokenManager(ctx) }
    private val queue by lazy { PendingPaymentQueue(ctx) }
    private var backend: StubBackend? = null
    private var mock: MockWebServer? = null

    @After
    fun stopServers() {
        backend?.stop()
        mock?.shutdown()
    }

    /**
     * Kept in backend so stopServers stops it even when a test fails midway.
     */
    private fun stub() = StubBackend().apply { seed(File("stubs/seed.json")); start() }.also { backend = it }

    /**
     * Parses a sample notification for the source key "yape"; the non-null assertion fails the
     * test if the parser gives null.
     */
    private fun payment(payer: String = "Juan Perez") =
        PaymentParser.parseNotification("yape", "¡Yape! $payer te envió un pago por S/ 10.00")!!.toRequest()

    private fun upload() = runBlocking { PaymentUploader(ctx).upload(payment()) }

    private fun flush() = runBlocking { PaymentUploader(ctx).flush() }

    @Test
    fun offlineItemStaysQueuedAndWorkerRetries() {
        val backend = stub()
        linkPhone(backend, "yape")
        backend.stop()
        // With the server down, upload reports failure but the item stays queued, and the worker
        // then asks WorkManager for a retry without dropping it.
        assertFalse(upload())
        assertEquals(1, queue.getCount())
        val worker = TestListenableWorkerBuilder<PaymentSyncWorker>(ctx).build()
        assertEquals(ListenableWorker.Result.retry(), runBlocking { worker.doWork() })
        assertEquals(1, queue.getCount())
    }

    @Test
    fun refusedLicenceKeepsItemAndStopsLaterUploads() {
        val backend = stub()
        linkPhone(backend, "yape")
        // StubBackend refuses uploads from any linked device with 402, which the uploader records
        // as an expired licence while keeping the item.
        assertFalse(upload())
        assertTrue(tokens.isLicenseExpired())
        assertEquals(1, queue.getCount())
        backend.stop()
        // With the server gone, a send would fail and ask for a retry: the saved expiry alone holds the item back.
        assertEquals(FlushOutcome.Completed, flush())
        assertEquals(1, queue.getCount())
    }

    @Test
    fun unknownDeviceTokenRelinksWithUserTokenBeforeTheRetryIsRefused() {
        val backend = stub()
        val link = linkPhone(backend, "yape")
        // Saves a user session carrying the user token from the link reply, then replaces the
        // device token with one the server never issued.
        tokens.saveUserSession(link.userToken!!, 1, "carlos", "Carlos Ruiz", "owner", 1, "Bodega Central")
        tokens.saveLinkData("d-desconocido", 1, "Bodega Central", "yape")
        // The server answers 401 for the unknown token, the app relinks with the user token and
        // gets a new device token, and the retried send is then refused with 402, so the item
        // stays queued.
        assertFalse(upload())
        assertEquals(1, queue.getCount())
        val relinked = tokens.getDeviceToken()
        assertNotEquals("d-desconocido", relinked)
        assertTrue(backend.devices.any { it.token == relinked })
    }

    @Test
    fun rejectionDropsItemWithItsError() {
        mock = MockWebServer().apply {
            // A 422 reply with a plain-text body; only one response is queued on the mock.
            enqueue(MockResponse().setResponseCode(422).setBody("monto inválido"))
            start(InetAddress.getByName("127.0.0.1"), 8765)
        }
        tokens.saveLinkData("d-1", 1, "Bodega Central", "yape")
        val rejected = payment("Rosa Diaz")
        queue.enqueue(rejected)
        assertEquals(FlushOutcome.Completed, flush())
        assertEquals(0, queue.getCount())
        assertFalse(tokens.isHashSent(rejected.notificationHash))
        // The saved error joins the item's amount text with the server's body text.
        assertEquals("Error definitivo: S/ 10.00 - monto inválido", tokens.getLastErrorText())
    }

    @Test
    fun schedulerKeepsOneUniqueWorkThatNeedsNetwork() {
        PaymentSyncScheduler.enqueue(ctx)
        // Called twice, yet the unique work name must still leave a single entry.
        PaymentSyncScheduler.enqueue(ctx)
        val works = WorkManager.getInstance(ctx)
            .getWorkInfosForUniqueWork(PaymentSyncScheduler.WORK_NAME).get(5, TimeUnit.SECONDS)
        assertEquals(1, works.size)
        assertEquals(NetworkType.CONNECTED, works.single().constraints.requiredNetworkType)
    }
}
