package com.example

import java.util.regex.Pattern

object YapeParser {
    /**
     * The (?is) flags make matching case-insensitive and let the lazy payer group span line
     * breaks. Both "envio" and "envió" are accepted, and the amount must start with "S/".
     */
    private val regex = Pattern.compile(
        "(?is)Yape!\\s*(.*?)\\s+te\\s+envi(?:o|\\u00f3)\\s+un\\s+pago\\s+por\\s+(S/\\s*[\\d.,]*\\d)"
    )

    data class ParsedPayment(
        val payerName: String,
        val amountText: String,
        val amount: Double,
        val currency: String = "PEN"
    )

    fun parse(text: String): ParsedPayment? {
        val matcher = regex.matcher(text)
        if (matcher.find()) {
            val payerName = matcher.group(1)?.trim() ?: return null
            val amountText = matcher.group(2)?.trim() ?: return null
            // An unparsable amount yields 0.0, not null, so the payment is still returned.
            val amount = extractDouble(amountText)
            
            return ParsedPayment(
                payerName = payerName,
                amountText = amountText,
                amount = amount,
                currency = "PEN"
            )
        }
        return null
    }

    private fun extractDouble(text: String): Double {
        return try {
            // A comma before three digits separates thousands, so "S/ 1,250" is read as 1250; other
            // commas become dots, so "S/ 1.105,50" becomes "1.105.50" and is read as 1105.50.
            val sanitized = text.replace(Regex("[^\\d.,]"), "").replace(Regex(",(?=\\d{3}(?!\\d))"), "").replace(",", ".")
            
            // With multiple dots (e.g. "1.105.50"), all but the last are treated as thousand separators and removed
            val dotCount = sanitized.count { it == '.' }
            if (dotCount > 1) {
                val lastDotIndex = sanitized.lastIndexOf('.')
                val integerPart = sanitized.substring(0, lastDotIndex).replace(".", "")
                val decimalPart = sanitized.substring(lastDotIndex)
                (integerPart + decimalPart).toDoubleOrNull() ?: 0.0
            } else {
                sanitized.toDoubleOrNull() ?: 0.0
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
    }
}
