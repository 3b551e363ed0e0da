package com.example

object PhoneNumberUtils {
    /**
     * Normalizes a raw phone number into a unified format.
     * Returns an empty string for null or blank input.
     * If the number contains letters, it is uppercased.
     * If it has 11 digits starting with "51", that prefix is removed.
     * Otherwise, only numeric digits are retained.
     */
    fun toUnifiedNumber(rawNumber: String?): String {
        // Whitespace-only input is treated like null.
        if (rawNumber.isNullOrBlank()) return ""
        val trimmed = rawNumber.trim()
        
        // If it contains alphabetic characters, treat it as an alphanumeric sender ID
        if (trimmed.any { it.isLetter() }) {
            // Letters make this a sender ID, so punctuation is kept. For example "Bank-x" becomes
            // "BANK-X".
            return trimmed.uppercase()
        }
        
        // Keep only numeric digits
        val digitsOnly = trimmed.replace(Regex("[^0-9]"), "")
        
        // For example "+51 987 654 321" gives digits "51987654321", which becomes "987654321".
        return if (digitsOnly.length == 11 && digitsOnly.startsWith("51")) {
            digitsOnly.substring(2)
        } else {
            digitsOnly
        }
    }
}
