/*
 * Declares the Retrofit HTTP calls the app makes. Every method takes the full request URL through
 * @Url, so no base path is fixed here. Each returns a Call that does nothing until the caller
 * executes or enqueues it. Login, registration and device linking send only a body. The rest also
 * pass an Authorization header value exactly as given, and a converter on the Retrofit instance
 * serializes the request bodies.
 */
package com.example

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

public interface ApiService {
    // Mobile endpoints
    @POST
    public fun mobileLogin(
        @Url url: String,
        @Body request: MobileLoginRequest,
    ): Call<MobileLoginResponse>

    @POST
    public fun mobileRegister(
        @Url url: String,
        @Body request: MobileRegisterRequest,
    ): Call<MobileLoginResponse>

    @GET
    public fun getMobileAccount(
        @Url url: String,
        @Header("Authorization") token: String,
    ): Call<MobileAccountResponse>

    @GET
    public fun getMobilePayments(
        @Url url: String,
        @Header("Authorization") token: String,
    ): Call<MobilePaymentsResponse>

    @GET
    public fun getEmployees(
        @Url url: String,
        @Header("Authorization") token: String,
    ): Call<MobileEmployeesResponse>

    /**
     * Account update and password change share the generic ApiResponse reply that
     * ApiResponseJsonAdapter reads.
     */
    @POST
    public fun updateMobileAccount(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body request: MobileUpdateAccountRequest,
    ): Call<ApiResponse>

    @POST
    public fun changeMobilePassword(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body request: MobileChangePasswordRequest,
    ): Call<ApiResponse>

    @POST
    public fun redeemMobileLicense(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body request: MobileRedeemLicenseRequest,
    ): Call<MobileRedeemLicenseResponse>

    @POST
    public fun autoLinkDevice(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body request: MobileAutoLinkRequest,
    ): Call<MobileAutoLinkResponse>

    /**
     * Sends no body, only the token; the response type is shared with toggleEmployeeNtfy.
     */
    @POST
    public fun toggleGlobalNtfy(
        @Url url: String,
        @Header("Authorization") token: String,
    ): Call<MobileNtfyToggleResponse>

    @POST
    public fun toggleEmployeeNtfy(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body request: EmployeeNotificationToggleRequest,
    ): Call<MobileNtfyToggleResponse>

    // Mobile payment verification
    @POST
    public fun verifyMobilePayment(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body request: MobileVerifyRequest,
    ): Call<MobileVerifyResponse>

    // Device link endpoints
    @POST
    public fun linkDevice(
        @Url url: String,
        @Body request: DeviceLinkRequest,
    ): Call<DeviceLinkResponse>

    /**
     * The signature header is optional: Retrofit leaves out a header whose value is null, and the
     * Kotlin default applies only to Kotlin callers that skip the argument.
     */
    @POST
    public fun sendPaymentNotification(
        @Url url: String,
        @Header("Authorization") token: String,
        @Header("X-Signature-HMAC-SHA256") hmac: String? = null,
        @Body request: PaymentNotificationRequest,
    ): Call<ApiResponse>
}
