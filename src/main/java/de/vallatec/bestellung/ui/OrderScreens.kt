/*
 * Compose screens for an ordering flow, with one screen to pick articles and enter quantities and
 * a second to preview the order and produce a PDF. All state lives in the shared OrderViewModel.
 * The list screen and ArticleRow write selection, quantity text and unit into it through toggle,
 * step, editQuantity and setUnit. Both screens read the derived order lines back from
 * viewModel.lines. The list screen only lets the caller continue when at least one line exists and
 * no selected article lacks a quantity. The preview screen adds orderer, recipient and remark
 * fields, then passes the same lines to OrderActions to write or share the PDF.
 */
package de.vallatec.bestellung.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.vallatec.bestellung.Article
import de.vallatec.bestellung.OrderActions
import de.vallatec.bestellung.OrderDocument
import de.vallatec.bestellung.OrderMeta
import de.vallatec.bestellung.OrderUnit
import de.vallatec.bestellung.OrderViewModel
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ListScreen(
    viewModel: OrderViewModel,
    onContinue: () -> Unit
) {
    // The visible articles are read again on every recomposition, so changes to query or
    // onlySelected in the view model show up here without extra wiring.
    val articles = viewModel.visibleArticles()
    // The order counts as complete only if there is at least one line and missingQuantity is
    // false. A selected article with an empty quantity field therefore blocks the continue button
    // even when other lines are valid.
    val complete = viewModel.lines.isNotEmpty() && !viewModel.missingQuantity
    Scaffold(
        containerColor = Paper,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        bottomBar = {
            Surface(
                color = StampDark,
                contentColor = Color.White,
                modifier = Modifier.windowInsetsPadding(
                    WindowInsets.navigationBars.union(WindowInsets.ime)
                )
            ) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    val lineCount = viewModel.lines.size
                    // The summary text turns to the amber accent as soon as one line exists, and
                    // stays white while nothing has been ordered.
                    val accent = if (lineCount == 0) {
                        Color.White
                    } else {
                        Color(0xFFFFE082)
                    }
                    // The summary is rebuilt from viewModel.lines on each recomposition, so it
                    // follows every quantity edit or unit change made in an ArticleRow.
                    Text(
                        text = summary(viewModel),
                        color = accent,
                        style = MaterialTheme.typography.labelSmall
                    )
                    // onContinue is only reachable while complete is true; the disabled colours
                    // keep the button readable on the dark bottom bar.
                    Button(
                        onClick = onContinue,
                        enabled = complete,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Highlight,
                            contentColor = StampDark,
                            disabledContainerColor = Color(0xFF43403E),
                            disabledContentColor = Color(0xFFB7B0AC)
                        ),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Bestellung öffnen")
                    }
                }
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .statusBarsPadding(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // The header, the filter controls and the search field share a single lazy item, so
            // they scroll away together with the list instead of staying pinned.
            item {
                Column(Modifier.padding(bottom = 12.dp)) {
                    Text(
                        "Artikelliste",
                        style = MaterialTheme.typography.labelSmall,
                        color = StampDark
                    )
                    Text(
                        "Artikel wählen",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The chip flips the view model flag directly; the filtering itself
                        // happens inside visibleArticles, which feeds the list on the next
                        // recomposition.
                        FilterChip(
                            selected = viewModel.onlySelected,
                            onClick = { viewModel.onlySelected = !viewModel.onlySelected },
                            label = { Text("Nur markierte") }
                        )
                        // Clearing is offered only while quantities holds an entry. A key in that
                        // map is what marks an article as selected, even when its quantity text is
                        // still empty.
                        TextButton(
                            onClick = viewModel::clearSelection,
                            enabled = viewModel.quantities.isNotEmpty()
                        ) {
                            Text("Auswahl leeren")
                        }
                    }
                }
                Card(
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) {
                    // The raw field text goes straight into viewModel.query with no trimming, so
                    // the search receives exactly what was typed.
                    BasicTextField(
                        value = viewModel.query,
                        onValueChange = { viewModel.query = it },
                        textStyle = MaterialTheme.typography.bodyLarge.copy(
                            color = MaterialTheme.colorScheme.onSurface
                        ),
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        decorationBox = { textField ->
                            Row(
                                Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                Icon(
                                    Icons.Default.Search,
                                    contentDescription = null,
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                    modifier = Modifier.size(22.dp)
                                )
                                // The weighted Box stacks the placeholder and the real text field
                                // in the same spot. The placeholder is drawn only while the query
                                // is empty and disappears with the first character.
                                Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                                    if (viewModel.query.isEmpty()) {
                                        Text(
                                            "Artikel-Nr. oder Bezeichnung",
                                            style = MaterialTheme.typography.bodyLarge,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant
                                        )
                                    }
                                    textField()
                                }
                                // The clear icon appears only when there is text to remove;
                                // tapping it sets query back to an empty string, which also brings
                                // the placeholder back.
                                if (viewModel.query.isNotEmpty()) {
                                    IconButton(
                                        onClick = { viewModel.query = "" },
                                        modifier = Modifier
                                            .size(22.dp)
                                            .defaultMinSize(
                                                minWidth = 22.dp,
                                                minHeight = 22.dp
                                            )
                                    ) {
                                        Icon(
                                            Icons.Default.Cancel,
                                            contentDescription = "Suche löschen",
                                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                            modifier = Modifier.size(20.dp)
                                        )
                                    }
                                }
                            }
                        }
                    )
                }
                Spacer(Modifier.height(12.dp))
            }
            // With no matching articles, an extra item shows a search icon and a message from
            // ListScreenEmptyMessage, which is called with the view model and the surrounding lazy
            // item scope.
            if (articles.isEmpty()) {
                item {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 36.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Icon(
                            Icons.Default.Search,
                            contentDescription = null,
                            tint = StampDark,
                            modifier = Modifier.size(48.dp)
                        )
                        ListScreenEmptyMessage(viewModel)(this@item)
                    }
                }
            }
            // keyOf is built from the id of each Article and the current list. The item key lambda
            // uses !! on its result, so every index must resolve to a non-null id, or building the
            // key throws.
            val keyOf = ListScreenKeyLookup({ (it as Article).id }, articles)
            // Rows are keyed by article id, so Compose keeps the row state tied to the article
            // when filtering or searching reorders or shortens the list.
            items(
                count = articles.size,
                key = { keyOf(it)!! },
                contentType = ListScreenContentTypeLookup(ListScreenNullKey, articles)
            ) { index ->
                ListScreenItemContent(articles, viewModel)(this, index)
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ArticleRow(article: Article, viewModel: OrderViewModel) {
    // The quantity is kept as raw text per article id. A missing entry means not selected, while
    // an entry with empty text means selected but no quantity typed yet.
    val quantityText = viewModel.quantities[article.id]
    val selected = quantityText != null
    // Text that does not parse counts as zero. For example, "12" gives 12, while "" and "1a" both
    // give 0, and zero drives the warning further down.
    val quantity = quantityText?.toIntOrNull() ?: 0
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = selected,
                onCheckedChange = { viewModel.toggle(article, it) }
            )
            Column(Modifier.weight(1f)) {
                Text(
                    buildString {
                        // An article with a blank number still gets a readable first line instead
                        // of an empty monospace label.
                        append(article.number.ifBlank { "ohne Nummer" })
                        // The VP part is appended after four spaces only when present, so articles
                        // without VP show just the number.
                        if (article.vp.isNotBlank()) append("    VP ${article.vp}")
                    },
                    fontFamily = FontFamily.Monospace,
                    fontSize = 13.sp,
                    color = StampDark
                )
                Text(article.description, style = MaterialTheme.typography.bodyLarge)
            }
        }
        // The stepper, the unit chips and the warning exist only for selected articles;
        // unselecting through the checkbox hides them all at once.
        if (selected) {
            Row(
                Modifier.padding(start = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both buttons call step with the article id and a delta of -1 or +1, leaving any
                // clamping or removal to the view model.
                TextButton(onClick = { viewModel.step(article.id, -1) }) {
                    Text("−")
                }
                // The field shows the stored raw text rather than the parsed number, so an empty
                // or partly typed entry stays visible while the user edits it.
                OutlinedTextField(
                    value = quantityText.orEmpty(),
                    onValueChange = { viewModel.editQuantity(article.id, it) },
                    label = { Text("Menge") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.width(96.dp)
                )
                TextButton(onClick = { viewModel.step(article.id, 1) }) {
                    Text("+")
                }
            }
            // One chip is drawn per OrderUnit entry, and only for a positive quantity. Each chip
            // is labelled with the singular form from label(1), whatever the actual amount is.
            if (quantity >= 1) {
                FlowRow(
                    Modifier.padding(start = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    OrderUnit.entries.forEach { unit ->
                        FilterChip(
                            selected = viewModel.unitFor(article.id) == unit,
                            onClick = { viewModel.setUnit(article.id, unit) },
                            label = { Text(unit.label(1)) }
                        )
                    }
                }
            }
            // This warning and the unit chips above cover every integer between them: a quantity
            // of 1 or more shows the chips, and anything else shows the warning, including empty
            // text, text that does not parse, zero and negative values.
            if (quantity <= 0) {
                Text(
                    "Menge eintragen",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.padding(start = 16.dp)
                )
            }
        }
    }
}

@Composable
internal fun PreviewScreen(
    viewModel: OrderViewModel,
    onBack: () -> Unit
) {
    // The context is needed by OrderActions to write and send the file. The snackbar state and the
    // coroutine scope are remembered, so they last across recompositions of this screen.
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // lines is read once per composition, and both click handlers close over this list, so each
    // action uses the lines shown on screen at that moment.
    val lines = viewModel.lines
    Scaffold(
        containerColor = Paper,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = {
            Surface(
                color = Color.White,
                shadowElevation = 8.dp,
                modifier = Modifier.windowInsetsPadding(
                    WindowInsets.navigationBars.union(WindowInsets.ime)
                )
            ) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Any exception from writing the PDF is caught by runCatching and turned into
                    // a failure snackbar instead of crashing; a success shows a confirmation.
                    Button(
                        onClick = {
                            runCatching {
                                OrderActions.writePdf(context, previewMeta(viewModel), lines)
                            }.onSuccess {
                                previewNotify(scope, snackbar, "PDF wurde erzeugt")
                            }.onFailure {
                                previewNotify(scope, snackbar, "PDF konnte nicht erzeugt werden")
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Icon(Icons.Default.PictureAsPdf, contentDescription = null)
                        Spacer(Modifier.size(8.dp))
                        Text("PDF herunterladen")
                    }
                    // Sharing first writes the PDF, then hands the result of writePdf to sendEmail
                    // together with the same meta and lines. Only a failure shows a snackbar; a
                    // successful share shows none.
                    FilledTonalButton(
                        onClick = {
                            runCatching {
                                // The meta is built once for both calls, so the PDF and the email
                                // carry the same timestamp and the same field values.
                                val meta = previewMeta(viewModel)
                                OrderActions.sendEmail(context, OrderActions.writePdf(context, meta, lines), meta, lines)
                            }.onFailure {
                                previewNotify(scope, snackbar, "Teilen ist gerade nicht möglich")
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Icon(Icons.Default.Share, contentDescription = null)
                        Spacer(Modifier.size(8.dp))
                        Text("PDF teilen")
                    }
                }
            }
        }
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .statusBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            TextButton(onClick = onBack) { Text("Zurück zu den Artikeln") }
            Text("Bestellung", style = MaterialTheme.typography.titleLarge)
            Text(
                "Das PDF liegt quer. In der Spalte Stück steht Stück, Karton oder Palette. Jede Zeile lässt sich markieren und kopieren.",
                color = StampDark,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(12.dp))
            // Each of the three fields gets its own change handler built from the view model, and
            // the current view model value is shown back in the field.
            OutlinedTextField(
                value = viewModel.besteller,
                onValueChange = UpdateBestellerRef(viewModel),
                label = { Text("Besteller") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = viewModel.empfaenger,
                onValueChange = UpdateEmpfaengerRef(viewModel),
                label = { Text("Empfänger") },
                supportingText = { Text("Optional") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = viewModel.bemerkung,
                onValueChange = UpdateBemerkungRef(viewModel),
                label = { Text("Bemerkung") },
                minLines = 2,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(16.dp))
            // This header names the columns that OrderDocument.row is expected to print for each
            // line below it.
            Text(
                "Anzahl | Stück | Artikel-Nummer | VP | Beschreibung",
                fontFamily = FontFamily.Monospace,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(8.dp))
            // An empty line list gets a short notice instead of an empty table; the export buttons
            // in the bottom bar stay enabled.
            if (lines.isEmpty()) {
                Text("Keine Menge eingetragen.")
            } else {
                // Every line is rendered with OrderDocument.row in a monospace font, so the
                // columns line up as in the header, and a divider follows each row.
                lines.forEach { orderLine ->
                    Text(
                        OrderDocument.row(orderLine),
                        fontFamily = FontFamily.Monospace,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(vertical = 4.dp)
                    )
                    HorizontalDivider(color = Line)
                }
            }
            Spacer(Modifier.height(12.dp))
            // PreviewScreenContent is called with the same lines, view model, context, scope and
            // snackbar as the buttons above, and its result is invoked right away inside this
            // column.
            PreviewScreenContent(lines, viewModel, context, scope, snackbar)()
        }
    }
}

/**
 * The snackbar call suspends, so it is launched in the given scope. A scope from
 * rememberCoroutineScope is cancelled when the composable leaves the composition, which drops any
 * pending message with it.
 */
internal fun previewNotify(
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    message: String
) {
    scope.launch { snackbar.showSnackbar(message) }
}

/**
 * The current form values and LocalDateTime.now() are read at call time, so each button press
 * stamps the order with the moment of that press, not with the time the screen opened.
 */
internal fun previewMeta(viewModel: OrderViewModel): OrderMeta =
    OrderMeta(
        viewModel.besteller,
        viewModel.empfaenger,
        viewModel.bemerkung,
        LocalDateTime.now()
    )

/**
 * The bottom bar text is built as the number of lines followed by a quantity total for each unit,
 * or a fixed notice when there are no lines.
 */
private fun summary(viewModel: OrderViewModel): String {
    val lines = viewModel.lines
    if (lines.isEmpty()) return "Noch keine Menge"
    // Lines are grouped by unit and ordered by the enum position of each unit. Quantities are
    // summed within each group, and the plural form comes from label with that sum. For example,
    // Stück lines of 3 and 5 plus one Karton line of 1 give 8 and 1, each followed by its unit
    // label.
    val counts = lines.groupBy { it.unit }
        .entries
        .sortedBy { it.key.ordinal }
        .joinToString(" · ") { (unit, items) -> val count = items.sumOf { it.quantity }; "$count ${unit.label(count)}" }
    // The leading count is the number of lines, not the total quantity. The three lines in the
    // example above therefore give "3 Artikel", followed by the totals for each unit.
    return "${lines.size} Artikel · $counts"
}
