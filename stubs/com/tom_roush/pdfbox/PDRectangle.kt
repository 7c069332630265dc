/* Stand-in for PdfBox-Android's page sizes: see PDFBoxResourceLoader.kt. */
package com.tom_roush.pdfbox.pdmodel.common

typealias PDRectangle = org.apache.pdfbox.pdmodel.common.PDRectangle
