/*
 * Stand-in for PdfBox-Android, which no registry here serves. Its API lies under
 * com.tom_roush.pdfbox; these files hand each member that PdfExporter calls on to Apache PDFBox
 * 2.0 (org.apache.pdfbox:pdfbox), which has the same API under org.apache.pdfbox.
 */
package com.tom_roush.pdfbox.android

import android.content.Context

/** PdfBox-Android reads its fonts from the app's assets; Apache PDFBox reads them from its jar. */
object PDFBoxResourceLoader {
    @JvmStatic
    fun init(context: Context) {
        // Nothing to prepare: the jar already carries the fonts and glyph lists.
    }
}
