/*
 * Formats an order as plain text: the mail subject, the mail body and the PDF file name. The body
 * is built from header lines followed by one row per position. Every date part comes from
 * createdAt. COLUMN_HEADER and row use the same five columns in the same order, separated by " |
 * ".
 */
package de.vallatec.bestellung

import java.time.format.DateTimeFormatter

/** Reines E-Mail- und Dateinamen-Format der Bestellung (ohne Android-Abhängigkeit). */
object OrderDocument {
    const val COLUMN_HEADER = "Anzahl | Stück | Artikel-Nummer | VP | Beschreibung"

    /**
     * DateTimeFormatter is immutable, so one instance serves every call.
     */
    private val dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")
    private val timeFormat = DateTimeFormatter.ofPattern("HH:mm")

    /** Eine durch " | " getrennte Textzeile pro Position; leere Felder werden als "—" ausgegeben. */
    fun row(line: OrderLine): String {
        val number = line.article.number.ifBlank { "—" }
        val vp = line.article.vp.ifBlank { "—" }
        // Example: quantity 2, unit KARTON, blank number and vp "12" give "2 | Kartons | — | 12 |
        // ", followed by the description unchanged.
        return "${line.quantity} | ${line.unit.label(line.quantity)} | $number | $vp | ${line.article.description}"
    }

    fun subject(meta: OrderMeta): String =
        meta.createdAt.format(dateFormat).let { date ->
            val name = meta.besteller.trim()
            // A blank or whitespace-only besteller drops both the name and its dash separator.
            if (name.isEmpty()) "Bestellung Verpackungsmaterial $date"
            else "Bestellung Verpackungsmaterial – $name – $date"
        }

    fun emailBody(meta: OrderMeta, lines: List<OrderLine>): String {
        // An order without positions fails here instead of producing a body with only the header.
        require(lines.isNotEmpty()) { "Die Bestellung enthält keine Positionen." }
        val date = meta.createdAt.format(dateFormat)
        val time = meta.createdAt.format(timeFormat)
        // The trimEnd after buildString removes the newline that follows the last row.
        return buildString {
            appendLine("Bestellung Verpackungsmaterial")
            appendLine("Datum: $date, $time Uhr")
            // Optional header lines appear only for non-blank values, and they are printed
            // trimmed.
            if (meta.besteller.isNotBlank()) appendLine("Besteller: ${meta.besteller.trim()}")
            if (meta.empfaenger.isNotBlank()) appendLine("E-Mail an: ${meta.empfaenger.trim()}")
            if (meta.bemerkung.isNotBlank()) appendLine("Bemerkung: ${meta.bemerkung.trim()}")
            appendLine()
            appendLine(COLUMN_HEADER)
            lines.forEach { appendLine(row(it)) }
        }.trimEnd()
    }

    /** Dateiname-tauglicher Name mit Minutengenauigkeit. */
    fun pdfFileName(meta: OrderMeta): String =
        "Bestellung-" + meta.createdAt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HHmm")) + ".pdf"
}
