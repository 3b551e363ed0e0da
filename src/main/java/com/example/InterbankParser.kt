package com.example

import java.util.regex.Pattern

object InterbankParser {

    data class ParsedPayment(
        val payerName: String,
        val amountText: String,
        val amount: Double,
        val currency: String = "PEN"
    )

    // Captures the payer name and the "S/ amount" text of a plin notification
    private val regex = Pattern.compile("(?is)(.*?)\\s+te\\s+(?:ha\\s+plineado|pline(?:o|\\u00f3))\\s+(S/\\s*[\\d.,]*\\d)")

    /**
     * Returns null when no plin phrase is found; currency is always the PEN default.
     */
    fun parse(text: String): ParsedPayment? {
        val matcher = regex.matcher(text)
        if (matcher.find()) {
            val payerName = matcher.group(1)?.trim() ?: return null
            val amountText = matcher.group(2)?.trim() ?: return null
            // Example: "S/ 1.250,50" becomes "1.250,50", then "1.250.50", then "1250.50", giving
            // 1250.5.
            val amount = extractDouble(amountText)
            return ParsedPayment(payerName, amountText, amount)
        }
        return null
    }

    private fun extractDouble(text: String): Double {
        return try {
            // Remove everything except digits, dots, and commas
            val cleaned = text.replace(Regex("[^\\d.,]"), "")
            // A comma before three digits separates thousands; any other comma becomes the decimal dot
            var normalized = cleaned.replace(Regex(",(?=\\d{3}(?!\\d))"), "").replace(",", ".")
            
            // If there are multiple dots (e.g. 1.250.50), only the last one is the decimal point
            val dotCount = normalized.count { it == '.' }
            if (dotCount > 1) {
                val lastDot = normalized.lastIndexOf('.')
                val integerPart = normalized.substring(0, lastDot).replace(".", "")
                val decimalPart = normalized.substring(lastDot)
                normalized = "$integerPart$decimalPart"
            }
            
            // Text with no digits, such as "S/", parses to 0.0 rather than failing.
            normalized.toDoubleOrNull() ?: 0.0
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
    }
}
