/*
 * Serializes request classes and compares the exact JSON text, then decodes responses to check
 * that absent keys fall back to constructor defaults or null.
 */
package com.example

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Test

/** The JSON the server receives and the app reads, with Moshi set up as ApiClient sets it up. */
class ModelJsonTest {
    /**
     * addLast keeps Moshi's built-in adapters ahead of the reflective Kotlin one, which honours
     * default parameter values and nullability.
     */
    private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    private inline fun <reified T> json(value: T) = moshi.adapter(T::class.java).toJson(value)
    /**
     * A null result, as from a literal JSON null, fails at the non-null assertion instead of
     * passing on.
     */
    private inline fun <reified T> read(json: String) = moshi.adapter(T::class.java).fromJson(json)!!

    @Test
    fun requestsCarryTheServersKeys() {
        // Exact string equality makes both the key names and their order part of what is checked.
        assertEquals("""{"username":"ana","password":"x y"}""", json(MobileLoginRequest("ana", "x y")))
        assertEquals("""{"code":"ABC"}""", json(MobileRedeemLicenseRequest("ABC")))
        assertEquals("""{"enabled":false}""", json(EmployeeNotificationToggleRequest(false)))
        assertEquals(
            """{"link_code":"C1","payment_app":"yape","device_name":"Pixel","android_version":"15"}""",
            json(DeviceLinkRequest("C1", "yape", "Pixel", "15"))
        )
    }

    @Test
    fun employeeKeepsAddedFieldsAndDefaults() {
        val full = EmployeeMobileModel(3, "ana", "Ana", "employee", true, "t", false, "acc-1", "a@b.c", "N1")
        assertEquals(full, read<EmployeeMobileModel>(json(full)))
        // Only the five required keys are present and the rest take their defaults, so the result
        // equals the five-argument constructor call.
        val bare = read<EmployeeMobileModel>("""{"id":3,"username":"ana","display_name":"Ana","role":"employee","is_active":true}""")
        assertEquals(EmployeeMobileModel(3, "ana", "Ana", "employee", true), bare)
        assertEquals(null, read<MobileEmployeesResponse>("""{"success":true}""").employees)
    }

    @Test
    fun responsesFillAbsentKeysWithTheirDefaults() {
        val business = read<MobileAccountBusinessData>("""{"id":1,"name":"Bodega","remaining_days":4}""")
        assertEquals(MobileAccountBusinessData(1, "Bodega", remaining_days = 4), business)
        assertEquals("active", business.license_status)
        val link = read<DeviceLinkResponse>("""{"success":true,"device_token":"d","business_id":2,"business_name":"B","payment_app":"bbva"}""")
        // The absent user token decodes to null; putting the fields into one list gives a single
        // assertion.
        assertEquals(listOf<Any?>("d", 2, "B", "bbva", null), listOf(link.deviceToken, link.businessId, link.businessName, link.paymentApp, link.userToken))
    }
}
