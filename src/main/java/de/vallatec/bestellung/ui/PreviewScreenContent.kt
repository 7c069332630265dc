/*
 * Draws two full-width buttons that both turn the captured order lines into a PDF with
 * OrderActions.writePdf. The first then hands the file and metadata to sendEmail. The second opens
 * the file with viewPdf. Metadata comes from previewMeta(viewModel) inside each click handler, so
 * it reflects the view model at the moment of the click. While lines is empty, both buttons are
 * disabled and their handlers return early. Outcomes are reported through previewNotify, using the
 * given coroutine scope and snackbar state.
 */
package de.vallatec.bestellung.ui

import android.content.ActivityNotFoundException
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.vallatec.bestellung.OrderActions
import de.vallatec.bestellung.OrderLine
import de.vallatec.bestellung.OrderViewModel
import kotlinx.coroutines.CoroutineScope

internal class PreviewScreenContent(
    private val lines: List<OrderLine>,
    private val viewModel: OrderViewModel,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState
) {
    @Composable
    operator fun invoke() {
            // Outer padding is 16dp at the sides and 12dp at top and bottom, with 8dp between the
            // two buttons.
            Column(
                modifier = Modifier.padding(
                    start = 16.dp,
                    top = 12.dp,
                    end = 16.dp,
                    bottom = 12.dp
                ),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Button(
                    onClick = onClick@{
                        // The handler checks for an empty list even though enabled already does,
                        // so nothing is written if it runs with no lines.
                        if (lines.isEmpty()) {
                            return@onClick
                        }
                        try {
                            // meta is built once and passed to both writePdf and sendEmail, so the
                            // PDF and the mail use the same values.
                            val meta = previewMeta(viewModel)
                            // Writing comes first; if it throws, sendEmail is skipped and the
                            // matching catch clause reports the failure.
                            val file = OrderActions.writePdf(context, meta, lines)
                            OrderActions.sendEmail(context, file, meta, lines)
                            // The success message is reached only when both writePdf and sendEmail
                            // return without throwing.
                            previewNotify(
                                scope,
                                snackbar,
                                "E-Mail geöffnet. Das PDF liegt in den Downloads."
                            )
                        } catch (_: ActivityNotFoundException) {
                            // This clause must stay before the general Exception clause, which
                            // would otherwise catch ActivityNotFoundException first.
                            previewNotify(
                                scope,
                                snackbar,
                                "Kein E-Mail-Programm gefunden. Das PDF wurde trotzdem erzeugt."
                            )
                        } catch (_: Exception) {
                            // Any other exception from previewMeta, writePdf or sendEmail ends up
                            // here with one generic message, and the exception itself is
                            // discarded.
                            previewNotify(
                                scope,
                                snackbar,
                                "Die Bestellung konnte nicht erzeugt werden."
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = lines.isNotEmpty()
                ) { Text("Bestellung per E-Mail senden") }
                // Each click writes a PDF from the current lines and fresh metadata, then opens it
                // instead of mailing it.
                OutlinedButton(
                    onClick = onClick@{
                        if (lines.isEmpty()) {
                            return@onClick
                        }
                        try {
                            val file = OrderActions.writePdf(
                                context,
                                previewMeta(viewModel),
                                lines
                            )
                            // viewPdf runs only after writePdf has returned a file.
                            OrderActions.viewPdf(context, file)
                        } catch (_: ActivityNotFoundException) {
                            // No app can open the file; the message points the user to the file
                            // that writePdf has already written.
                            previewNotify(
                                scope,
                                snackbar,
                                "Kein Programm zum Öffnen des PDF gefunden. Die Datei liegt in den Downloads."
                            )
                        } catch (_: Exception) {
                            // Any other failure, in previewMeta, writePdf or viewPdf, is reported
                            // with one generic message.
                            previewNotify(
                                scope,
                                snackbar,
                                "Das PDF konnte nicht erzeugt werden."
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = lines.isNotEmpty()
                ) { Text("PDF ansehen") }
            }
    }
}
