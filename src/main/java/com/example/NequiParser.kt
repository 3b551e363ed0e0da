/*
 * Pulls the payer name and amount out of Nequi notification text by trying a fixed list of regexes
 * in order. parse flattens line breaks and takes the first pattern that finds a match. It then
 * reads the amount and name groups in that pattern's order and converts the amount with
 * extractDouble. If that pattern's groups trim to empty, parse returns null without trying later
 * ones.
 */
package com.example

import java.util.regex.Pattern

object NequiParser {
    /**
     * amountText keeps the captured text, sign and separators included; amount is its parsed
     * value, 0.0 when unparseable.
     */
    data class ParsedPayment(
        val payerName: String,
        val amountText: String,
        val amount: Double,
        val currency: String = "COP"
    )

    /**
     * Every pattern is case-insensitive and Unicode-aware. The amount group allows an optional
     * dollar sign, then digits, dots and commas ending in a digit. The name group runs through
     * letters, digits, spaces, dots, apostrophes and hyphens. Patterns two and three capture the
     * name first, the others the amount first.
     */
    private val patterns = listOf(
        Pattern.compile("(?iu)Recibiste\\s+(\\$?\\s*[\\d.,]*\\d)\\s+(?:de|desde)\\s+([\\p{L}\\d .'-]+)"),
        Pattern.compile("(?iu)([\\p{L}\\d .'-]+)\\s+te\\s+envi(?:o|ó)\\s+(\\$?\\s*[\\d.,]*\\d)"),
        Pattern.compile("(?iu)Te\\s+lleg(?:o|ó)\\s+plata\\s+de\\s+([\\p{L}\\d .'-]+)\\s+por\\s+(\\$?\\s*[\\d.,]*\\d)"),
        Pattern.compile("(?iu)Nequi:\\s*Tu\\s+negocio\\s+(?:.+?)\\s+recibi(?:o|ó)\\s+(\\$?\\s*[\\d.,]*\\d)\\s+de\\s+([\\p{L}\\d .'-]+)\\s+el\\s+(?:\\d{2}/\\d{2}/\\d{4})\\s+a\\s+las\\s+(?:\\d{1,2}:\\d{2}\\s*(?:a\\.m\\.|p\\.m\\.|am|pm)?)\\s+a\\s+trav(?:e|é)s\\s+de\\s+Bre-B"),
        Pattern.compile("(?iu)NEQUI:\\s*Venta\\s+exitosa\\s+por\\s+(\\$?\\s*[\\d.,]*\\d)\\.\\s+([\\p{L}\\d .'-]+)\\s+te\\s+pag(?:o|ó)\\s+con\\s+tu\\s+llave\\s+o\\s+QR\\s+de\\s+negocio\\s+en\\s+Bre-B")
    )

    fun parse(text: String): ParsedPayment? {
        /**
         * Newlines become spaces so the lazy .+? in the fourth pattern, which does not match line
         * breaks, can span lines.
         */
        val cleanText = text.replace("\n", " ").trim()
        for (pattern in patterns) {
            val matcher = pattern.matcher(cleanText)
            if (matcher.find()) {
                // Branches are chosen by the pattern's source prefix. A pattern whose start no
                // longer matches its check falls to the else branch, which reads group 1 as
                // amount.
                val amountText: String
                val payerName: String

                // Assign amount and payer based on captured groups and text order
                if (pattern.pattern().startsWith("(?iu)Recibiste")) {
                    amountText = matcher.group(1)?.trim() ?: ""
                    payerName = matcher.group(2)?.trim() ?: ""
                } else if (pattern.pattern().startsWith("(?iu)([\\p{L}\\d .'-]+)\\s+te\\s+envi")) {
                    payerName = matcher.group(1)?.trim() ?: ""
                    amountText = matcher.group(2)?.trim() ?: ""
                } else if (pattern.pattern().startsWith("(?iu)Te\\s+lleg")) {
                    payerName = matcher.group(1)?.trim() ?: ""
                    amountText = matcher.group(2)?.trim() ?: ""
                } else if (pattern.pattern().startsWith("(?iu)Nequi:\\s*Tu\\s+negocio")) {
                    amountText = matcher.group(1)?.trim() ?: ""
                    payerName = matcher.group(2)?.trim() ?: ""
                } else if (pattern.pattern().startsWith("(?iu)NEQUI:\\s*Venta\\s+exitosa")) {
                    amountText = matcher.group(1)?.trim() ?: ""
                    payerName = matcher.group(2)?.trim() ?: ""
                } else {
                    amountText = matcher.group(1)?.trim() ?: ""
                    payerName = matcher.group(2)?.trim() ?: ""
                }

                // A name of only spaces trims to empty and yields null.
                if (payerName.isNotEmpty() && amountText.isNotEmpty()) {
                    val amountValue = extractDouble(amountText)
                    return ParsedPayment(
                        payerName = payerName,
                        amountText = amountText,
                        amount = amountValue,
                        currency = "COP"
                    )
                }
                // The first matching pattern decides the result
                return null
            }
        }
        return null
    }

    /**
     * Strips everything but digits, dots and commas, then decides which separator is decimal;
     * anything still unparseable gives 0.0.
     */
    private fun extractDouble(text: String): Double {
        try {
            val clean = text.replace("[^\\d.,]".toRegex(), "")
            if (clean.contains(",") && clean.contains(".")) {
                // If both exist, last one is decimal
                val lastComma = clean.lastIndexOf(',')
                val lastDot = clean.lastIndexOf('.')
                return if (lastComma > lastDot) {
                    // Comma is decimal separator, dot is thousands separator
                    val intPart = clean.substring(0, lastComma).replace(".", "")
                    val fracPart = clean.substring(lastComma + 1)
                    "$intPart.$fracPart".toDoubleOrNull() ?: 0.0
                } else {
                    // Dot is decimal separator, comma is thousands separator
                    val intPart = clean.substring(0, lastDot).replace(",", "")
                    val fracPart = clean.substring(lastDot + 1)
                    "$intPart.$fracPart".toDoubleOrNull() ?: 0.0
                }
            } else if (clean.contains(".")) {
                // Either decimal separator or thousands separator.
                val lastDot = clean.lastIndexOf('.')
                // Three digits after the last dot means thousands: 50.000 gives 50000.0 and
                // 1.234.567 gives 1234567.0, while 20.5 stays 20.5. For 1.234.56 parsing fails and
                // gives 0.0.
                val digitsAfter = clean.length - 1 - lastDot
                return if (digitsAfter == 3) {
                    // Thousands separator
                    clean.replace(".", "").toDoubleOrNull() ?: 0.0
                } else if (digitsAfter <= 2) {
                    // Decimal separator
                    clean.toDoubleOrNull() ?: 0.0
                } else {
                    // Default to thousands separator
                    clean.replace(".", "").toDoubleOrNull() ?: 0.0
                }
            } else if (clean.contains(",")) {
                // Either decimal separator or thousands separator.
                val lastComma = clean.lastIndexOf(',')
                // Same rule as for dots: 20,000 gives 20000.0, and 20,50 gives 20.5 once the comma
                // becomes a dot.
                val digitsAfter = clean.length - 1 - lastComma
                return if (digitsAfter == 3) {
                    // Thousands separator (e.g. 20,000)
                    clean.replace(",", "").toDoubleOrNull() ?: 0.0
                } else if (digitsAfter <= 2) {
                    // Decimal separator (e.g. 20,50)
                    clean.replace(",", ".").toDoubleOrNull() ?: 0.0
                } else {
                    // Default to thousands separator
                    clean.replace(",", "").toDoubleOrNull() ?: 0.0
                }
            }
            // Only digits remain here, so 50000 gives 50000.0.
            return clean.toDoubleOrNull() ?: 0.0
        } catch (e: Exception) {
            // Errors are printed and fall through to 0.0.
            e.printStackTrace()
        }
        return 0.0
    }
}
