package com.example

import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object HashUtils {
    /**
     * Computes the canonical SHA-256 hash for a notification.
     * Format:
     * sourceApp | payerName | amount | rawMessage | detectedAtMinute
     */
    fun generateNotificationHash(
        sourceApp: String,
        payerName: String,
        amount: Double,
        rawMessage: String,
        detectedAtMinute: String
    ): String {
        // Fields are joined by "|" with amount via Double.toString, so 10 becomes "10.0"; callers
        // must format inputs identically for hashes to match.
        val input = "$sourceApp|$payerName|$amount|$rawMessage|$detectedAtMinute"
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val bytes = digest.digest(input.toByteArray(Charsets.UTF_8))
            // Each byte becomes two lowercase hex digits, giving 64 characters.
            bytes.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            input.hashCode().toString()
        }
    }

    /**
     * Computes the HMAC-SHA256 of data as lowercase hex.
     * Returns an empty string for an empty key or on failure.
     */
    fun generateHmacSha256(data: String, secretKey: String): String {
        // An empty key yields "" without computing anything, the same result as a failure.
        if (secretKey.isEmpty()) return ""
        return try {
            val sha256HMAC = Mac.getInstance("HmacSHA256")
            val keySpec = SecretKeySpec(secretKey.toByteArray(Charsets.UTF_8), "HmacSHA256")
            sha256HMAC.init(keySpec)
            val bytes = sha256HMAC.doFinal(data.toByteArray(Charsets.UTF_8))
            bytes.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
