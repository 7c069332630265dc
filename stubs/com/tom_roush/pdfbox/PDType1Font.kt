/* Stand-in for PdfBox-Android's standard fonts: see PDFBoxResourceLoader.kt. */
package com.tom_roush.pdfbox.pdmodel.font

typealias PDType1Font = org.apache.pdfbox.pdmodel.font.PDType1Font
