/*
 * Renders an order header and its lines into a landscape A4 PDF. write() initializes the PDFBox
 * resource loader, builds a document and drives a PageWriter through the title, date, any
 * non-blank header fields and a table. The writer's stream is closed before the document is saved,
 * and the document is closed even when drawing or saving throws. PageWriter owns the current page,
 * its content stream and a cursor y that moves down from the top margin, starting a new page when
 * the next line would cross the bottom margin. All drawn text first passes through pdfText.
 */
package de.vallatec.bestellung

import android.content.Context
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import java.io.File
import java.io.IOException
import java.time.format.DateTimeFormatter

object PdfExporter {

    private const val MARGIN = 28f            // 10 mm
    /**
     * PDFBox's A4 is about 595 by 842 points, so the usable text width here is about 842 - 2 * 28
     * = 786 points.
     */
    private val pageSize = PDRectangle(PDRectangle.A4.height, PDRectangle.A4.width) // landscape
    private const val TITLE = 14f
    private const val BODY = 10f

    /** Writes the order as a PDF document. Throws on I/O failure. */
    @Throws(IOException::class)
    fun write(context: Context, file: File, meta: OrderMeta, lines: List<OrderLine>) {
        // An empty order fails with IllegalArgumentException before any document or file work.
        require(lines.isNotEmpty())
        PDFBoxResourceLoader.init(context.applicationContext)

        val doc = PDDocument()
        try {
            val writer = PageWriter(doc)
            // If drawing throws, the writer is still closed and the document is closed by the
            // outer finally without being saved.
            try {
                writer.text("Bestellung Verpackungsmaterial", PDType1Font.HELVETICA_BOLD, TITLE)
                writer.gap(6f)
                writer.text(
                    "Datum: ${meta.createdAt.format(dateFormat)}, ${meta.createdAt.format(timeFormat)}",
                    PDType1Font.HELVETICA, BODY,
                )
                if (meta.besteller.isNotBlank()) writer.text("Besteller: ${meta.besteller.trim()}", PDType1Font.HELVETICA, BODY)
                if (meta.empfaenger.isNotBlank()) {
                    writer.text("E-Mail an: ${meta.empfaenger.trim()}", PDType1Font.HELVETICA, BODY)
                }
                if (meta.bemerkung.isNotBlank()) writer.wrapped("Bemerkung: ${meta.bemerkung.trim()}", PDType1Font.HELVETICA, BODY)
                writer.gap(12f)
                // Header and rows arrive as preformatted strings from PdfTable and are drawn in
                // Courier without wrapping.
                writer.table(PdfTable.header(), lines.map { PdfTable.row(it) }, BODY)
            } finally {
                writer.close()
            }

            doc.save(file)
        } finally {
            doc.close()
        }
    }

    private val dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")
    private val timeFormat = DateTimeFormatter.ofPattern("HH:mm")

    /**
     * Replaces characters the standard Courier font cannot encode with a space,
     * and en/em dashes with '-', so PDFBox does not throw while drawing text.
     */
    @Throws(IOException::class)
    private fun pdfText(raw: String): String {
        val font = PDType1Font.COURIER
        val out = StringBuilder(raw.length)
        for (ch in raw) {
            // Dashes are mapped before the encoding check, so they print as '-' instead of
            // becoming spaces.
            val c = when (ch) { '–', '—' -> '-'; else -> ch }
            try {
                // The check always uses Courier, even when the text is later drawn in Helvetica;
                // encode throws IllegalArgumentException for characters it cannot encode, and
                // those become a space.
                font.encode(c.toString())
                out.append(c)
            } catch (_: IllegalArgumentException) {
                out.append(' ')
            }
        }
        return out.toString()
    }

    /** Keeps track of the current page and vertical cursor while drawing. */
    private class PageWriter(private val doc: PDDocument) {
        private var page = PDPage(pageSize)
        private var stream = PDPageContentStream(doc, page)
        private var y = pageSize.height - MARGIN

        init { doc.addPage(page) }

        @Throws(IOException::class)
        fun text(value: String, font: PDType1Font, size: Float, wrap: Boolean = true) {
            // A blank result becomes one space so draw still prints a line and moves the cursor
            // down.
            val safe = pdfText(value).ifBlank { " " }
            // Glyph widths are in thousandths of the font size: a string 600 units wide at size 10
            // is 6 points.
            val width = font.getStringWidth(safe) / 1000f * size
            val available = pageSize.width - 2 * MARGIN
            // With wrap = false a line is drawn as one line whatever its width.
            if (wrap && width > available) wrapped(safe, font, size) else draw(safe, font, size)
        }

        /** Word-wraps [value] into as many lines as needed. */
        @Throws(IOException::class)
        fun wrapped(value: String, font: PDType1Font, size: Float) {
            val available = pageSize.width - 2 * MARGIN
            var current = ""
            // Splitting on single spaces means a word wider than the page is drawn alone on its
            // own line rather than broken.
            for (word in pdfText(value).split(" ")) {
                val candidate = if (current.isEmpty()) word else "$current $word"
                if (font.getStringWidth(candidate) / 1000f * size <= available) {
                    current = candidate
                } else {
                    if (current.isNotEmpty()) draw(current, font, size)
                    current = word
                }
            }
            if (current.isNotEmpty()) draw(current, font, size)
        }

        fun gap(points: Float) { y -= points }

        @Throws(IOException::class)
        private fun tableHeading(header: String, size: Float) {
            text(header, PDType1Font.COURIER_BOLD, size, wrap = false)
            rule()       // under the heading...
            gap(3f)      // ...then the first row, clearly separated from it
        }

        @Throws(IOException::class)
        fun table(header: String, rows: List<String>, size: Float) {
            // A long order must run onto the next page instead of drawing past the edge.
            tableHeading(header, size)
            for (row in rows) {
                val height = size + 5f
                // The check uses size + 5 (15 points at size 10), more than draw's size + 4, so
                // the table breaks the page itself and repeats the heading before draw's own page
                // break, which would not repeat it, can trigger.
                if (y - height < MARGIN) {
                    newPage()
                    tableHeading(header, size) // keep the header row on every page
                }
                text(row, PDType1Font.COURIER, size, wrap = false) // column widths stay aligned
            }
        }

        @Throws(IOException::class)
        private fun rule() {
            stream.moveTo(MARGIN, y - 2f)
            stream.lineTo(pageSize.width - MARGIN, y - 2f)
            stream.stroke()
            // The rule sits 2 points below the cursor; the cursor then drops 6 points so the next
            // text clears it.
            y -= 2f + 4f
        }

        @Throws(IOException::class)
        private fun newPage() {
            stream.close()
            page = PDPage(pageSize)
            doc.addPage(page)
            stream = PDPageContentStream(doc, page)
            y = pageSize.height - MARGIN
        }

        @Throws(IOException::class)
        fun close() { stream.close() }

        @Throws(IOException::class)
        private fun draw(value: String, font: PDType1Font, size: Float) {
            // At size 10 each line takes 14 points; the baseline goes size points below the cursor
            // so the glyphs hang from y.
            val lineHeight = size + 4f
            if (y - lineHeight < MARGIN) {
                stream.close()
                page = PDPage(pageSize)
                doc.addPage(page)
                stream = PDPageContentStream(doc, page)
                y = pageSize.height - MARGIN
            }
            stream.beginText()
            stream.setFont(font, size)
            stream.newLineAtOffset(MARGIN, y - size)
            stream.showText(value)
            stream.endText()
            y -= lineHeight
        }
    }
}
