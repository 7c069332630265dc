/* Stand-in for PdfBox-Android's document classes: see PDFBoxResourceLoader.kt. */
package com.tom_roush.pdfbox.pdmodel

typealias PDDocument = org.apache.pdfbox.pdmodel.PDDocument
typealias PDPage = org.apache.pdfbox.pdmodel.PDPage
typealias PDPageContentStream = org.apache.pdfbox.pdmodel.PDPageContentStream
