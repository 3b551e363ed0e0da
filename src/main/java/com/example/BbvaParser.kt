package com.example

import java.util.regex.Pattern

/**
 * BbvaParser: parsea notificaciones de pagos de BBVA / Plin.
 * Soporta tildes (Ó, Í, Á, Ñ) y espacios múltiples en el nombre del pagador.
 */
object BbvaParser {

    data class ParsedPayment(
        val payerName: String,
        val amountText: String,
        val amount: Double,
        val currency: String = "PEN"
    )

    // Patrones de expresión regular tolerantes
    private val patterns = listOf(
        // Patrón 1: <NOMBRE> te plineó S/ 30.00
        Pattern.compile("(?is)([A-ZÁÉÍÓÚÑa-záéíóúñ\\s]{2,80})\\s+te\\s+pline(?:o|\\u00f3)\\s+(S/\\s*[\\d.,]*\\d)"),
        // Patrón 2: <NOMBRE> te envió S/ 30.00
        Pattern.compile("(?is)([A-ZÁÉÍÓÚÑa-záéíóúñ\\s]{2,80})\\s+te\\s+envi(?:o|\\u00f3)\\s+(S/\\s*[\\d.,]*\\d)"),
        // Patrón 3: Recibiste S/ 3.00 de <NOMBRE>
        Pattern.compile("(?is)Recibiste\\s+(S/\\s*[\\d.,]*\\d)\\s+de\\s+([A-ZÁÉÍÓÚÑa-záéíóúñ\\s]{2,80})")
    )

    /**
     * Lines are tried first because the name class includes \s and could span lines, pulling in
     * title text. The whole text is the fallback for a match split across lines. Blank input gives
     * null.
     */
    fun parse(text: String): ParsedPayment? {
        // Separamos el texto en líneas recortadas, descartando las vacías
        val lines = text.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        
        for (line in lines) {
            val result = parseLine(line)
            if (result != null) return result
        }
        
        // Finalmente, intentar el texto completo si ninguna línea coincidió
        return parseLine(text)
    }

    private fun parseLine(line: String): ParsedPayment? {
        for (pattern in patterns) {
            val matcher = pattern.matcher(line)
            if (matcher.find()) {
                // Extracción de grupos dependiendo de qué patrón hizo match
                val payerRaw: String?
                val amountRaw: String?
                
                if (pattern.pattern().contains("Recibiste\\s+(S/")) {
                    // Patrón 3 capturó primero S/ y luego el nombre
                    amountRaw = matcher.group(1)
                    payerRaw = matcher.group(2)
                } else {
                    // Patrón 1 o 2 capturó nombre S/
                    payerRaw = matcher.group(1)
                    amountRaw = matcher.group(2)
                }
                
                // Limpieza rigurosa del nombre (remueve rastros de "Title:", "Text:" o saltos internos)
                val payer = cleanPayerName(payerRaw)
                val amountText = amountRaw?.trim() ?: continue
                val amountValue = extractDouble(amountText)
                
                // A blank name or an amount of 0 moves on to the next pattern instead of
                // returning.
                if (payer.isNotEmpty() && amountValue > 0) {
                    return ParsedPayment(
                        payerName = payer,
                        amountText = amountText,
                        amount = amountValue,
                        currency = "PEN"
                    )
                }
            }
        }
        return null
    }

    private fun cleanPayerName(raw: String?): String {
        // This removes "Recibiste un Plin" and everything after it in the captured name.
        val clean = raw
            ?.replace(Regex("(?i)¡?Recibiste\\s+un\\s+Plin!?.*"), "")
            ?.replace(Regex("(?i)Title:"), "")
            ?.replace(Regex("(?i)Text:"), "")
            ?.replace(Regex("\\s+"), " ")
            ?.trim()
        return clean ?: ""
    }

    private fun extractDouble(text: String): Double {
        return try {
            // "S/ 30.00" becomes 30.0, and "S/ 30,50" becomes 30.5. A comma before three digits
            // separates thousands, so "S/ 1,250.00" and "S/ 1,250" become 1250.0.
            val clean = text.replace(Regex("[^\\d.,]"), "").replace(Regex(",(?=\\d{3}(?!\\d))"), "").replace(",", ".")
            clean.toDouble()
        } catch (e: Exception) {
            0.0
        }
    }
}
