/*
 * Exercises MainActivity's preview: its rows, the way back to the list, and the four PDF actions
 * download, share, mail and view. Each test marks two articles through openPreview and then checks
 * what leaves the app. That is the file under cacheDir/orders, the MediaStore insert and stream
 * that Robolectric's ContentResolver captured, or the chooser intent Robolectric recorded as the
 * next started activity. Expected URIs are built from the cached file's name, so each test expects
 * exactly one PDF in that folder. The last test drives missing handler apps and an unwritable
 * folder into their snackbar texts.
 */
package de.vallatec.bestellung

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 10 and 12 to 16, on the preview that MainActivity opens from the list. */
@RunWith(RobolectricTestRunner::class)
class PreviewScreenTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @After
    fun forgetSavedOrder() = app.activity.forgetSavedOrder()

    /**
     * A getter, so it is read only once the rule has started the activity that owns cacheDir.
     */
    private val orders get() = File(app.activity.cacheDir, "orders")
    private fun text(value: String) = app.onNodeWithText(value)
    /**
     * hasText also matches a text field's label, so a field is found by its label.
     */
    private fun field(label: String) = app.onNode(hasSetTextAction() and hasText(label))
    private fun tap(button: String) = text(button).performClick()

    /** The mail and viewer buttons lie below the rows, in the scrolled part of the preview. */
    private fun tapBelow(button: String) = text(button).performScrollTo().performClick()

    /** Marks the first two articles, the second as 2 Kartons, and opens the preview. */
    private fun openPreview() {
        // Index 1 in the + and Karton lists belongs to the second marked row. One plus from its
        // initial 1 gives 2, and Karton makes 2 Kartons.
        app.onAllNodes(isToggleable())[0].performClick()
        app.onAllNodes(isToggleable())[1].performClick()
        app.onAllNodesWithText("+")[1].performClick()
        app.onAllNodesWithText("Karton")[1].performClick()
        tap("Bestellung öffnen")
    }

    /** The intent that the last chooser offered. */
    private fun chosen(): Intent {
        // Robolectric records started activities instead of launching them. Each outgoing intent
        // is wrapped in a chooser, with the real intent in EXTRA_INTENT.
        val chooser = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    /**
     * single() fails unless exactly one PDF was written; the URI is the provider's content URI for
     * that file.
     */
    private fun pdfUri() = Uri.parse("content://de.vallatec.bestellung.files/orders/" + orders.listFiles()!!.single().name)

    @Test
    fun previewShowsTheRowsAndGoesBack() {
        openPreview()
        // Preview rows use the same pipe format as the mail body.
        text("1 | Stück | 99-99-9059 | 240 | Stretchfolie transparent").assertExists()
        text("2 | Kartons | 99-99-9811 | 30 | Sperrholzspule 500x360mm Wickelbreite 15mm (Haspel groß)").assertExists()
        // Going back keeps the selection, so the summary still counts both lines.
        tap("Zurück zu den Artikeln")
        text("2 Artikel · 1 Stück · 2 Kartons").assertExists()
    }

    @Test
    fun downloadWritesThePdfAndItsCopyInDownloads() {
        val resolver = shadowOf(app.activity.contentResolver)
        val copy = ByteArrayOutputStream()
        // Registering a stream for the first Downloads URI captures the bytes the app copies
        // there.
        resolver.registerOutputStream(Uri.parse("content://media/external/downloads/1"), copy)
        openPreview()
        tap("PDF herunterladen")
        text("PDF wurde erzeugt").assertExists()
        val pdf = orders.listFiles()!!.single()
        // The Downloads copy must be byte-identical to the cached PDF, and the single MediaStore
        // insert names it after that file.
        assertArrayEquals(pdf.readBytes(), copy.toByteArray())
        val insert = resolver.insertStatements.single()
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals(pdf.name, insert.contentValues.getAsString(MediaStore.Downloads.DISPLAY_NAME))
    }

    @Test
    fun shareHandsThePdfToTheChooser() {
        openPreview()
        tap("PDF teilen")
        val send = chosen()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(pdfUri(), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // Sharing sets no recipient; only the mail action does.
        assertNull(send.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun mailCarriesRecipientSubjectBodyAndThePdf() {
        openPreview()
        field("Besteller").performTextReplacement("Lager Nord")
        // The padded recipient checks that EXTRA_EMAIL gets the trimmed address.
        field("Empfänger").performTextReplacement(" einkauf@example.com ")
        tapBelow("Bestellung per E-Mail senden")
        text("E-Mail geöffnet. Das PDF liegt in den Downloads.").assertExists()
        val mail = chosen()
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("einkauf@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // Only the start of the subject is fixed, because its date comes from the current time.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith("Bestellung Verpackungsmaterial – Lager Nord – "))
        // The body ends with the second line's row, so nothing follows the rows.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\n2 | Kartons | 99-99-9811 | 30 | Sperrholzspule 500x360mm Wickelbreite 15mm (Haspel groß)"))
        assertEquals(pdfUri(), mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // The PDF URI is also in clipData, and with the read grant the receiving app can open the
        // content URI.
        assertEquals(pdfUri(), mail.clipData!!.getItemAt(0).uri)
        assertTrue(mail.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun viewOpensThePdfInAViewerChooser() {
        openPreview()
        tapBelow("PDF ansehen")
        val view = chosen()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(pdfUri(), view.data)
        // The viewer gets the URI as data, with an explicit PDF type and a read grant.
        assertEquals("application/pdf", view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    /** Each message is shown until its snackbar times out. */
    private fun shows(message: String) {
        text(message).assertExists()
        // Advancing the test clock past the timeout removes the snackbar so the next message can
        // show.
        app.mainClock.advanceTimeBy(10_000)
    }

    @Test
    fun missingAppsAndAnUnwritablePdfEndInSnackbars() {
        // With checkActivities on, starting an intent that no registered activity handles fails,
        // as on a device without mail or PDF apps.
        shadowOf(app.activity.application).checkActivities(true)
        openPreview()
        tapBelow("Bestellung per E-Mail senden")
        // Mail and view still write the PDF before finding no app, as their messages state.
        shows("Kein E-Mail-Programm gefunden. Das PDF wurde trotzdem erzeugt.")
        tapBelow("PDF ansehen")
        shows("Kein Programm zum Öffnen des PDF gefunden. Die Datei liegt in den Downloads.")

        // A plain file in place of the folder makes every write under orders fail. Each of the
        // four actions then reports its own failure text.
        orders.deleteRecursively()
        orders.writeText("kein Ordner")
        tap("PDF herunterladen")
        shows("PDF konnte nicht erzeugt werden")
        tap("PDF teilen")
        shows("Teilen ist gerade nicht möglich")
        tapBelow("Bestellung per E-Mail senden")
        shows("Die Bestellung konnte nicht erzeugt werden.")
        tapBelow("PDF ansehen")
        shows("Das PDF konnte nicht erzeugt werden.")
    }
}
