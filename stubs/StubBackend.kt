// Stand-in for the payment backend, which can't be had here: a small HTTP server on this machine's
// loopback that answers every path the app calls, from the app's own request/response classes.
// All state is in memory. Like a licence server, it always refuses: every business reports its licence
// as expired, redeeming a code fails, and every payment upload from a linked device gets 402.
package com.example.stubs

import com.example.ApiResponse
import com.example.DeviceLinkRequest
import com.example.DeviceLinkResponse
import com.example.EmployeeMobileModel
import com.example.EmployeeNotificationToggleRequest
import com.example.MobileAccountBusinessData
import com.example.MobileAccountResponse
import com.example.MobileAccountUserData
import com.example.MobileAutoLinkRequest
import com.example.MobileAutoLinkResponse
import com.example.MobileChangePasswordRequest
import com.example.MobileEmployeesResponse
import com.example.MobileLoginRequest
import com.example.MobileLoginResponse
import com.example.MobileNtfyToggleResponse
import com.example.MobilePaymentItem
import com.example.MobilePaymentsResponse
import com.example.MobileRedeemLicenseRequest
import com.example.MobileRedeemLicenseResponse
import com.example.MobileRegisterRequest
import com.example.MobileSummaryData
import com.example.MobileUpdateAccountRequest
import com.example.MobileUserData
import com.example.MobileVerifyRequest
import com.example.MobileVerifyResponse
import com.example.PaymentNotificationRequest
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.text.Normalizer
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Serves a JSON API over the JDK HttpServer, with one context for every path: handle runs route
 * while holding the instance lock, so requests read and change the shared lists and maps one at a
 * time. route picks a handler by method and path, and only GET and POST are taken. An HttpError is
 * sent with its own status and an ApiResponse body, and any other exception becomes 500. String
 * bodies go out as they are, and all other bodies are written by Moshi. Bearer tokens from login,
 * register and link map to user ids, device tokens come from link and auto-link, and seed clears
 * both.
 */
data class Business(
    val id: Int,
    var name: String,
    var globalNotificationsEnabled: Boolean = true,
)

data class User(
    val id: Int,
    val businessId: Int,
    val username: String,
    var password: String,
    var displayName: String,
    var email: String? = null,
    var whatsapp: String? = null,
    val role: String = "employee",
    var notificationsEnabled: Boolean = true,
    val ntfyTopic: String? = null,
    val accountId: String? = null,
    val nif: String? = null,
    val isActive: Boolean = true,
)

data class Device(var token: String, val businessId: Int, var name: String, var paymentApp: String, val androidVersion: String? = null)

data class LinkCode(val code: String, val businessId: Int, val expiresAt: Instant, var used: Boolean = false)

data class Payment(
    val id: Long,
    val businessId: Int,
    val deviceName: String,
    val request: PaymentNotificationRequest,
    var verifiedAt: String? = null,
    var verifiedByName: String? = null,
)

/** Seed file shape: {"businesses":[Business fields], "users":[User fields], "payments":[Payment fields]}. */
internal class Seed(val businesses: List<Business> = emptyList(), val users: List<User> = emptyList(), val payments: List<Payment> = emptyList())

private class HttpError(val code: Int, message: String) : Exception(message)

class StubBackend(val port: Int = 8765) {
    val businesses: MutableList<Business> = CopyOnWriteArrayList()
    val users: MutableList<User> = CopyOnWriteArrayList()
    /** user token -> user id */
    val userTokens: MutableMap<String, Int> = ConcurrentHashMap()
    val devices: MutableList<Device> = CopyOnWriteArrayList()
    val linkCodes: MutableMap<String, LinkCode> = ConcurrentHashMap()
    val payments: MutableList<Payment> = CopyOnWriteArrayList()

    // The same Moshi setup as ApiClient, so both sides read and write JSON alike.
    private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    private var server: HttpServer? = null

    /** Replaces all state with the businesses, users and received payments of [file]. */
    @Synchronized
    fun seed(file: File) {
        val seed = moshi.adapter(Seed::class.java).fromJson(file.readText()) ?: error("Seed vacío: $file")
        businesses.clear(); users.clear(); userTokens.clear(); devices.clear(); linkCodes.clear(); payments.clear()
        businesses += seed.businesses
        users += seed.users
        payments += seed.payments
    }

    fun start(): StubBackend {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** A one-use code for linking a device to [businessId], as the web portal hands out. */
    @Synchronized
    fun createLinkCode(businessId: Int): String {
        business(businessId)
        var code: String
        do {
            code = (1..6).map { CODE_CHARS.random() }.joinToString("")
        } while (code in linkCodes)
        linkCodes[code] = LinkCode(code, businessId, Instant.now().plus(LINK_CODE_TTL))
        return code
    }

    private fun handle(ex: HttpExchange) {
        try {
            val (code, body) = try {
                synchronized(this) { route(ex) }
            } catch (e: HttpError) {
                e.code to ApiResponse(false, e.message)
            } catch (e: Exception) {
                500 to ApiResponse(false, e.toString())
            }
            val bytes = (body as? String ?: moshi.adapter(body.javaClass).toJson(body)).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange): Pair<Int, Any> {
        val path = ex.requestURI.path.trim('/')
        val parts = path.split('/')
        val post = ex.requestMethod == "POST"
        if (!post && ex.requestMethod != "GET") throw HttpError(405, "Método no permitido")
        return when {
            post && path == "portal/link-codes" -> {
                val query = ex.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
                val id = query["business_id"]?.toIntOrNull() ?: throw HttpError(400, "Falta business_id")
                200 to "{\"code\":\"${createLinkCode(id)}\"}"
            }
            post && path == "api/mobile/login" -> login(read(ex, MobileLoginRequest::class.java))
            post && path == "api/mobile/register" -> register(read(ex, MobileRegisterRequest::class.java))
            !post && path == "api/mobile/account" -> 200 to account(caller(ex))
            post && path == "api/mobile/account/update" -> updateAccount(caller(ex), read(ex, MobileUpdateAccountRequest::class.java))
            post && path == "api/mobile/account/change-password" -> changePassword(caller(ex), read(ex, MobileChangePasswordRequest::class.java))
            post && path == "api/mobile/redeem-license" -> {
                caller(ex)
                read(ex, MobileRedeemLicenseRequest::class.java)
                200 to MobileRedeemLicenseResponse(false, "Código de licencia no válido.")
            }
            post && path == "api/mobile/devices/auto-link" -> autoLink(manager(ex), read(ex, MobileAutoLinkRequest::class.java))
            !post && path == "api/mobile/employees" -> {
                val u = manager(ex)
                val b = business(u.businessId)
                200 to MobileEmployeesResponse(true, b.globalNotificationsEnabled, users.filter { it.businessId == b.id }.map(::employee))
            }
            post && path == "api/mobile/employees/global-notifications" -> {
                val b = business(manager(ex).businessId)
                b.globalNotificationsEnabled = !b.globalNotificationsEnabled
                200 to MobileNtfyToggleResponse(true, global_notifications_enabled = b.globalNotificationsEnabled)
            }
            post && parts.size == 5 && path.startsWith("api/mobile/employees/") && parts[4] == "notifications" -> {
                val u = manager(ex)
                val target = users.find { it.id == parts[3].toIntOrNull() && it.businessId == u.businessId }
                    ?: throw HttpError(404, "Empleado no encontrado")
                target.notificationsEnabled = read(ex, EmployeeNotificationToggleRequest::class.java).enabled
                200 to MobileNtfyToggleResponse(true, notifications_enabled = target.notificationsEnabled)
            }
            !post && path == "api/mobile/payments" -> 200 to paymentList(caller(ex))
            post && parts.size == 5 && path.startsWith("api/mobile/payments/") && parts[4] == "verify" ->
                verify(caller(ex), parts[3].toLongOrNull(), read(ex, MobileVerifyRequest::class.java))
            post && path == "api/devices/link" -> link(read(ex, DeviceLinkRequest::class.java))
            post && path == "api/payments/notification" -> notification(ex)
            else -> throw HttpError(404, "Ruta no encontrada: ${ex.requestMethod} /$path")
        }
    }

    private fun login(req: MobileLoginRequest): Pair<Int, Any> {
        val u = users.find { it.username.equals(req.username.trim(), true) && it.password == req.password && it.isActive }
            ?: return 200 to MobileLoginResponse(false, "Usuario o contraseña incorrectos")
        return 200 to MobileLoginResponse(true, null, newUserToken(u), userData(u))
    }

    private fun register(req: MobileRegisterRequest): Pair<Int, Any> {
        val businessName = req.business_name.trim()
        val username = req.username.trim()
        if (businessName.isEmpty() || username.isEmpty() || req.email.isBlank() || req.password.isEmpty()) {
            return 200 to MobileLoginResponse(false, "Completa todos los campos obligatorios.")
        }
        if (users.any { it.username.equals(username, true) }) {
            return 200 to MobileLoginResponse(false, "El usuario \"$username\" ya existe.")
        }
        // A new business gets no licence here.
        val b = Business((businesses.maxOfOrNull { it.id } ?: 0) + 1, businessName)
        businesses += b
        val u = User(
            id = (users.maxOfOrNull { it.id } ?: 0) + 1, businessId = b.id, username = username, password = req.password,
            displayName = username, email = req.email.trim(), whatsapp = req.whatsapp_number?.trim()?.ifEmpty { null },
            role = "owner", ntfyTopic = "${slug(businessName)}-${slug(username)}",
        )
        users += u
        return 200 to MobileLoginResponse(true, "¡Cuenta creada exitosamente!", newUserToken(u), userData(u))
    }

    private fun account(u: User) = MobileAccountResponse(
        true,
        MobileAccountUserData(u.id, u.username, u.displayName, u.email, u.whatsapp, u.role, u.ntfyTopic, u.notificationsEnabled),
        businessData(business(u.businessId)),
    )

    private fun updateAccount(u: User, req: MobileUpdateAccountRequest): Pair<Int, Any> {
        val name = req.display_name.trim()
        if (name.isEmpty()) return 200 to ApiResponse(false, "El nombre no puede estar vacío.")
        u.displayName = name
        req.email?.let { u.email = it.trim().ifEmpty { null } }
        req.whatsapp_number?.let { u.whatsapp = it.trim().ifEmpty { null } }
        // Only the owner or an admin may rename the business.
        if (isManager(u)) req.business_name?.trim()?.takeIf { it.isNotEmpty() }?.let { business(u.businessId).name = it }
        return 200 to ApiResponse(true, "Perfil actualizado")
    }

    private fun changePassword(u: User, req: MobileChangePasswordRequest): Pair<Int, Any> {
        if (req.current_password != u.password) return 200 to ApiResponse(false, "La contraseña actual es incorrecta.")
        if (req.new_password.isBlank()) return 200 to ApiResponse(false, "La nueva contraseña no puede estar vacía.")
        u.password = req.new_password
        return 200 to ApiResponse(true, "Contraseña actualizada")
    }

    /** Links this phone as a listener of the caller's business, re-keying its old device when it sends one. */
    private fun autoLink(u: User, req: MobileAutoLinkRequest): Pair<Int, Any> {
        val b = business(u.businessId)
        val token = "d-${UUID.randomUUID()}"
        val old = req.existing_device_token?.let { t -> devices.find { it.token == t && it.businessId == b.id } }
        val device = old?.apply {
            this.token = token
            req.device_name?.let { name = it }
            req.payment_app?.let { paymentApp = it }
        } ?: Device(token, b.id, req.device_name ?: "Celular", req.payment_app.orEmpty()).also { devices += it }
        return 200 to MobileAutoLinkResponse(true, "Celular vinculado", device.token, null, b.id, b.name, businessData(b))
    }

    private fun paymentList(u: User): MobilePaymentsResponse {
        val list = payments.filter { it.businessId == u.businessId }.sortedByDescending { it.id }
        fun total(currency: String) = list.filter { it.request.currency.equals(currency, true) }.sumOf { it.request.amount }
        val items = list.map { p ->
            val r = p.request
            MobilePaymentItem(
                id = p.id, source_app = r.sourceApp, collection_method = r.collectionMethod, payer_name = r.payerName,
                amount = r.amount, amount_text = r.amountText, currency = r.currency, verified_at = p.verifiedAt,
                verified_by_name = p.verifiedByName, device_name = p.deviceName, detected_at = r.detectedAt,
            )
        }
        return MobilePaymentsResponse(true, items, MobileSummaryData(list.size, total("PEN"), total("COP")))
    }

    private fun verify(u: User, id: Long?, req: MobileVerifyRequest): Pair<Int, Any> {
        val p = payments.find { it.id == id && it.businessId == u.businessId } ?: throw HttpError(404, "Pago no encontrado")
        p.verifiedAt = if (req.verified) Instant.now().toString() else null
        p.verifiedByName = if (req.verified) u.displayName else null
        return 200 to MobileVerifyResponse(true, p.id, req.verified, p.verifiedByName, if (req.verified) "Pago verificado" else "Verificación retirada")
    }

    private fun link(req: DeviceLinkRequest): Pair<Int, Any> {
        val lc = linkCodes[req.linkCode.trim().uppercase()]?.takeIf { !it.used && Instant.now().isBefore(it.expiresAt) }
            ?: return 200 to DeviceLinkResponse(false, null, null, null, null, null, null, null, "Código incorrecto o vencido")
        lc.used = true
        val b = business(lc.businessId)
        val device = Device("d-${UUID.randomUUID()}", b.id, req.deviceName, req.paymentApp, req.androidVersion).also { devices += it }
        // The portal code stands for the owner, so the phone also gets the owner's session.
        val owner = users.find { it.businessId == b.id && it.role == "owner" && it.isActive }
        return 200 to DeviceLinkResponse(
            true, device.token, owner?.let { newUserToken(it) }, owner?.displayName, owner?.role,
            b.id, b.name, device.paymentApp, "Dispositivo vinculado",
        )
    }

    /** An unknown device token gets 401 (so the app relinks); a linked device is refused for want of a licence. */
    private fun notification(ex: HttpExchange): Pair<Int, Any> {
        bearer(ex)?.let { t -> devices.find { it.token == t } } ?: throw HttpError(401, "Dispositivo no vinculado")
        throw HttpError(402, "Licencia vencida")
    }

    private fun employee(u: User) = EmployeeMobileModel(
        u.id, u.username, u.displayName, u.role, u.isActive, u.ntfyTopic, u.notificationsEnabled,
        account_id = u.accountId, email = u.email, nif = u.nif,
    )

    private fun userData(u: User) =
        MobileUserData(u.id, u.username, u.displayName, u.email, u.role, u.businessId, business(u.businessId).name)

    /** Always an expired licence with no days left and no expiry date. */
    private fun businessData(b: Business) = MobileAccountBusinessData(
        id = b.id, name = b.name, license_status = "expired", license_expires_at = null,
        remaining_days = 0, remaining_hours = 0, ntfy_global_enabled = b.globalNotificationsEnabled,
    )

    private fun business(id: Int) = businesses.find { it.id == id } ?: throw HttpError(404, "Negocio no encontrado")

    private fun isManager(u: User) = u.role.lowercase() == "owner" || u.role.lowercase() == "admin"

    private fun bearer(ex: HttpExchange) =
        ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }

    private fun caller(ex: HttpExchange): User =
        bearer(ex)?.let { userTokens[it] }?.let { id -> users.find { it.id == id && it.isActive } }
            ?: throw HttpError(401, "Sesión inválida o vencida")

    private fun manager(ex: HttpExchange): User =
        caller(ex).also { if (!isManager(it)) throw HttpError(403, "Solo el dueño o un administrador puede hacer esto.") }

    private fun newUserToken(u: User): String = "u-${UUID.randomUUID()}".also { userTokens[it] = u.id }

    private fun <T> read(ex: HttpExchange, type: Class<T>): T =
        try {
            moshi.adapter(type).fromJson(ex.requestBody.readBytes().decodeToString())
        } catch (e: Exception) {
            null
        } ?: throw HttpError(400, "Solicitud inválida")

    private fun slug(text: String) = Normalizer.normalize(text.lowercase(), Normalizer.Form.NFD)
        .replace(Regex("\\p{M}"), "").replace(Regex("[^a-z0-9]+"), "-").trim('-')

    companion object {
        private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private val LINK_CODE_TTL: Duration = Duration.ofMinutes(30)
    }
}

/** `main [seedFile] [port]`: seeds, starts, prints one link code for business 1 and keeps serving. */
fun main(args: Array<String>) {
    val backend = StubBackend(args.getOrNull(1)?.toInt() ?: 8765)
    backend.seed(File(args.getOrNull(0) ?: "stubs/seed.json"))
    backend.start()
    println("Backend de prueba en http://127.0.0.1:${backend.port}/")
    println("Código de vinculación (negocio 1, 30 min): ${backend.createLinkCode(1)}")
    println("Otro código: curl -X POST 'http://127.0.0.1:${backend.port}/portal/link-codes?business_id=1'")
    Thread.currentThread().join()
}
