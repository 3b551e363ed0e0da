/*
 * Turns the text of a payment-app notification into PaymentNotificationRequest records.
 * parseNotification picks an app-specific parser by the trimmed, lowercased app name and wraps
 * that parser's payer, amount and currency with the raw text, an ISO timestamp and a hash.
 * toRequest then copies such a result into a request. createRawNotificationRequest skips parsing
 * and builds a placeholder request straight from the raw text. Both builders take the detection
 * time as epoch millis, which defaults to now, so a caller can pass a fixed time and get
 * repeatable timestamps and hashes.
 */
package com.example

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PaymentParser {
    /**
     * amountText keeps the amount as the app-specific parser returned it, while amount is its
     * numeric value. detectedAt is the second-resolution ISO string with a zone offset.
     */
    data class ParsedPaymentResult(
        val sourceApp: String,
        val collectionMethod: String,
        val payerName: String,
        val amountText: String,
        val amount: Double,
        val currency: String,
        val rawMessage: String,
        val notificationHash: String,
        val detectedAt: String
    )

    fun parseNotification(
        paymentApp: String,
        rawText: String,
        collectionMethod: String = "notification",
        detectedAtMillis: Long = System.currentTimeMillis()
    ): ParsedPaymentResult? {
        /**
         * Only a zero-length string is rejected here; whitespace-only text still goes on to the
         * app parser.
         */
        if (rawText.isEmpty()) return null

        /**
         * Normalizing lets input such as " Yape " match the "yape" branch. Each branch stores its
         * own literal lowercase name as sourceApp.
         */
        val normalizedApp = paymentApp.trim().lowercase()
        val detectedDate = Date(detectedAtMillis)
        /**
         * SimpleDateFormat formats in the JVM default time zone, and the XXX pattern writes the
         * offset as, for example, -05:00, or Z when the offset is zero.
         */
        val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(detectedDate)
        /**
         * This stamp stops at minutes, so it is the only time input to the hash. Identical
         * notifications detected within the same clock minute give identical hash inputs, while
         * the same text a minute later does not.
         */
        val hashFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(detectedDate)

        /**
         * An app name outside the four branches yields null.
         */
        return when (normalizedApp) {
            "yape" -> {
                // The elvis return exits parseNotification itself, so text this parser rejects
                // yields null rather than a partial result.
                val result = YapeParser.parse(rawText) ?: return null
                ParsedPaymentResult(
                    sourceApp = "yape",
                    collectionMethod = collectionMethod,
                    payerName = result.payerName,
                    amountText = result.amountText,
                    amount = result.amount,
                    currency = result.currency,
                    rawMessage = rawText,
                    notificationHash = HashUtils.generateNotificationHash(
                        "yape",
                        result.payerName,
                        result.amount,
                        rawText,
                        hashFormat
                    ),
                    detectedAt = isoFormat
                )
            }
            "bbva" -> {
                val result = BbvaParser.parse(rawText) ?: return null
                ParsedPaymentResult(
                    sourceApp = "bbva",
                    collectionMethod = collectionMethod,
                    payerName = result.payerName,
                    amountText = result.amountText,
                    amount = result.amount,
                    currency = result.currency,
                    rawMessage = rawText,
                    notificationHash = HashUtils.generateNotificationHash(
                        "bbva",
                        result.payerName,
                        result.amount,
                        rawText,
                        hashFormat
                    ),
                    detectedAt = isoFormat
                )
            }
            "nequi" -> {
                val result = NequiParser.parse(rawText) ?: return null
                ParsedPaymentResult(
                    sourceApp = "nequi",
                    collectionMethod = collectionMethod,
                    payerName = result.payerName,
                    amountText = result.amountText,
                    amount = result.amount,
                    currency = result.currency,
                    rawMessage = rawText,
                    notificationHash = HashUtils.generateNotificationHash(
                        "nequi",
                        result.payerName,
                        result.amount,
                        rawText,
                        hashFormat
                    ),
                    detectedAt = isoFormat
                )
            }
            "interbank" -> {
                val result = InterbankParser.parse(rawText) ?: return null
                ParsedPaymentResult(
                    sourceApp = "interbank",
                    collectionMethod = collectionMethod,
                    payerName = result.payerName,
                    amountText = result.amountText,
                    amount = result.amount,
                    currency = result.currency,
                    rawMessage = rawText,
                    notificationHash = HashUtils.generateNotificationHash(
                        "interbank",
                        result.payerName,
                        result.amount,
                        rawText,
                        hashFormat
                    ),
                    detectedAt = isoFormat
                )
            }
            else -> null
        }
    }

    /**
     * The extension is declared inside the object, so callers need PaymentParser in scope to use
     * it. It copies each field one to one.
     */
    fun ParsedPaymentResult.toRequest(): PaymentNotificationRequest {
        return PaymentNotificationRequest(
            sourceApp = sourceApp,
            collectionMethod = collectionMethod,
            payerName = payerName,
            amountText = amountText,
            amount = amount,
            currency = currency,
            rawMessage = rawMessage,
            notificationHash = notificationHash,
            detectedAt = detectedAt
        )
    }

    fun createRawNotificationRequest(
        sourceApp: String,
        rawText: String,
        packageName: String?,
        collectionMethod: String = "notification",
        detectedAtMillis: Long = System.currentTimeMillis()
    ): PaymentNotificationRequest {
        val detectedDate = Date(detectedAtMillis)
        val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(detectedDate)
        // As in parseNotification, the ISO stamp uses the default zone and the hash stamp is
        // truncated to the minute.
        val hashFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(detectedDate)
        
        // Unlike parseNotification, this match is exact, with no trim or lowercase. For example,
        // "Yape" misses the "yape" case and falls through to COP, as does any unknown app.
        val currency = when (sourceApp) {
            "yape" -> "PEN"
            "bbva" -> "PEN"
            "interbank" -> "PEN"
            else -> "COP"
        }
        
        // With an empty payer and a 0.0 amount, this hash varies only with app, text and minute.
        val simpleHash = HashUtils.generateNotificationHash(
            sourceApp,
            "",
            0.0,
            rawText,
            hashFormat
        )

        // The fixed payer label, empty amountText and zero amount mark this request as not yet
        // broken down into its fields.
        return PaymentNotificationRequest(
            sourceApp = sourceApp,
            collectionMethod = collectionMethod,
            packageName = packageName,
            payerName = "Pendiente de desglose",
            amountText = "",
            amount = 0.0,
            currency = currency,
            rawMessage = rawText,
            notificationHash = simpleHash,
            detectedAt = isoFormat
        )
    }
}
