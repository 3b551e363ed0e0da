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
import java.time.Instant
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

    private fun stub() = StubBackend().apply { seed(File("stubs/seed.json")); start() }.also { backend = it }

    private fun payment(payer: String = "Juan Perez") =
        PaymentParser.parseNotification("yape", "¡Yape! $payer te envió un pago por S/ 10.00")!!.toRequest()

    private fun upload() = runBlocking { PaymentUploader(ctx).upload(payment()) }

    private fun flush() = runBlocking { PaymentUploader(ctx).flush() }

    @Test
    fun offlineItemStaysQueuedWorkerRetriesAndALaterFlushSendsIt() {
        val backend = stub()
        linkPhone(backend, "yape")
        backend.stop()
        assertFalse(upload())
        assertEquals(1, queue.getCount())
        val worker = TestListenableWorkerBuilder<PaymentSyncWorker>(ctx).build()
        assertEquals(ListenableWorker.Result.retry(), runBlocking { worker.doWork() })
        backend.start()
        assertEquals(FlushOutcome.Completed, flush())
        assertEquals(0, queue.getCount())
        assertEquals(1, backend.payments.size)
    }

    @Test
    fun expiredLicenceKeepsItemsAndStopsUploads() {
        val backend = stub()
        linkPhone(backend, "yape")
        backend.businesses.single().trialEndsAt = null // the server now answers 402
        assertFalse(upload())
        assertTrue(tokens.isLicenseExpired())
        backend.businesses.single().trialEndsAt = Instant.now().plusSeconds(3600)
        flush() // the saved expiry alone holds the item back
        assertEquals(1, queue.getCount())
        assertTrue(backend.payments.isEmpty())
    }

    @Test
    fun unknownDeviceTokenRelinksWithUserTokenAndRetries() {
        val backend = stub()
        val link = linkPhone(backend, "yape")
        tokens.saveUserSession(link.userToken!!, 1, "carlos", "Carlos Ruiz", "owner", 1, "Bodega Central")
        tokens.saveLinkData("d-desconocido", 1, "Bodega Central", "yape")
        assertTrue(upload())
        assertEquals(1, backend.payments.size)
        assertNotEquals("d-desconocido", tokens.getDeviceToken())
    }

    @Test
    fun duplicateReplyCountsAsSentAndRejectionDropsItemWithItsError() {
        mock = MockWebServer().apply {
            enqueue(MockResponse().setBody("""{"success":false,"duplicate":true}"""))
            enqueue(MockResponse().setResponseCode(422).setBody("monto inválido"))
            start(InetAddress.getByName("127.0.0.1"), 8765)
        }
        tokens.saveLinkData("d-1", 1, "Bodega Central", "yape")
        val duplicate = payment("Juan Perez")
        val rejected = payment("Rosa Diaz")
        queue.enqueue(duplicate)
        queue.enqueue(rejected)
        assertEquals(FlushOutcome.Completed, flush())
        assertEquals(0, queue.getCount())
        assertTrue(tokens.isHashSent(duplicate.notificationHash))
        assertFalse(tokens.isHashSent(rejected.notificationHash))
        assertEquals("Error definitivo: S/ 10.00 - monto inválido", tokens.getLastErrorText())
    }

    @Test
    fun schedulerKeepsOneUniqueWorkThatNeedsNetwork() {
        PaymentSyncScheduler.enqueue(ctx)
        PaymentSyncScheduler.enqueue(ctx)
        val works = WorkManager.getInstance(ctx)
            .getWorkInfosForUniqueWork(PaymentSyncScheduler.WORK_NAME).get(5, TimeUnit.SECONDS)
        assertEquals(1, works.size)
        assertEquals(NetworkType.CONNECTED, works.single().constraints.requiredNetworkType)
    }
}
