/*
 * Checks the formatting rules behind the preview without any UI: OrderDocument's mail subject,
 * body and PDF file name, PdfTable's column layout, and PdfExporter's output read back with Apache
 * PDFBox. All tests share one OrderMeta with padded and blank fields. They also share two lines,
 * one for the last catalogue article, which has neither article number nor packing unit, so the
 * placeholders for missing values are covered.
 */
package de.vallatec.bestellung

import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.LocalDateTime
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the preview's jobs rest on: mail subject and body, file name, PDF table and PDF. */
@RunWith(RobolectricTestRunner::class)
class OrderOutputRulesTest {
    /**
     * A fixed timestamp keeps the date in subject, body and file name predictable.
     */
    private val at = LocalDateTime.of(2026, 12, 16, 9, 5)
    /**
     * Besteller and Bemerkung are padded to test trimming; the empty second field appears nowhere
     * in the expected body.
     */
    private val meta = OrderMeta(" Lager Nord ", "", "  Rampe 3 ", at)
    private val noNumber = Catalog.articles.last()
    private val lines = listOf(OrderLine(Catalog.articles[0], 1), OrderLine(noNumber, 3, OrderUnit.KARTON))

    @Test
    fun subjectBodyAndFileName() {
        // The subject trims Besteller and joins it between dashes. When Besteller is blank, the
        // subject drops it and its dash and keeps only the date.
        assertEquals("Bestellung Verpackungsmaterial – Lager Nord – 16.12.2026", OrderDocument.subject(meta))
        assertEquals("Bestellung Verpackungsmaterial 16.12.2026", OrderDocument.subject(meta.copy(besteller = " ")))
        // The body has a title, date with time, the trimmed fields, a blank line, then one
        // pipe-separated row per line. A missing number and packing unit print as —.
        assertEquals(
            """
            Bestellung Verpackungsmaterial
            Datum: 16.12.2026, 09:05 Uhr
            Besteller: Lager Nord
            Bemerkung: Rampe 3

            Anzahl | Stück | Artikel-Nummer | VP | Beschreibung
            1 | Stück | 99-99-9059 | 240 | Stretchfolie transparent
            3 | Kartons | — | — | Kopierpapier
            """.trimIndent(),
            OrderDocument.emailBody(meta, lines),
        )
        // An order with no lines is refused instead of producing an empty mail.
        assertThrows(IllegalArgumentException::class.java) { OrderDocument.emailBody(meta, emptyList()) }
        // The file name carries date and time as digits, so orders from different minutes of a day
        // get different names.
        assertEquals("Bestellung-2026-12-16-0905.pdf", OrderDocument.pdfFileName(meta))
    }

    @Test
    fun tableColumnsLineUpUnderTheirHeadings() {
        val header = PdfTable.header()
        val row = PdfTable.row(OrderLine(noNumber, 12, OrderUnit.PALETTE))
        // Cells are padded to their column width. In the PDF table a missing value is a plain
        // hyphen, not the dash of the mail body.
        assertEquals("    12  Paletten  -                    -  Kopierpapier", row)
        // Each heading must start exactly at the offset that columnStart reports and end before
        // the two-space gap, so header and rows line up.
        for (column in listOf("Stück", "Artikel-Nummer", "Beschreibung")) {
            assertEquals(column, header.substring(PdfTable.columnStart(column)).substringBefore("  "))
        }
        // The description is the last column and runs from its start offset to the end of the row.
        assertEquals("Kopierpapier", row.substring(PdfTable.columnStart("Beschreibung")))
    }

    @Test
    fun pdfHasTheHeaderTheDateWithTimeAndEveryLineOnSeveralPages() {
        val file = File.createTempFile("order", ".pdf")
        // Every catalogue article with quantities 1, 2, 3 and so on gives enough rows to spill
        // onto a second page.
        val all = Catalog.articles.mapIndexed { i, article -> OrderLine(article, i + 1) }
        PdfExporter.write(ApplicationProvider.getApplicationContext(), file, meta, all)

        PDDocument.load(file).use { pdf ->
            assertTrue(pdf.numberOfPages > 1)
            val box = pdf.getPage(0).mediaBox
            // A width greater than the height means a landscape page.
            assertTrue(box.width > box.height)
            val pages = (1..pdf.numberOfPages).map { page ->
                PDFTextStripper().apply { startPage = page; endPage = page }.getText(pdf)
            }
            // The column headings repeat on every page.
            pages.forEach { assertTrue(it.contains("Artikel-Nummer")) }
            val text = pages.joinToString("")
            // Unlike the mail body, the PDF shows the time without the Uhr suffix; the padded
            // fields appear trimmed.
            assertTrue(text.startsWith("Bestellung Verpackungsmaterial\nDatum: 16.12.2026, 09:05\nBesteller: Lager Nord\nBemerkung: Rampe 3\n"))
            // No recipient line appears; the recipient here is empty.
            assertFalse(text.contains("E-Mail an"))
            // En dashes are compared as hyphens to match the PDF's extracted text, and the
            // description doubles as the failure message.
            all.forEach { assertTrue(it.article.description, text.contains(it.article.description.replace('–', '-'))) }
        }
    }
}
