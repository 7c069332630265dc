/*
 * Turns an order into a PDF file and hands it to other apps. writePdf renders the PDF into an
 * orders folder in the app cache and mirrors it into the public Downloads. It returns the cache
 * file, which sendEmail or viewPdf then wrap in a FileProvider content Uri before starting a
 * chooser. writePdf must therefore run first, because the intent methods work only with the file
 * it returns.
 */
package de.vallatec.bestellung

import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/** Dateierzeugung, Download-Kopie sowie E-Mail- und PDF-Intents. */
object OrderActions {
    /** Schreibt das PDF in den internen Cache (für FileProvider/Intent) und kopiert es in die Downloads. */
    fun writePdf(context: Context, meta: OrderMeta, lines: List<OrderLine>): File {
        val dir = File(context.cacheDir, "orders").apply { mkdirs() }
        // The name only has minute precision, so two orders written within the same minute get the
        // same file name here.
        val file = File(dir, OrderDocument.pdfFileName(meta))
        PdfExporter.write(context, file, meta, lines)
        // An exception thrown while copying leaves writePdf even though the cache file was already
        // written.
        copyToDownloads(context, file)
        return file
    }

    /**
     * Öffnet die System-E-Mail-Auswahl mit fertigem Betreff/Text und PDF-Anhang als explizite
     * ClipData-Uri.
     */
    fun sendEmail(context: Context, file: File, meta: OrderMeta, lines: List<OrderLine>) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this provider, so pass the file that writePdf returned.
        val uri = uriFor(context, file)
        val email = Intent(Intent.ACTION_SEND).apply {
            // The MIME type describes the body text; the PDF travels only as EXTRA_STREAM.
            type = "text/plain"
            val recipient = meta.empfaenger.trim()
            // A blank recipient adds no EXTRA_EMAIL, so the mail app leaves the To field empty.
            if (recipient.isNotEmpty()) putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            putExtra(Intent.EXTRA_SUBJECT, OrderDocument.subject(meta))
            // emailBody throws IllegalArgumentException for an empty lines list, so no chooser is
            // started then.
            putExtra(Intent.EXTRA_TEXT, OrderDocument.emailBody(meta, lines))
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant flag covers Uris in data or ClipData but not extras, so the Uri is
            // also put into ClipData.
            clipData = ClipData.newRawUri("Bestellung", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(email, "E-Mail erzeugen").apply {
            // Leserecht für die Uri zusätzlich am Chooser setzen.
            clipData = ClipData.newRawUri("Bestellung", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // NEW_TASK is needed when context is not an Activity, for example the application
            // context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }

    /** Öffnet das PDF über eine Auswahl der installierten PDF-Betrachter. */
    fun viewPdf(context: Context, file: File) {
        val uri = uriFor(context, file)
        val view = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/pdf")
            clipData = ClipData.newRawUri("Bestellung", uri)
            // The grant flag and ClipData give the chosen viewer read access to the cache file.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(Intent.createChooser(view, "PDF öffnen"))
    }

    private fun uriFor(context: Context, file: File): Uri =
        // Authority muss zur Manifest-Deklaration passen: ${applicationId}.files
        FileProvider.getUriForFile(context, context.packageName + ".files", file)

    private fun copyToDownloads(context: Context, file: File) {
        // From API 29 on, the copy goes into the shared Downloads collection through MediaStore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, file.name)
                put(MediaStore.Downloads.MIME_TYPE, "application/pdf")
                // IS_PENDING = 1 keeps the entry hidden from other apps while the bytes are still
                // being written.
                put(MediaStore.Downloads.IS_PENDING, 1)
            }
            val resolver = context.contentResolver
            // If the insert fails, the copy is skipped without an error and writePdf still returns
            // the cache file.
            val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return
            resolver.openOutputStream(uri)?.use { out ->
                file.inputStream().use { input -> input.copyTo(out) }
            }
            // values is cleared so that the update changes only IS_PENDING and does not send the
            // name and type again.
            values.clear()
            values.put(MediaStore.Downloads.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        } else {
            // Vor API 29: app-spezifischer Download-Ordner.
            val downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return
            // overwrite = true replaces an earlier PDF with the same minute-based name instead of
            // throwing.
            file.copyTo(File(downloads, file.name), overwrite = true)
        }
    }

}
