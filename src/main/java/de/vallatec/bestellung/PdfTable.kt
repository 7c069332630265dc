package de.vallatec.bestellung

/**
 * Formatiert Bestellzeilen als Tabelle mit fester Spaltenbreite:
 * [Anzahl][Stück][Artikel-Nummer][VP][Beschreibung], getrennt durch zwei Leerzeichen.
 */
object PdfTable {

    /**
     * Column starts in columnStart derive from these widths plus GAP: 0, 6+2=8, 8+8+2=18,
     * 18+14+2=34, 34+6+2=42. Changing a width or GAP requires updating those offsets.
     */
    private const val ANZAHL = 6
    private const val STUECK = 8
    private const val NUMMER = 14
    private const val VP = 6
    private val GAP = "  "

    /** Kopfzeile der Tabelle. */
    fun header(): String =
        format("Anzahl", "Stück", "Artikel-Nummer", "VP", "Beschreibung")

    /** Eine Zeile aus einer [OrderLine]; leere Nummer oder VP werden als "-" ausgegeben. */
    fun row(order: OrderLine): String =
        format(
            anzahl = order.quantity.toString(),
            stueck = order.unit.label(order.quantity),
            nummer = order.article.number.ifBlank { "-" },
            vp = order.article.vp.ifBlank { "-" },
            beschreibung = order.article.description,
        )

    /**
     * Zeichenposition, an der die Spalte [name] in einer mit [format] erzeugten Zeile beginnt.
     * Unbekannte Namen lösen eine [IllegalStateException] aus.
     */
    fun columnStart(name: String): Int = when (name) {
        "Anzahl" -> 0
        "Stück" -> STUECK
        "Artikel-Nummer" -> 18
        "VP" -> 34
        "Beschreibung" -> 42
        else -> error(name)
    }

    /**
     * padStart and padEnd never truncate, so a value longer than its width shifts every later
     * column right and columnStart no longer matches.
     */
    private fun format(
        anzahl: String,
        stueck: String,
        nummer: String,
        vp: String,
        beschreibung: String,
    ): String = listOf(
        anzahl.padStart(ANZAHL),
        stueck.padEnd(STUECK),
        nummer.padEnd(NUMMER),
        vp.padStart(VP),
        beschreibung,
    ).joinToString(GAP)
}
