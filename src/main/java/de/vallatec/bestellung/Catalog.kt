/*
 * Builds a fixed, ordered catalog of articles and turns entered quantities into order lines. Each
 * catalog entry goes through the private factory, which takes its id from a file-level counter, so
 * an entry's id follows from its position in the list. The lines function walks that list in order
 * and keys its lookups by id, not by article number. This matters because some article numbers
 * appear twice and some are empty, yet every entry still gets its own id. The counter is shared
 * file state that only the factory reads and advances, and the catalog list is built once, when
 * Catalog is first used.
 */
package de.vallatec.bestellung

/** Erzeugt einen Katalogeintrag mit fortlaufender ID (a001, a002, …). */
private var articleSeq = 1

/**
 * Passing an empty vp is the same as leaving it out, and the unit always stays at the Article
 * default, so no catalog entry sets its own unit here.
 */
private fun article(
    number: String,
    description: String,
    vp: String = "",
): Article {
    // The counter is read before it is incremented, so the first entry gets "a001" and the 42nd
    // gets "a042". The width of three is a minimum and does not truncate, so a thousandth entry
    // would become "a1000".
    val a = Article(id = "a%03d".format(articleSeq), number = number, description = description, vp = vp)
    // Advancing only after the Article is built keeps each id one step ahead of the last, and
    // every factory call consumes a number.
    articleSeq++
    return a
}

/**
 * Artikelkatalog (lfd. ID, Artikelnummer, Bezeichnung, VP).
 * Die Reihenfolge der Liste bestimmt die Reihenfolge der Bestellzeilen.
 */
object Catalog {
    /**
     * Because each entry's id comes from its position, inserting or reordering entries here
     * changes the ids of all later entries, and with them any quantity or unit maps keyed by the
     * old ids. The two entries numbered 99-99-9195 get consecutive, distinct ids, so each can
     * carry its own quantity.
     */
    val articles: List<Article> = listOf(
        article("99-99-9059", "Stretchfolie transparent", "240"),
        article("99-99-9811", "Sperrholzspule 500x360mm Wickelbreite 15mm (Haspel groß)", "30"),
        article("99-99-9812", "Sperrholzspule 400x360mm Wickelbreite 8mm (Haspel klein)", "72"),
        article("99-99-9108", "Palette 80x60"),
        article("99-99-9652", "Palette 500x110 HT-hitzebehandelt/vierwege"),
        article("99-99-9101", "Palette 500x55 HT-hitzebehandelt/zweilagig", "1"),
        article("99-99-9791", "Palette 500x75 HAT-hitzebehandelt/vierwege"),
        article("99-99-9258", "Palette 510x35 KD 5 Kanthölzer"),
        article("99-99-8804", "Palette 320x110 HT-hitzebehandelt vierwege"),
        article("99-99-9257", "Palette 310x35 HT-hitzebehandelt/3 Kanthölzer", "1"),
        article("99-99-9825", "Palette 300x70 HT-hitzebehandelt/zweilagig", "1"),
        article("99-99-9159", "Palette 245x35 HT-hitzebehandelt/3 Kanthölzer/doppelt", "1"),
        article("99-99-8806", "Palette 220x110 HT-hitzebehandelt vierwege"),
        article("99-99-9180", "Palette 140x140 HT-hitzebehandelt vierwege", "25"),
        article("99-99-9103", "Palette 120x120 HT-hitzebehandelt"),
        // Bewusst ohne Artikelnummer
        article("", "Palette 135x80 (120er Palette mit 135cm Aufbau) für Ventilatoren", ""),
        article("99-99-9194", "Palette 1200x800x129 IPPC vierwege", "28"),
        article("99-99-9767", "Palette 1200x1140x129 IPPC vierwege", "13"),
        article("99-99-9708", "Packstücketikett (NVE)", "920"),
        article("99-99-9650", "Luftsack (klein) 900x1200", "400"),
        article("99-99-9598", "Luftsack (groß) 900x1800", "400"),
        article("99-99-9824", "Lieferscheintasche", "250"),
        article("99-99-9042", "Klebeband PVC transparent 50mm x 66m Typ 220", "36"),
        article("99-99-9051", "Klebeband BD", "36"),
        article("99-99-9052", "Klebeband \"Glas\"", "12"),
        article("99-99-9814", "Klebeband PP rot 50mm x 66m, 35my Trägerstärke", "36"),
        article("99-99-9703", "Klebeband PVC transparent 9mm x 66m für Beutelschließer", "36"),
        article("99-99-9859", "Gewebeklebeband PE weiß 50mm x 33m rückstandsfrei ablösbar", "36"),
        article("99-99-9126", "Kiste 210 x 70 x 50"),
        article("99-99-9597", "Kartoneinlage einwellig 1150x750 C 1.21 o/Logo BD", "325"),
        article("99-99-9092", "Kartoneinlage einwellig 1110x1070 C 1.21 o/Logo BD", "325"),
        article("99-99-9063", "Karton 480x200x480 BC 2.40 m/Logo BD", "300"),
        article("99-99-9087", "Karton 800x600x600 m BD LOGO", "100"),
        article("99-99-9845", "Karton 392x292x300", "500"),
        article("99-99-9061", "Karton 40x24x17", "900"),
        article("99-99-9068", "Karton 21x15x15", "1800"),
        article("99-99-9086", "Karton 1200x785x800 m BD LOGO", "90"),
        article("99-99-9694", "Kantholz 60x100-700 HT-hitzebehandelt mit Stempel", "250"),
        article("99-99-9198", "Kantholz 60x100-1100 HT-hitzebehandelt mit Stempel", "250"),
        article("99-99-9539", "Kantholz 60x100-1200 HT-hitzebehandelt m/Stempel", "250"),
        article("99-99-9020", "Kantenschutz Vollpappe 5mm 60x60x1000", "1920"),
        article("99-99-9273", "Kantenschutzwinkel Pappe 8mm 300x100x100", "2000"),
        article("99-99-9130", "Holzkiste montiert 315x100x50 HT Vierwegeunterbau", "1"),
        article("99-99-9132", "Holzkiste montiert 250x90x40 HT Vierwegeunterbau", "1"),
        article("99-99-9121", "Holzkiste montiert 210x100x80 HT Vierwegeunterbau", "1"),
        article("99-99-9126", "Holzkiste montiert 210 x 70 x 50 HAT-hitzebehandelt"),
        article("99-99-9594", "Holzkiste montiert 170x105x50 HT-hitzebehandelt Vierwegeunterbau"),
        article("99-99-9263", "Holzdeckel 255x95 HAT-hitzebehandelt"),
        article("99-99-9177", "Holzdeckel 120x80 KD Holz", "30"),
        article("99-99-9669", "Holzaufsatzrahmen 1200x800x195x15 IPPC m/BD Logo ECO", "132"),
        article("99-99-9766", "Holzaufsatzrahmen 1200x1140x195x15 IPPC m/BD Logo ECO", "132"),
        article("99-99-9272", "Gurtbandschloss", "6250"),
        article("99-99-9271", "Gurtband 32mm f. CTR-Verladung", "5000"),
        article("99-99-9688", "Hebegurt 60 x 3000mm 2to Tragfähigkeit"),
        article("", "Europalette"),
        // Gleiche Artikelnummer zweimal - keine echte Dublette, jede Zeile behält ihre eigene ID.
        article("99-99-9195", "Deckel für Holzaufsatzrahmen aus OSB 1200x800x8", "75"),
        article("99-99-9195", "Deckel für Holzaufsatzrahmen 1200x800x8 OSB-2/3 o/BD Logo", "75"),
        article("99-99-9693", "Deckel für Holzaufsatzrahmen 1200x1140x8 OSB-2/3 o/BD Logo", "75"),
        article("99-99-9810", "Deckel 1000x1000x8 OSB-2/3 o/BD Logo", "75"),
        article("99-99-9696", "Brett 80x24-700 HT hitzebehandelt m/Stempel", "500"),
        article("99-99-9697", "Brett 80x24-800 HT hitzebehandelt m/Stempel", "250"),
        article("99-99-9698", "Brett 80 x 24-110 HAT hitzebehandelt m/Stempel", "500"),
        article("99-99-9699", "Brett 80x24-1200 HT hitzebehandelt m/Stempel", "300"),
        article("99-99-9057", "Beutel PE 200 x 320 x 0,50mm (BD groß (KTL))", "1000"),
        article("99-99-9056", "Beutel PE 140 x 200 x 0,50mm (BD klein (KTL))", "1000"),
        article("99-99-9135", "Hartfaserplatte 2250x1220-3", "50"),
        article("99-99-9847", "Hartfaserplatte 1220mm x 1220mm Stärke 3mm", "50"),
        article("99-99-9287", "Anti-Rutschmatte", "5000"),
        article("99-99-9644", "Anhängeetikett Winter 113x178 mm Kern 76mm 500 St./Rolle", "500"),
        article("99-99-9643", "Thermotransferfolie schwarz 110mm breit 450m lang", "12"),
        // Dieselbe Nr. wie "Packstücketikett (NVE)" weiter oben, aber eine andere
        // Bezeichnung - keine echte Dublette, eigene ID.
        article("99-99-9708", "Packstücketikett Verpackung 110x162mm Kern 76mm 920 St./Rolle", "920"),
        article("99-99-9666", "Umreifungsband 15,5", "48"),
        article("99-99-9044", "Trockenmittel für Container 2000g (20 x 100 g)", "294"),
        article("99-99-9709", "Thermotransfer-Etikett glänzend 90x35 Kern 76mm 3500 St./Rolle", "3500"),
        article("99-99-9761", "Etikett 90x35 Kern 25 mm (KTE)", "550"),
        article("99-99-9282", "Eisenbock (Rungenpalette) 1000 x 1000 Silber"),
        article("", "Eisenbock (Rungenpalette) 3000 x 1000 Silber"),
        article("", "Kopierpapier"),
    )

    /** Erfasste Zeilen (Menge > 0) in Katalog-Reihenfolge. */
    fun lines(quantities: Map<String, String>, units: Map<String, OrderUnit> = emptyMap()): List<OrderLine> =
        articles.mapNotNull { article ->
            val qty = quantities[article.id]?.toIntOrNull()?.takeIf { it > 0 } ?: return@mapNotNull null
            // An entry becomes a line only if its id maps to text that parses as an Int greater
            // than zero. For example, "3" becomes 3, while "0", "-2", "abc", " 3", "" or a missing
            // key are all skipped. The unit falls back to OrderUnit.STUECK when the entry has no
            // unit. Map keys that match no catalog id are ignored, since iteration runs over the
            // catalog.
            OrderLine(article, qty, units[article.id] ?: OrderUnit.STUECK)
        }
}
