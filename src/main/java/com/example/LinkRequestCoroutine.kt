/*
 * Sends the link request synchronously and turns a non-2xx reply or an empty body into a failed
 * response. Exceptions from execute() propagate to the caller.
 */
package com.example

class LinkRequestCoroutine(
    private val request: DeviceLinkRequest
) {
    suspend operator fun invoke(): DeviceLinkResponse {
        val res = ApiClient.service.linkDevice(ApiClient.LINK_ENDPOINT, request).execute()
        return if (res.isSuccessful && res.body() != null) {
            res.body()!!
        } else {
            // All fields are null, and the message carries the status and error text, e.g. "Código
            // HTTP 404: …".
            DeviceLinkResponse(
                success = false,
                deviceToken = null,
                userToken = null,
                userName = null,
                userRole = null,
                businessId = null,
                businessName = null,
                paymentApp = null,
                message = "Código HTTP ${res.code()}: ${res.errorBody()?.string() ?: "Error de comunicación"}"
            )
        }
    }
}
